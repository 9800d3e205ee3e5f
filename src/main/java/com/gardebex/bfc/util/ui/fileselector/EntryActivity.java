/*
 * Demo screen for ExplorerDialog. It opens the dialog at once with a limit of five checked files
 * and reopens it from a button. When the dialog is cancelled, it lists the absolute paths of the
 * chosen files in a ListView. The results are read through the dialog's getters inside the cancel
 * listener, so they show what the last confirm collected.
 */
package com.gardebex.bfc.util.ui.fileselector;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class EntryActivity extends Activity{


	
	ExplorerDialog mDialog;
	ListView mListPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		Button startButton = (Button) findViewById(R.id.Button_start);
		// The second argument becomes the dialog's check limit, so at most 5 files can be ticked
		// in the current folder.
		mDialog = new ExplorerDialog(EntryActivity.this,5);
		mListPath = (ListView) findViewById(R.id.listView1);
	
		
		/**
		 * want show about choose files information,1、just call show() method;
		 * 2、setTitle information
		 */
		mDialog.setTitle("选择您需要的文件");
		// The first show() runs the dialog's onCreate, which builds its view in code and lists
		// /sdcard/.
		mDialog.show();
		
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});

		// The dialog's confirm button fills its result lists and then calls cancel(), which is
		// what runs this listener. Its cancel button and closing at the top folder call dismiss(),
		// which does not run it.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
		@Override
			public void onCancel(DialogInterface dialog) {

				Log.d("onCancel","run here?");
				ArrayList<String> Listbuff = mDialog.getFilePath();
				ArrayList<File> fileListBuff = mDialog.getFileList();
				Log.d("000","Listbuff size"+fileListBuff.size());
				ArrayList<String> paths = new ArrayList<String>();
				for(int i=0;i<fileListBuff.size();i++){
					paths.add(fileListBuff.get(i).getAbsolutePath());
				}
				
				 String[] pathArray = Listbuff.toArray(new String[0]);
				Log.d("heightArray", "run here?");
				// The adapter gets the absolute paths built from the File objects of getFileList
				// in the loop above.
				pathArray = paths.toArray(new String[0]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(EntryActivity.this, android.R.layout.simple_list_item_1, pathArray);           
				mListPath.setAdapter(adapter);

			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d("onDismiss", "run here?" +dialog);
			}
		});
	}

	

}
