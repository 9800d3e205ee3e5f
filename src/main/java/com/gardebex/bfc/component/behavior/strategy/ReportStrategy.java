/*
 * Decides when locally stored behavior records should be reported, and persists the reporting rule
 * between runs. A single shared instance loads mode, threshold, period and timestamps from
 * preferences when it is built, and saves them again whenever the server supplies a new rule or a
 * report is stamped. needReport compares the current record count and elapsed time against those
 * settings. All storage, counting and clock access go through a SystemFacade, so
 * setConfigureOperator can substitute another one after construction.
 */
package com.gardebex.bfc.component.behavior.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.gardebex.bfc.component.behavior.share.BCColumns;

/**
 * 本地数据上报策略
 * 
 */
public final class ReportStrategy {

	/**
	 * Also used as the SharedPreferences file name, so renaming it loses the saved strategy.
	 */
	private final static String TAG = "ReportStrategy";
	// 默认是按数量和时间间隔来上报数据了
	private Mode mMode = Mode.QUANTITY_PERIOD;
	/**
	 * Timestamp of the rule last accepted from the server; needUpdate compares incoming timestamps
	 * against it.
	 */
	private long lastUpdateTimeStamp = 0;
	private int quantity = DEFAULT_QUANTITY;
	private final static int DEFAULT_QUANTITY = 100;
	private int periodMinute = 1440; // 以分钟为单位
	/**
	 * Wall-clock millis of the last report; stays 0 only until readFromPreferences replaces it.
	 */
	private long lastReportTimeStamp = 0;
	private Context mContext = null;
	private SystemFacade mSystemFacade = null;

	private static ReportStrategy sInstance;

	private final static String KEY_MODE = "mode";
	private final static String KEY_QUANTITY = "quantity";
	private final static String KEY_PERIOD = "period";
	private final static String KEY_UPDATE_TIME = "updateTime";
	private final static String KEY_REPORT_TIME = "reportTime";

	private ReportStrategy(Context mContext) {
		this.mContext = mContext;
		this.mSystemFacade = new RealSystemFacade();
		// Field initializers have already run, so the defaults above are overwritten here by any
		// stored values.
		readFromPreferences();
	}

	/**
	 * 提供此类公用实例
	 */
	public static ReportStrategy getInstance(Context mContext) {
		// Lazily created and never reset, so only the Context from the first call is kept.
		if (null == sInstance) {
			sInstance = new ReportStrategy(mContext);
		}
		return sInstance;
	}

	/**
	 * 设置系统交互工具实例
	 */
	void setConfigureOperator(SystemFacade operator) {
		// Swapping the facade after construction does not re-read preferences; the real facade has
		// already loaded them.
		this.mSystemFacade = operator;
	}

	public enum Mode {
		QUANTITY, PERIOD, QUANTITY_PERIOD, REALTIME
	}

	/**
	 * 判断是否需要进行上报
	 */
	public boolean needReport() {
		Log.d(TAG, mMode.toString());
		switch (mMode) {
		case QUANTITY: // 按数量上报
			// The count comes from a full query of the records table, made on every call.
			if (mSystemFacade.getDatebaseRecordCounter(mContext) >= quantity)
				return true;
			return false;
		case PERIOD: // 按时间
			// Math.abs also triggers a report if the clock has moved backwards; with 1440 minutes
			// the gap must reach 86,400,000 ms.
			if (Math.abs(lastReportTimeStamp - mSystemFacade.getCurrentTime()) >= minute2MilliSecond(periodMinute))
				return true;
			return false;
		case QUANTITY_PERIOD: // 按时长和数量
			// If the count is below the threshold, elapsed time is compared in whole minutes after
			// truncation, so 1439.9 minutes still counts as 1439 and does not report.
			if (mSystemFacade.getDatebaseRecordCounter(mContext) >= quantity) {
				return true;
			} else if (milliSecond2Minute(Math.abs(lastReportTimeStamp - mSystemFacade.getCurrentTime())) >= periodMinute)
				return true;
			return false;
		case REALTIME: // 实时上报
			return true;
		default:
			Log.e(TAG, "未知模式:" + mMode.toString());
			return false;
		}
	}

	/**
	 * 更新上报时间
	 */
	public void updateReportTime() {
		Log.d(TAG, "更新本地上传时间!!!!");
		// The stamp is persisted at once, so the period restarts even if the process dies.
		lastReportTimeStamp = mSystemFacade.getCurrentTime();
		saveToPreferences();
	}

	/**
	 * 将毫秒时长转换成分钟时长
	 */
	private long milliSecond2Minute(long milliSecond) {
		// Integer division truncates: 119,999 ms gives 1 minute.
		return milliSecond / 1000 / 60;
	}

	/**
	 * 将分钟时长转换成毫秒时长
	 */
	long minute2MilliSecond(int minute) {
		// The long literals force 64-bit math; with ints, 40,000 minutes would overflow.
		return minute * 1000l * 60l;
	}

	/**
	 * 时间戳比较，判断传入的策略是否比本地保存的更新
	 */
	public boolean needUpdate(long timestamp) {
		// Strictly newer only: an equal timestamp returns false.
		if (lastUpdateTimeStamp < timestamp)
			return true;
		return false;
	}

	/**
	 * 设置为服务器返回的策略
	 * 
	 * @param updateTimeStamp
	 *            策略更新时间戳
	 */
	public void setStrategyFromNetwork(Mode mMode, long updateTimeStamp, int quantity, int minutes) {
		// Every rule field is replaced and saved, but lastReportTimeStamp is left unchanged, so an
		// elapsed period carries over.
		this.mMode = mMode;
		this.lastUpdateTimeStamp = updateTimeStamp;
		this.quantity = quantity;
		this.periodMinute = minutes;
		saveToPreferences();
	}

	/**
	 * 从Preferences里面读取上报策略信息
	 */
	private void readFromPreferences() {
		mSystemFacade.readSharedPreferences();
	}

	/**
	 * 将上报策略保存到Preferences中
	 */
	private void saveToPreferences() {
		mSystemFacade.saveSharedPreferences();
	}

	/**
	 * Inner class that reads and writes the enclosing instance's fields directly.
	 */
	class RealSystemFacade implements SystemFacade {
		private SharedPreferences mStrategyPreferences = null;

		@Override
		public void saveSharedPreferences() {
			// The preferences handle is fetched on first use and reused afterwards.
			if (null == mStrategyPreferences)
				mStrategyPreferences = ReportStrategy.this.mContext.getSharedPreferences(TAG,
						Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mStrategyPreferences.edit();
			mEditor.putString(KEY_MODE, mMode.toString());
			mEditor.putLong(KEY_UPDATE_TIME, lastUpdateTimeStamp);
			mEditor.putInt(KEY_QUANTITY, quantity);
			mEditor.putInt(KEY_PERIOD, periodMinute);
			mEditor.putLong(KEY_REPORT_TIME, lastReportTimeStamp);
			// commit writes synchronously before returning.
			mEditor.commit();
		}

		@Override
		public void readSharedPreferences() {
			if (null == mStrategyPreferences)
				mStrategyPreferences = mContext.getSharedPreferences(TAG,
						Context.MODE_PRIVATE);
			// The stored value is the enum constant name written by saveSharedPreferences.
			mMode = Mode.valueOf(mStrategyPreferences.getString(KEY_MODE,
					Mode.QUANTITY_PERIOD.toString()));
			lastUpdateTimeStamp = mStrategyPreferences.getLong(KEY_UPDATE_TIME, 0);
			quantity = mStrategyPreferences.getInt(KEY_QUANTITY, DEFAULT_QUANTITY);
			periodMinute = mStrategyPreferences.getInt(KEY_PERIOD, 1440); // 默认以分钟单位
			// On first run the last report time defaults to now, so a PERIOD check waits a full
			// period before reporting.
			lastReportTimeStamp = mStrategyPreferences.getLong(KEY_REPORT_TIME,
					System.currentTimeMillis());
		}

		@Override
		public int getDatebaseRecordCounter(Context mContext) {
			// Stays 0 when the query returns null or throws, so QUANTITY never fires in that case.
			int count = 0;
			Cursor mCursor = null;
			try {
				mCursor = mContext.getContentResolver().query(BCColumns.CONTENT_URI, null,
						null, null,
						null);
				if (null != mCursor)
					count = mCursor.getCount();
			} catch (Exception e) {
				Log.e(TAG, "datebase record exception.");
			} finally {
				if (null != mCursor)
					mCursor.close();
			}
			Log.v(TAG, "当前数据库记录数量:" + count + " quantity:" + quantity);
			return count;
		}

		@Override
		public long getCurrentTime() {
			return System.currentTimeMillis();
		}
	}
}
