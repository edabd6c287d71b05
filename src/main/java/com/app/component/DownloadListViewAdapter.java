/*
 * Feeds a ListView of downloaded apps from parallel lists supplied by the caller, where index i of
 * each list describes row i. For each row it looks up the APK's stored status through
 * DatabaseHelper to build a "design/type" label. It fills the row's icon, name, size and download
 * time. A delete button in each row reports its position to an optional OnDeleteListioner.
 */
package com.app.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.appstoreclient.R;
import com.app.entity.ApkStatus;
import com.app.ui.OnDeleteListioner;
import com.app.utils.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListViewAdapter extends BaseAdapter {
	
	
	/**
	 * These initial empty lists are replaced by the constructor's arguments.
	 */
	List<Drawable> icons = new ArrayList<Drawable>();
	List<String> appNames = new ArrayList<String>();
	List<String> sizes = new ArrayList<String>();
	List<String> times = new ArrayList<String>();
	List<String> apkNames = new ArrayList<String>();
	OnDeleteListioner mOnDeleteListioner;
	Context context;
	File[] files;
	
	/**
	 * The lists are kept by reference, not copied, so a caller's later changes to them show up on
	 * the next redraw.
	 */
	public DownloadListViewAdapter(Context context,List<String> appNames,List<String> sizes,List<Drawable> icons,List<String> times,List<String> apkNames,File[] files) {
		this.context = context;
		this.icons = icons;
		this.appNames = appNames;
		this.sizes = sizes;
		this.times = times;
		this.apkNames = apkNames;
		this.files =files;
	}

	@Override
	public int getCount() {
		// The row count comes from sizes alone, so every other list must hold at least as many
		// entries or getView fails for the last rows.
		return sizes.size();
	}

	@Override
	public Object getItem(int position) {
		return sizes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so items cannot be told apart by ID.
		return 0;
	}
	
	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner){
		 this.mOnDeleteListioner = mOnDeleteListioner;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
		// A recycled row is reused as is, and every field below is overwritten so no stale values
		// remain.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.download_list_item, null);
		}
		String apkName = apkNames.get(position);
		// Runs one database lookup for every row each time that row is drawn.
		ApkStatus apkStatus = DatabaseHelper.query(apkName);
		String design = null;
		String type = null;
		if(apkStatus != null){
			design = apkStatus.getDesign();
			type =apkStatus.getType();
			if(design!= null){
				// Design code "0" becomes the tablet label; any other non-null code becomes the
				// robot label.
				if(design.equals("0")){
					design = "平板";
				}else{
					design = "机器人";
				}
			}
		}
		ImageView view = (ImageView) convertView.findViewById(R.id.download_list_item_image);
		TextView textView1 = (TextView) convertView.findViewById(R.id.download_list_item_apkname);
		String apkNameStr = appNames.get(position);
		textView1.setText(apkNameStr);
		
		TextView textView2 = (TextView) convertView.findViewById(R.id.download_list_item_size);
		textView2.setText(sizes.get(position));
		TextView textView3 = (TextView) convertView.findViewById(R.id.download_list_item_type);
		type = design+"/"+type;
		textView3.setText(type);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.download_list_item_image);
		imageView.setBackgroundDrawable(icons.get(position));
		TextView textView4 = (TextView) convertView.findViewById(R.id.download_list_item_downloadtime);
		textView4.setText(times.get(position));
		// A new listener is built on each call, so a recycled row always reports the position it
		// now shows.
		OnClickListener mOnClickListener =  new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Clicks made before setOnDeleteListioner is called are ignored.
				if(mOnDeleteListioner != null){
					mOnDeleteListioner.onDelete(position);
				}
				
				
			}
			
		};
		TextView textView = (TextView) convertView.findViewById(R.id.delete_action);
		textView.setOnClickListener(mOnClickListener);
		return convertView;
	}

}
