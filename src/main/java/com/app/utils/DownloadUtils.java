/*
 * Runs as an AsyncTask that queues an APK download with Android's DownloadManager, records it in
 * the local database, and watches the downloads content provider to report progress.
 * downloadAction deletes any earlier file of the same name from the download folder, enqueues the
 * request, saves the id, then registers a DownloadChangeObserver that onDestory later unregisters.
 * context, dManager and downloadId are static, so the most recently constructed or run instance
 * sets them for all. Static helpers also send a download-count update to the server, copy a file
 * and read an APK archive's label.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.base.Constant;
import com.app.entity.UpdateDownTimes;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadUtils extends AsyncTask implements Constant {

	/**
	 * Each constructor overwrites this; updateDownTimes and getAppName read it, so an instance
	 * must be built before those static methods are called.
	 */
	static Context context;
	public static DownloadManager dManager;
	/**
	 * Overwritten by every downloadAction, so it holds the id of the last enqueued download.
	 */
	static long downloadId;
	String uuid;
	String design = null;
	public static final String DOWNLOAD_FOLDER_NAME = "PartnerX/APPStore";
	public static final String DOWN_PATH = "Android/data/com.app.appstoreclient/files";
	/**
	 * The same folder that setDestinationInExternalPublicDir(DOWN_PATH, ...) writes into, so the
	 * deletion loop in downloadAction scans where downloads land.
	 */
	public static final String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DOWN_PATH;
	public static final String DOWNLOAD_ID = "download_id";
	BaseAdapter adapter;
	public String apkName;
	Handler handler;
	static String mimeString;
	static String downPath = "PartnerX/APPStore/download";
	TextView textview;
	String type = null;
	String username;
	String pwd;
	public String path;
	File[] files;
	DownloadChangeObserver downloadChangeObserver;
	String version;
	DatabaseHelper helper;

	public static final Uri CONTENT_URI = Uri
			.parse("content://downloads/my_downloads");

	public DownloadUtils(Context context, String apkName, BaseAdapter adapter, Handler handler, TextView textview, String username, String pwd, String uuid, String design,
			String version,String type) {
		DownloadUtils.context = context;
		this.apkName = apkName;
		this.textview = textview;
		this.adapter = adapter;
		this.handler = handler;
		this.username = username;
		this.pwd = pwd;
		this.uuid = uuid;
		this.design = design;
		this.type= type;
		this.version = version;
		helper = new DatabaseHelper(context);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The params are ignored and the result is always null; all work happens in
		// downloadAction.
		downloadAction();
		return null;
	}

	/**
	 * Only the observer in the field is unregistered, which is the one created by the latest
	 * registerListener or downloadAction call on this instance.
	 */
	public void onDestory() {
		context.getContentResolver().unregisterContentObserver(downloadChangeObserver);
	}

	/**
	 * Starts tracking an already enqueued id; it passes the static dManager, which is only set
	 * once downloadAction has run in some instance.
	 */
	public void registerListener(long downloadId) {
		downloadChangeObserver = new DownloadChangeObserver(apkName, handler, adapter, textview, dManager,
				downloadId);
		context.getContentResolver().registerContentObserver(CONTENT_URI, true,
				downloadChangeObserver);
	}

	@SuppressLint("NewApi")
	public void downloadAction() {

		dManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse("http://apps.example:81/application/views/app/checkedapp/" + apkName);
		System.out.println("APK" + uri);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir(DOWN_PATH, apkName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// The MIME type comes from the URL's extension, so a name ending in ".apk" maps to the
		// package-archive type.
		mimeString = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl("http://apps.example:81/application/views/app/checkedapp/"+apkName));
		request.setMimeType(mimeString);
		request.setVisibleInDownloadsUi(false);
		// remove an earlier copy of the same APK before downloading again
		File file = new File(downloadPath);
		files = file.listFiles();
		// listFiles returns null when the folder does not exist yet, so the loop is skipped on a
		// first download.
		if(files!=null){
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (name.equals(apkName)) {
				files[i].delete();
			}
		}
		}
		downloadId = dManager.enqueue(request);
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		dManager.query(query).close();
		// design must be non-null here; only when it is "0" is the id persisted under DOWNLOAD_ID.
		if (design.equals("0")) {
			PreferencesUtils.putLong(context, DOWNLOAD_ID, downloadId);
		}
		// The id is stored as text, for example 42 becomes "42".
		DatabaseHelper.add(uuid, apkName, type, design, downloadId + "",
				"下载", version);
		downloadChangeObserver = new DownloadChangeObserver(apkName, handler,
				adapter, textview, dManager, downloadId);
		context.getContentResolver().registerContentObserver(CONTENT_URI, true,
				downloadChangeObserver);
	}

	/**
	 * Sends a GET request, reads the "info" array and checks only its first entry: a times value
	 * of "0" shows the first toast, any other value the second. Parse errors, empty bodies and
	 * HTTP failures show nothing.
	 */
	public static void updateDownTimes(String uuid) {
		String url = "http://apps.example:81/APPStore/updatedowncount/" + uuid;
		AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONArray jsonArray = new JSONObject(new String(
								responseBody)).getJSONArray("info");
						List<UpdateDownTimes> updateDownloads = JsonUtils
								.getInstance(UpdateDownTimes.class, jsonArray);
						if (updateDownloads != null
								&& updateDownloads.size() > 0) {
							UpdateDownTimes timeback = updateDownloads.get(0);
							if (timeback.getTimes().equals("0")) {
								System.out.println("下载次数更新成功");
								Toast.makeText(context, "下载次数更新成功",
										Toast.LENGTH_LONG).show();
							} else {
								System.out.println("下载次数更新失败");
								Toast.makeText(context, "下载次数更新失败",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}


	/**
	 * Creates directory file if it is missing, then streams oldPath into newPath in 1444-byte
	 * chunks. Returns true only when the source existed and the copy finished; any exception is
	 * printed and false is returned.
	 */
	public static boolean copyFile(String oldPath, String newPath, File file) {
		boolean copied = false;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (!file.exists()) {
				file.mkdirs();

			}
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						fs.write(buffer, 0, byteread);
					}
				}
				copied = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return copied;
	}
/**
 * Returns the archive's label plus ".apk", so a label "Maps" gives "Maps.apk"; when the file at
 * path cannot be parsed the label is null and the result is "null.apk".
 */
public String renameFile(String path,String apkName){
		DatabaseHelper.query(apkName);
		String appName = getAppName(path);
		apkName = appName+".apk";
		return apkName;
}
private static String getAppName(String path){
	PackageManager pm = context.getPackageManager(); 
	PackageInfo info = pm.getPackageArchiveInfo(path, 0); 
	String appName=null;
	 if(info != null) { 
		 ApplicationInfo appInfo = info.applicationInfo;
		 // Pointing both source dirs at the archive lets loadLabel resolve the label from the
		 // uninstalled file's resources.
		 appInfo.sourceDir = path; 
		 appInfo.publicSourceDir = path;
		 appName = appInfo.loadLabel(pm).toString();
			}
	return appName;
}
	/**
	 * Re-queries one download on every change under the downloads URI and pushes its percentage to
	 * the database, the handler, the adapter and, on success, the text view.
	 */
	class DownloadChangeObserver extends ContentObserver {

		String apkName;
		Handler progressHandler;
		BaseAdapter adapter;
		TextView textview;
		DownloadManager dManager;
		long downloadId;
		DownloadManager.Query query;

		public DownloadChangeObserver(String apkName,Handler handler, BaseAdapter adapter, TextView textview,
				DownloadManager dManager2, long downloadId2) {
			super(handler);
			this.apkName = apkName;
			this.textview = textview;
			progressHandler = handler;
			this.adapter = adapter;
			dManager = dManager2;
			downloadId = downloadId2;
		}

		@SuppressLint("NewApi")
		@Override
		public void onChange(boolean selfChange) {

			query = new DownloadManager.Query().setFilterById(downloadId);

			Cursor c = null;
			if (query != null) {
				c = dManager.query(query);
			}
			// moveToFirst is false when the id is no longer known to DownloadManager, so nothing
			// is reported.
			if (c != null && c.moveToFirst()) {

				int currentSize = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

				int totalSize = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// For 2,500,000 of 10,000,000 bytes the ratio is 0.25 and progress 25; a total of
				// -1 (size not yet known) gives 0.
				float percent = totalSize > 0 ? (float) currentSize / (float) totalSize : 0;
				int progress = Math.round(percent * 100);

				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));

				// what is 1 and obj the Integer progress; it is sent through the enclosing task's
				// handler.
				Message m = new Message();
				m.what = 1;
				m.obj = progress;
				DatabaseHelper.updateStatus(apkName, progress + "%");
				handler.sendMessage(m);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					textview.setText("已下载");
				}
			}
			if (c != null) {
				c.close();
			}
		}
	}
}
