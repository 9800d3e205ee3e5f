/*
 * Shows the newest crash report in a full-screen layout built in code: a title, a scrolling report
 * text and a Confirm button that finishes the screen. The report is read through the CrashHandler
 * singleton, whose paths match the ones used at crash time only if init has run in this process.
 * Destroying the activity resets the restart counter to zero, which re-enables automatic restarts.
 */
package com.gardebex.bfc.component.behavior.exception;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CrashReportActivity extends Activity implements OnClickListener
{
	private TextView mTvTip;
	private TextView mTvCrashInfo;
	private Button mBtnConfirm;
	private View mContent;

	private CrashHandler mCrashHandler;
	private String mCrashInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口的标题栏

		mContent = createView();

		setContentView(mContent);

		// initView needs both the views from createView and the report text from initConfig, so
		// this order is required.
		initConfig();

		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Runs however the activity is destroyed, not only on Confirm, so any exit clears the
		// counter. It does nothing if CrashHandler.init has not run in this process.
		mCrashHandler.cleanReStartCount();
	}

	private View createView()
	{
		LinearLayout content = new LinearLayout(this);
		ViewGroup.LayoutParams lpVG = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		content.setLayoutParams(lpVG);
		content.setOrientation(LinearLayout.VERTICAL);

		// The children use height 0 with weights, so each one's share of the height comes from its
		// weight against this sum of 1.
		content.setWeightSum(1f);

		mTvTip = new TextView(this);
		ScrollView sc = new ScrollView(this);
		mTvCrashInfo = new TextView(this);
		mBtnConfirm = new Button(this);

		// layout
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0, 0.05f);
		mTvTip.setLayoutParams(lp);
		mTvTip.setGravity(Gravity.CENTER);
		mTvTip.setTextColor(Color.BLACK);
		mTvTip.setTextSize(20);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0, 0.88f);
		sc.setLayoutParams(lp);
		// Margins are set on the params object after it is assigned; they apply because the view
		// keeps that same object.
		lp.topMargin = 10;
		lp.bottomMargin = 10;

		lpVG = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTvCrashInfo.setLayoutParams(lpVG);
		mTvCrashInfo.setGravity(Gravity.TOP | Gravity.LEFT);
		mTvCrashInfo.setTextColor(Color.BLACK);
		mTvCrashInfo.setTextSize(20);
		mTvCrashInfo.setSingleLine(false);

		sc.addView(mTvCrashInfo);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0, 0.08f);
		mBtnConfirm.setLayoutParams(lp);
		mBtnConfirm.setText("Confirm");
		mBtnConfirm.setGravity(Gravity.CENTER);
		mBtnConfirm.setTextSize(20);

		// all
		content.addView(mTvTip);
		content.addView(sc);
		content.addView(mBtnConfirm);

		return content;
	}

	private void initConfig()
	{
		mCrashHandler = CrashHandler.getInstance();

		mCrashInfo = mCrashHandler.loadLastCrashReport();
	}

	private void initView()
	{
		if (mTvTip != null)
		{
			mTvTip.setText("Crash report for " + getPackageName());
		}

		if (mTvCrashInfo != null)
		{
			mTvCrashInfo.setText(mCrashInfo);
		}

		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v)
	{
		// The Confirm button is the only view this listener is registered on.
		if (v.equals(mBtnConfirm))
		{
			onBtnConfirmClick();
		}
	}

	private void onBtnConfirmClick()
	{
		finish();
	}
}
