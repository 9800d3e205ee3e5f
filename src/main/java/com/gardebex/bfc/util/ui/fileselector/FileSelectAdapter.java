/*
 * ListView adapter that draws each FileInfo as an icon, a name and a tick box, with every row view
 * built in code and reused through a ViewHolder tag. Tick state is not kept in the views but in a
 * map from row position to Boolean. ExplorerDialog writes that map on clicks and reads it on
 * confirm. The map is static, so each new adapter replaces it for every instance.
 */
package com.gardebex.bfc.util.ui.fileselector;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class FileSelectAdapter extends BaseAdapter{

	private List<FileInfo> ListItems;
	private LayoutInflater inflater = null;
	/**
	 * Static: building any adapter resets it, and an older instance's getIsSelected then returns
	 * the new map.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private Context context;

	public FileSelectAdapter(List<FileInfo> listItems, Context context) {
		this.context = context;
		this.ListItems = listItems;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initDate();
	}

	/**
	 * One false entry per row, so every get(position) later unboxes without a null.
	 */
	private void initDate() {
		for (int i = 0; i < ListItems.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return ListItems.size();
	}
	
	
	@Override
	public Object getItem(int position) {
		return ListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder{
		 public TextView tv;
		 public CheckBox	cb;
		 public ImageView	Iv; 
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// The ids 100, 200 and 300 match those that initView assigns.
			convertView = initView();
			holder.Iv = (ImageView) convertView.findViewById(100);
			holder.tv = (TextView) convertView.findViewById(200);
			holder.cb = (CheckBox) convertView.findViewById(300);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv.setText(ListItems.get(position).getTextSD());
		// A recycled view may carry another row's tick, so the box is set from the map on every
		// call.
		holder.cb.setChecked(getIsSelected().get(position));
		// The icon stream can be read only once, so its bitmap is kept for every later drawing.
		FileInfo info = ListItems.get(position);
		if (info.getObject() == null) {
			info.setObject(BitmapFactory.decodeStream(info.getAssetFile()));
		}
        holder.Iv.setImageBitmap((Bitmap) info.getObject());  
	return convertView;
	}


	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * This replaces the map shared by all instances, not only this adapter's.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		FileSelectAdapter.isSelected = isSelected;
	}
	@SuppressWarnings("deprecation")
	protected View initView(){
		int linelayoutID = 1000;
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setId(linelayoutID);
		int imageViewId = 100;
		ImageView imageView = new ImageView(context);
		imageView.setId(imageViewId);
		mLinearLayout.addView(imageView);

		int textViewID = 200;
		TextView tv = new TextView(context);
		tv.setId(textViewID);
		tv.setTextSize(30);
        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT);
     
		tvLP.weight = 1;
		tvLP.gravity = Gravity.CENTER_VERTICAL;
		mLinearLayout.addView(tv,tvLP);

		int checkBoxID = 300;
		CheckBox checkBox = new CheckBox(context);
		checkBox.setId(checkBoxID);
		// The box takes no focus or clicks, so a tap on the row reaches the ListView's item
		// listener, which toggles the box through the holder.
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		checkBox.setTextSize(50);
		checkBox.setFocusableInTouchMode(false);
        LinearLayout.LayoutParams cbLP = new LinearLayout.LayoutParams(
        		ActionBar.LayoutParams.WRAP_CONTENT,
        		ActionBar.LayoutParams.WRAP_CONTENT);
        cbLP.gravity = Gravity.CENTER_VERTICAL;
		mLinearLayout.addView(checkBox, cbLP);
		return mLinearLayout;
		
	}
	

}
