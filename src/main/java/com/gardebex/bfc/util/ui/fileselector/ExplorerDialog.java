/*
 * A dialog that browses the file tree starting at /sdcard/ and lets the user tick up to a set
 * number of files in one folder. inflateListView rebuilds four index-aligned views of the current
 * folder from its non-hidden entries: mSelectFiles, mFileInfo, mFileList and the adapter's
 * selection map. Row i in each of them is the same entry. The click listener reads mSelectFiles by
 * position, and confirm reads mFileInfo, mFileList and the map by the same index. Confirm copies
 * the checked entries into mFilePath and mFileListBuff and then calls cancel(), so a caller reads
 * the getters from an OnCancelListener.
 */
package com.gardebex.bfc.util.ui.fileselector;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class ExplorerDialog extends Dialog {

	private ListView mListView;
	private TextView mTextView;
	private Context mContext;
	private FileSelectAdapter mAdapter;
	private File mCurrentParent;
	private File[] mCurrentFiles;
	private List<FileInfo> mFileInfo;
	private AssetManager mAssets = null;
	/**
	 * Cap on checked files. The one-argument constructor leaves it 0, so every tap on an unticked
	 * file only shows the count toast.
	 */
	int mCounterCheckNum;
	/**
	 * Files checked so far. Opening a folder or going up resets it to 0 because the relisting
	 * builds a new adapter with nothing checked; closing at the top keeps it with the checks.
	 */
	private int mCheckNum;
	private String[] images = null;
	/**
	 * Snapshot of the listed entries in row order; a click position indexes it directly.
	 */
	private File[] mSelectFiles;
	private ArrayList<File> mListFile;
	/**
	 * Stays null until the first confirm builds a new list of canonical-parent-plus-name paths.
	 */
	private ArrayList<String> mFilePath;
	private ArrayList<File> mFileList;
	/**
	 * Files ticked at the last confirm; cleared at the start of each confirm and created in
	 * onCreate, so it is null before the first show().
	 */
	private ArrayList<File> mFileListBuff;

	public ExplorerDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ExplorerDialog(Context context, int checkNum) {
		super(context);
		mContext = context;
		mCounterCheckNum = checkNum;
	}
	
	public ArrayList<String> getFilePath(){
		return mFilePath;
		
	}
	public ArrayList<File> getFileList(){
		
		return mFileListBuff;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View convertView = initView();
		setContentView(convertView);
		setCanceledOnTouchOutside(false);
		// The ids 20 and 10 are the ones initView assigns; there is no XML layout behind this
		// view.
		mListView = (ListView) convertView.findViewById(20);
		mTextView = (TextView) convertView.findViewById(10);
		mTextView.setText("/mnt/sdcard/");
		 mFileInfo = new ArrayList<FileInfo>();
		 mFileListBuff = new ArrayList<File>();
		 mFileList = new ArrayList<File>();
		mListFile = new ArrayList<File>();
		// If /sdcard/ does not exist, no adapter is set, the list stays empty and the header keeps
		// its initial text.
		File root = new File("/sdcard/");
		
		// This also sets mAssets, which fileFilters opens the icons from, so it has to run before
		// the first inflateListView.
		images = getImages();
		
		if (root.exists()) {
			mCurrentParent = root;
			mCurrentFiles = root.listFiles();
			// 使用当前目录下的全部文件、文件夹来填充ListView
		
			inflateListView(mCurrentFiles);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder is the tag FileSelectAdapter.getView put on the row view.
				FileSelectAdapter.ViewHolder holder = (FileSelectAdapter.ViewHolder) view.getTag();
				if (mSelectFiles[position].isFile()) {
					//如果点击了choice 选择文件
					if(mCheckNum<mCounterCheckNum){
						holder.cb.toggle();
						// Writing into the adapter's map keeps the tick when the row view is
						// recycled and lets confirm find it.
						mAdapter.getIsSelected().put(position, holder.cb.isChecked());
						if(holder.cb.isChecked()){
							mCheckNum++;
						}else{
							mCheckNum--;
						}
					}else{
						if (!holder.cb.isChecked()) {
							Toast.makeText(mContext,
									"以选文件" + mCheckNum + "个",
									Toast.LENGTH_LONG).show();
							return;
						}
						holder.cb.toggle();
						mAdapter.getIsSelected().put(position, holder.cb.isChecked());
						if(holder.cb.isChecked()){
							mCheckNum++;
						}else{
							mCheckNum--;
						}
					}
					Toast.makeText(mContext,
							"以选文件" + mCheckNum + "个",
							Toast.LENGTH_LONG).show();

				} else {
					// 获取用户点击的文件夹下的所有文件
					File[] tmp = mSelectFiles[position].listFiles();
					// listFiles() gives null for a folder that cannot be read, and an empty array
					// for an empty folder; both are refused.
					if ((tmp == null) || (tmp.length == 0)) {
						Toast.makeText(mContext,
								"当前路径不可访问或该路径下没有文件",
								Toast.LENGTH_LONG).show();
					} else {
						int buffCount = 0;
						for (int j = 0; j < tmp.length; j++) {
							if (tmp[j].isHidden()) {
								buffCount++;
							}
						}
						// A folder holding only hidden entries, e.g. one file named ".nomedia",
						// would list as empty, so it is refused the same way.
						if (buffCount == tmp.length) {
							Toast.makeText(mContext,
									"当前路径不可访问或该路径下没有文件",
									Toast.LENGTH_LONG).show();
							return;
						}
						// The count is reset because the relisting builds a new adapter in which
						// nothing is ticked.
						mCheckNum = 0;
						mCurrentParent = mSelectFiles[position];
						mCurrentFiles = tmp;
						inflateListView(mCurrentFiles);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the 返回 button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Going up stops at the listing root, /sdcard/, wherever it links to. There the
				// dialog is dismissed, which does not fire the cancel listener.
				if (!mCurrentParent.getCanonicalPath().equals(new File("/sdcard/").getCanonicalPath())) {
					mCheckNum = 0;
					mCurrentParent = mCurrentParent.getParentFile();
					// This may be null for an unreadable folder; fileFilters then adds nothing and
					// the list shows empty.
					mCurrentFiles = mCurrentParent.listFiles();
					inflateListView(mCurrentFiles);
				} else {
					dismiss();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	private String[] getImages() {
		String[] tempImages = null;
		try {
			mAssets = mContext.getAssets();
			if (null != mAssets) {
				tempImages = mAssets.list("");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return tempImages;
	}

	/**
	 * 用给定文件中未隐藏的文件和文件夹填充ListView
	 * @param files
	 */
	private void inflateListView(File[] files) {
		// fileFilters only appends, so these lists are cleared first, or the rows of the previous
		// folder would stay.
		mFileInfo.clear();
		mFileList.clear();
		mListFile.clear();
		fileFilters(files);
		int size = mListFile.size();
		System.out.println(size);
		mSelectFiles = mListFile.toArray(new File[size]);
		for (int j = 0; j < mSelectFiles.length; j++) {
			Log.d("files[j].getName()", mSelectFiles[j].getName());
		}
		// The new adapter replaces the shared selection map with one that has every row unticked.
		mAdapter = new FileSelectAdapter(mFileInfo, mContext);

		mListView.setAdapter(mAdapter);

		try {
			// The header shows the canonical path, so a symlinked /sdcard/ shows its target.
			mTextView.setText("路径：" + mCurrentParent.getCanonicalPath());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds every non-hidden entry once, in array order, to mListFile, mFileInfo and mFileList. The
	 * icon is chosen by a case-sensitive suffix test, so "A.MP3" gets the generic file icon. If
	 * the icon asset fails to open, the row keeps a null stream. A null array adds nothing.
	 */
	private void fileFilters(File[] files) {
		// listFiles() gives null for a directory that cannot be read: nothing to list.
		if (files == null) {
			return;
		}

		for (int j = 0; j < files.length; j++) {
			if (!files[j].isHidden()) {
				FileInfo data = new FileInfo();
				InputStream assetFile = null;
				// Folders are tested first, so a folder named "x.mp3" still gets the folder icon.
				if (files[j].isDirectory()) {
					try {
						assetFile = mAssets.open("wenjianjia1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					data.setAssetFile(assetFile);
					data.setDerctory(true);
					data.setTextSD(files[j].getName());
					mListFile.add(files[j]);
					mFileInfo.add(data);
					mFileList.add(files[j]);
				} else if (files[j].getName().endsWith(".mp3") || files[j].getName().endsWith(".wav")) {
					try {
						assetFile = mAssets.open("yinle.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					data.setAssetFile(assetFile);
					data.setDerctory(false);
					data.setTextSD(files[j].getName());
					mListFile.add(files[j]);
					mFileInfo.add(data);
					mFileList.add(files[j]);

				} else if (files[j].getName().endsWith(".mp4") || files[j].getName().endsWith(".avi")) {
					try {
						assetFile = mAssets.open("bofang1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					data.setAssetFile(assetFile);
					data.setDerctory(false);
					data.setTextSD(files[j].getName());
					mListFile.add(files[j]);
					mFileInfo.add(data);
					mFileList.add(files[j]);
				} else if ((files[j].getName().endsWith(".png") || files[j].getName().endsWith(".jpg"))) {
					try {
						assetFile = mAssets.open("tupiwn1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					data.setAssetFile(assetFile);
					data.setDerctory(false);
					data.setTextSD(files[j].getName());
					mListFile.add(files[j]);
					mFileInfo.add(data);
					mFileList.add(files[j]);
				} else {
					try {
						assetFile = mAssets.open("wenjian1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					data.setAssetFile(assetFile);
					data.setDerctory(false);
					data.setTextSD(files[j].getName());
					mListFile.add(files[j]);
					mFileInfo.add(data);
					mFileList.add(files[j]);
				}
			}
		}
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Divides by the screen density and rounds half up through the int cast. For example, 100 px
	 * at density 1.5 gives 66.67 + 0.5, which becomes 67.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	protected View initView() {
		int linelayoutID = 100;
		LinearLayout mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setId(linelayoutID);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		int textViewID = 10;
		TextView tv = new TextView(mContext);
		tv.setId(textViewID);
		tv.setTextSize(20);
		mLinearLayout.addView(tv);

		int listViewID = 20;
		ListView lv = new ListView(mContext);
		lv.setId(listViewID);
		// The list size is fixed at 500 by 720 raw pixels, not scaled by density.
		ActionBar.LayoutParams ltpLV = new ActionBar.LayoutParams(500, 720);
		mLinearLayout.addView(lv, ltpLV);

		int linelayID = 30;
		LinearLayout lineLayout = new LinearLayout(mContext);
		lineLayout.setId(linelayID);
		LinearLayout.LayoutParams layoutParamsButtonCancel = new LinearLayout.LayoutParams(125,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsButtonCancel.weight = 1;
		Button cancelBt = new Button(mContext);
		cancelBt.setText("取消");
		cancelBt.setLayoutParams(layoutParamsButtonCancel);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here leaves the result lists as they were, and dismiss() does not reach
				// an OnCancelListener.
				dismiss();
			}
		});

		LinearLayout.LayoutParams layoutParamsButtonOK = new LinearLayout.LayoutParams(125,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsButtonOK.weight = 1;
		Button confirmBt = new Button(mContext);
		confirmBt.setText("确定");
		confirmBt.setLayoutParams(layoutParamsButtonOK);
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileListBuff.clear();
				mFilePath = new ArrayList<String>();
				// Only the current folder's ticks can be collected, because moving to another
				// folder drops them. The map has an entry for every row, so get(i) unboxes for
				// each index.
				for (int i = 0; i < mFileInfo.size(); i++) {
					if (mAdapter.getIsSelected().get(i)) {
						try {
							// The path is rebuilt from the canonical folder and the row name,
							// while the File itself comes from the parallel mFileList.
							String buff = mCurrentParent.getCanonicalPath() + File.separator + mFileInfo.get(i).getTextSD();
							mFilePath.add(buff);
							mFileListBuff.add(mFileList.get(i));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// cancel() both closes the dialog and fires the OnCancelListener that hands the
				// results to the caller.
				cancel();
				

			}
		});

		LinearLayout.LayoutParams layoutParamsButtonBack = new LinearLayout.LayoutParams(125,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsButtonBack.weight = 1;
		Button backBt = new Button(mContext);
		backBt.setText("返回");
		backBt.setLayoutParams(layoutParamsButtonBack);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same step as the back key: move up one folder with the count reset, or close
					// at the /sdcard/ root.
					if (!mCurrentParent.getCanonicalPath().equals(new File("/sdcard/").getCanonicalPath())) {
						mCheckNum = 0;
						mCurrentParent = mCurrentParent.getParentFile();
						mCurrentFiles = mCurrentParent.listFiles();
						inflateListView(mCurrentFiles);
					} else {
						dismiss();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		lineLayout.addView(confirmBt);
		lineLayout.addView(cancelBt);
		lineLayout.addView(backBt);

		LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		ltp.gravity = Gravity.CENTER_HORIZONTAL;
		mLinearLayout.addView(lineLayout, ltp);
		return mLinearLayout;
	}
}
