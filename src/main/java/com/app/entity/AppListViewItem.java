/*
 * Groups one list row's pieces: an app grid view, a name string and a button, exposed both as
 * public fields and through plain getters and setters.
 */
package com.app.entity;

import android.widget.Button;
import android.widget.GridView;

public class AppListViewItem {
	 public  GridView appGrid;
	 public String itemName;
	 public Button more;
	
	public Button getMore() {
		return more;
	}
	public void setMore(Button more) {
		this.more = more;
	}
	public GridView getAppGrid() {
		return appGrid;
	}
	public void setAppGrid(GridView appGrid) {
		this.appGrid = appGrid;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

}
