/*
 * Downloads an APK from a given URL into PartnerX/APPStore/download on external storage. Each
 * stage is shown in a TextView, and the grid adapter is asked to redraw after every change. On
 * success it opens the system installer for the file. install does the same for an existing file
 * path and reports whether it could start.
 */
package com.app.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.app.component.GridViewAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载APK
 * 
 *
 */
public class DownloadEvent {
	
	Context context;
	String path;
	String url;
	GridViewAdapter adapter;
	TextView text;
	
	public DownloadEvent(Context context, TextView text, String url, String path, GridViewAdapter adapter) {
		this.context = context;
		this.text = text;
		this.url = url;
		this.path = path;
		this.adapter = adapter;
	}
	
	/**
	 * 下载APK
	 */
	public void download() {
		final HttpUtils http = new HttpUtils();
		// path is only the file name under the shared download folder; the URL is used exactly as
		// given.
		final String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PartnerX/APPStore/download/" + path;
		
		http.download(url, apkPath, true, true, new RequestCallBack<File>() {
			
			// 下载成功
			public void onSuccess(ResponseInfo<File> responseInfo) {
				text.setText("下载成功");
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(apkPath));
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// The new-task flag lets startActivity work when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent.getActivity(context, 0, intent, 0);
				context.startActivity(intent);
			}
			
			// 下载失败
			public void onFailure(HttpException error, String msg) {
				// HTTP 416 (Range Not Satisfiable) is what a resumed request gets when the file is
				// already complete, so it is shown as downloaded rather than failed.
				if(error.getExceptionCode() == 416) {
					text.setText("已下载");
					adapter.notifyDataSetChanged();
				} else {
					text.setText("下载失败");
					adapter.notifyDataSetChanged();
				}
			}
			
			// 下载开始
			@Override
			public void onStart() {
				super.onStart();
				text.setText("开始下载");
				adapter.notifyDataSetChanged();
			}
			
			// 下载中
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// For example, 250 of 1000 bytes gives 25.0, cast to "25%"; the fraction is
				// truncated, not rounded.
				double rate = 1.0 * current / total * 100;
				String percent = (int)rate + "%";
				text.setText(percent);
				adapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * 打开系统安装界面安装APK
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		// Empty, missing or non-regular files are rejected with false before any activity starts.
		if(file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
			return false;
		}
		i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}
}
