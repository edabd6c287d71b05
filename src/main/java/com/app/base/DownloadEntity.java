/*
 * Pairs an APK name with the View that shows its download, through public fields and plain
 * accessors.
 */
package com.app.base;

import android.view.View;

public class DownloadEntity {

	public String apkName;
    public View download;   
	
	
	
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String mapkName) {
		apkName = mapkName;
	}
	public View getDownload() {
		return download;
	}
	public void setDownload(View mdownload) {
		download = mdownload;
	}
	
	
	
}
