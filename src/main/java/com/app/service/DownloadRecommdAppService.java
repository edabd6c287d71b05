/*
 * Queues APK downloads through the system DownloadManager and opens the package installer when one
 * of its own downloads succeeds. onStartCommand, with a non-null intent, must run before
 * startDownload, because it fetches the manager and registers the completion receiver. Each queued
 * id is kept with its file name in downApkNames until its completion broadcast; once a successful
 * install launch leaves the map empty, the service stops itself.
 */
package com.app.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.app.base.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadRecommdAppService extends Service implements Constant {

	/**
	 * Used both as the download destination under external storage and to rebuild the finished
	 * file's full path for installing, so the two stay in step.
	 */
	public static final String DOWNLOAD_FOLDER_NAME = "Android/data/com.app.appstoreclient/files/download";// 设置APK文件的存放目录
	public static final Uri CONTENT_URI = Uri
			.parse("content://downloads/my_downloads");
	public static DownloadRecommdAppService downloadservice;
	DownloadManager.Request request;
	Map<Long, String> downApkNames = new HashMap<Long, String>();// 下载id对应的APK文件名
	DownloadManager manager;
	DownloadCompleteReceiver receiver;
	public static final int DOWNLOAD_RUNNING = 0x100;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("static-access")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		System.out.println("service启动");
		downloadservice = this;
		if (intent != null) {
			this.manager = (DownloadManager) getSystemService(this.DOWNLOAD_SERVICE);
			// The null check keeps repeated start commands from registering a second receiver.
			if (receiver == null) {
				receiver = new DownloadCompleteReceiver();
				registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// get complete download id
			Long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Only downloads this service queued are handled; other downloads finishing in the
			// system are ignored.
			if (intent.getAction() == DownloadManager.ACTION_DOWNLOAD_COMPLETE
					&& downApkNames.containsKey(completeDownloadId)) {
				checkStatus(context, completeDownloadId);

			}
		}

		private void checkStatus(Context context, Long completeDownloadId) {
			// The id is removed before the status is read, so a download that did not succeed is
			// also dropped from the map.
			String downApkName = downApkNames.remove(completeDownloadId);
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(completeDownloadId);
			Cursor cursor = downloadManager.query(query);
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);

				switch (status) {
				case DownloadManager.STATUS_RUNNING:
					System.out.println("下载进度：");
					break;
				case DownloadManager.STATUS_PAUSED:
					break;
				case DownloadManager.STATUS_PENDING:
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					// success
					Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
					// Example: a name a.apk yields external storage root plus
					// /Android/data/com.app.appstoreclient/files/download/a.apk, where
					// startDownload told the manager to save it.
					StringBuilder apkFilePathStr = new StringBuilder(Environment
							.getExternalStorageDirectory().getAbsolutePath())
							.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
							.append(File.separator).append(downApkName);
					installApk(context, apkFilePathStr.toString());
					// Stops only once no other queued download is still awaiting its completion
					// broadcast.
					if (downApkNames.isEmpty()) {
						stopSelf();
					}

					break;
				}
			}
			cursor.close();
		}

		// 安装下载后的apk文件
		private void installApk(Context context, String filePath) {
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the activity is started from a receiver context, not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	@SuppressWarnings("unused")
	public long startDownload(String detail_name) {
		// detail_name is appended as-is to the server path and reused as the local file name.
		request = new DownloadManager.Request(
				Uri.parse("http://www.appstore.example:81/application/views/app/checkedapp/" + detail_name));
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
				detail_name);
		// Wi-Fi only, so the download stays queued until Wi-Fi is available.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setTitle("下载应用");
		request.setVisibleInDownloadsUi(true);
		long downloadid = manager.enqueue(request);
		downApkNames.put(downloadid, detail_name);

		return downloadid;
	}

}
