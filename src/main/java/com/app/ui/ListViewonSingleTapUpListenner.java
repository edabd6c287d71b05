/*
 * One-method callback contract for a list view's single-tap-up event, implemented by listeners.
 */
package com.app.ui;

/**
 * 
 *  listview 单击抬起的监听者
 *
 */
public interface ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
