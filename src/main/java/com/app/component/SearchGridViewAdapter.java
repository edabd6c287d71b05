/*
 * Grid adapter for search results. Each cell loads the item's icon from IMGURL plus its icon file
 * name and shows the item's title and category.
 */
package com.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.appstoreclient.R;
import com.app.base.Constant;
import com.app.entity.GameDetailItem;
import com.app.utils.ImageLoadUtils;

import java.util.List;

/**
 * 搜索结果的格子：图标、名称、类型
 */
public class SearchGridViewAdapter extends BaseAdapter implements Constant {
	List<GameDetailItem> list;
	Context context;

	public SearchGridViewAdapter(Context context, List<GameDetailItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are reused as the grid scrolls. Every field is set again below, so a recycled cell
		// shows only the current item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_grid_item, null);
		}
		GameDetailItem item = list.get(position);
		// The helper starts the image load in its constructor, and the object itself is not kept.
		new ImageLoadUtils(context, IMGURL + item.getIconfilename(),
				(ImageView) convertView.findViewById(R.id.search_icon));
		((TextView) convertView.findViewById(R.id.search_name)).setText(item.getAppTitle());
		((TextView) convertView.findViewById(R.id.search_type)).setText(item.getClasstitle());
		return convertView;
	}
}
