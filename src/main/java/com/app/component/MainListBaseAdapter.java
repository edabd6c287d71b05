/*
 * Adapter for the category list. Each row shows an item's classtitle. The row at nowSelectedIndex
 * gets a white background and the theme text color, and the other rows are transparent with dark
 * gray text.
 */
package com.app.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.appstoreclient.R;
import com.app.entity.MainListItem;

import java.util.List;

/**
 * 类别列表，选中的类别高亮显示
 */
public class MainListBaseAdapter extends BaseAdapter {
	List<MainListItem> items;
	Context context;
	private int nowSelectedIndex = 0;

	public MainListBaseAdapter(Context context, List<MainListItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both branches below must set both colors. Otherwise a reused row
		// would keep the highlight of its previous position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sequence_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.classify_name);
		name.setText(items.get(position).classtitle);
		if (position == nowSelectedIndex) {
			name.setBackgroundColor(Color.WHITE);
			name.setTextColor(context.getResources().getColor(R.color.text_color));
		} else {
			name.setBackgroundColor(Color.TRANSPARENT);
			name.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}

	/**
	 * Redraws the visible rows so the old selection loses its highlight. Index 0 is selected until
	 * the first call.
	 */
	public void setNowSelectedIndex(int nowSelectedIndex) {
		this.nowSelectedIndex = nowSelectedIndex;
		notifyDataSetChanged();
	}
}
