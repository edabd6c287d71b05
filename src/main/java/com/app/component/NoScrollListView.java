/*
 * ListView that grows to show all of its items.
 */
package com.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在可滚动的父布局中展开全部内容的ListView
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size lets every row be laid out. The shift keeps the
		// size clear of the two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
