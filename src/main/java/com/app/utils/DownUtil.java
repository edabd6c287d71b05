/*
 * Downloads one APK over HTTP into the app's external files folder. It records progress and
 * outcome in the apk_status table through DatabaseHelper and pushes the same status strings to
 * MainActivity.main. After a successful download the file is copied into a download subfolder and
 * the root copy is removed. The server is asked to update the download count, and a second copy is
 * saved under the shared PartnerX folder, named from the app label and the stored version. The
 * constructor writes the context, apk name and developer into static fields and registers itself
 * as downUtil, so each new instance replaces those shared values for all code that reads them.
 */
package com.app.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.app.appstoreclient.MainActivity;
import com.app.base.Constant;
import com.app.entity.ApkStatus;
import com.app.entity.RefreshTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载工具包
 * 
 *
 */
public class DownUtil implements Constant {
	public String path;
	static Context context;
	public static final String DOWNLOAD_FOLDER_NAME = "PartnerX/APPStore";
	public static final String DOWN_PATH = "Android/data/com.app.appstoreclient/files";
	/**
	 * Absolute folder under external storage where downloads are written first; the download
	 * subfolder used after success also lives here.
	 */
	public static final String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DOWN_PATH;
	/**
	 * Path, relative to the external storage root, of the second, public copy made after a
	 * successful download.
	 */
	static String downPath = "PartnerX/APPStore/download";
	public static final String DOWNLOAD_ID = "download_id";
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	public static DownUtil downUtil;
	public static DownloadManager dManager;
	public static String apkName;
	static String design = null;
	String type = null;
	String uuid;
	File[] files;
	int length = 0;
	String downStr;
	static String mimeString;
	String version;
	
	// 构造函数
	public DownUtil(Context context, String apkName, String uuid, String design, String version, String type) {
		// These three values are static, so a second DownUtil created while a download runs
		// changes what later readers see; uuid, type and version stay per instance.
		DownUtil.context = context;
		DownUtil.apkName = apkName;
		this.uuid = uuid;
		DownUtil.design = design;
		this.type = type;
		this.version = version;
		DownUtil.downUtil = this;
	}

	/**
	 * 下载文件
	 */
	public void downFile() {
		// The record is inserted with the download status before the storage check, so a row
		// exists even when no card is mounted and nothing is fetched. The DatabaseHelper database
		// must already be open.
		DatabaseHelper.add(uuid, apkName, type, design, null, "下载", null);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			availableSize();
			final String url = "http://apps.example:81/application/views/app/checkedapp/" + File.separator + apkName;
			final HttpUtils http= new HttpUtils();
			final String target = downloadPath + File.separator;
			http.download(url, target + apkName, true, true, new RequestCallBack<File>() {
				// The last path segment equals apkName when apkName has no slash (for example
				// a.apk); this name keys both the progress map and every database update below.
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				// 开始下载
				@Override
				public void onStart() {
					super.onStart();
					System.out.println("正在连接");
				}
				
				// 下载中
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// The guard on total avoids dividing by an unknown or zero length. For
					// example, 500 of 2000 bytes gives 0.25, which is rounded to 25 and stored as
					// "25%".
					float result = total > 0 ? (float) current / total : 0;
					int percent = Math.round(result * 100);
					MainActivity.main.PutMapId(fileName, percent + "%");
					// Every progress callback writes to the database as well as the UI map, so the
					// stored status shows the last reported percent.
					DatabaseHelper.updateStatus(fileName, percent + "%");
				}
				
				// 下载失败
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("下载失败：" + msg);
					// Both the partial root file and any copy in the download subfolder are
					// removed, so a retry starts from nothing.
					new File(target + fileName).delete();
					new File(target + "download/" + fileName).delete();
					DatabaseHelper.updateStatus(fileName, "下载失败");
					MainActivity.main.PutMapId(fileName, "下载失败");
					Toast.makeText(context, "下载失败：" + msg, Toast.LENGTH_LONG).show();
				}
				
				// 下载成功
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Message msg = new Message();
                    msg.what = 256;
                    msg.obj = fileName;
                    
					DatabaseHelper.updateStatus(fileName, "已下载");
					// The version must be stored before renameFile runs, because renameFile reads
					// it back from the database to build the new name.
					DatabaseHelper.updateVersion(fileName, version);
					refreshTime(uuid);	// 更新下载次数
					// The copy is made before the root file is deleted, so the APK always exists
					// somewhere. renameFile parses this subfolder copy, so the copy must come
					// first.
					copyFile(downloadPath + File.separator + fileName, downloadPath + File.separator + "download" + File.separator + fileName,
							new File(downloadPath + File.separator + "download"));	// 保存到隐藏目录
					new File(downloadPath + File.separator + fileName).delete();	// 删除根目录下的文件
					
					String toPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + downPath + File.separator;
					// For example, label Notes and stored version 1.2 give Notes_1.2.apk; if the
					// archive cannot be parsed, the label is null and the name starts with "null".
					String newName = renameFile(downloadPath + File.separator + "download" + File.separator + fileName, fileName);		// 重命名
					
					// copyFile creates the target folder if it is missing; the subfolder copy is
					// kept as well.
					copyFile(downloadPath + File.separator + "download" + File.separator + fileName, toPath + newName, 
							new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + downPath));	// 保存到Downloads文件夹下
					
					MainActivity.main.PutMapId(fileName, "已下载");
				}
			});
		} else {
			Toast.makeText(context, "请先插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 更新下载次数
	private void refreshTime(String uuid) {
		final String url = "http://apps.example:81/APPStore/updatedowncount/" + uuid;
		// Asks the server to update the download count for uuid. A first info entry whose times
		// equals "0" is shown as success, and any other value as failure.
		AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// An empty body shows nothing. Malformed JSON, a missing info array or an
					// empty list throws, and the exception is only printed.
					if(responseBody != null && responseBody.length > 0) {
						JSONObject json = new JSONObject(new String(responseBody));
						JSONArray list = json.getJSONArray("info");
						String status = JsonUtils.getInstance(RefreshTime.class, list).get(0).getTimes();
						if(status.equals("0")) {
							Toast.makeText(context, "下载次数更新成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "下载次数更新失败", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A failed request is ignored, so the download still counts as complete locally.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * 取SD卡剩余空间
	 */
	public static long availableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(path.getPath());
		
		int blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// Free bytes are block size times free blocks, computed in long because availableBlocks is
		// long; for example 4096 × 1,000,000 = 4,096,000,000, beyond the int range.
		long currentSize = blockSize * availableBlocks;
		return currentSize;
	}
	
	/**
	 * 获取下载文件的大小
	 * @param path
	 * @return
	 */
	public int downloadFileSize(final String path) {
		// The request runs on its own thread, but the join below makes the caller wait until it
		// ends, up to about five seconds to connect plus five to read.
		Thread thread = new Thread() {
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					conn.setConnectTimeout(5000);
					conn.connect();
					if(conn.getResponseCode()==200) {
						// getContentLength gives -1 when the server sends no length. On a non-200
						// reply or an exception the field keeps its earlier value, 0 for a new
						// instance.
						length = conn.getContentLength();
					} else {
						Toast.makeText(context, "连接失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
		try {
			// If the wait is interrupted, the method returns whatever length holds at that moment.
			thread.join();	// 等待取得大小
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return length;
	}
	
	/**
	 * 复制文件
	 * @param oldPath
	 * @param newPath
	 * @param downFile
	 * @return
	 */
	public static boolean copyFile(String oldPath, String newPath, File downFile) {
		try {
			int bytesum = 0;
			int byteread = 0;
			// Bytes read per pass; the size only changes how many read/write loops run.
			int count = 1444;
			File oldFile = new File(oldPath);
			// The destination folder is created first so that opening newPath does not fail on a
			// missing parent.
			if(!downFile.exists()) {
				downFile.mkdirs();
			}
			// A missing source is not an error and the method still returns true; false comes only
			// from an exception, such as an unwritable target.
			if(oldFile.exists()) {	// 如果文件存在则复制
				// Try-with-resources closes both streams even when a read or write throws; an
				// existing file at newPath is overwritten.
				try (InputStream inStream = new FileInputStream(oldPath);	// 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[count];
					while((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
					}
				}
			} else {
				System.out.println("没有要复制的文件");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 重命名文件
	 * @param fileName
	 * @param apkName
	 * @return
	 */
	public String renameFile(String fileName, String apkName) {
		// Creating a helper reopens the database and refreshes the static handle that query uses.
		new DatabaseHelper(context);	// 打开数据库
		ApkStatus ast = DatabaseHelper.query(apkName);
		// ast is null when no row has this name, so a record must exist before renaming.
		String version = ast.version;
		String appName = getAppName(fileName);
		return appName + "_" + version + ".apk";
	}

	/**
	 * 获取应用程序名称
	 */
	private String getAppName(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		String appName = null;
		if(info != null) {
			ApplicationInfo appinfo = info.applicationInfo;
			// getPackageArchiveInfo leaves these paths unset for an uninstalled archive; setting
			// them lets loadLabel read the label from the APK file itself.
			appinfo.sourceDir = apkPath; 
	        appinfo.publicSourceDir = apkPath;
	        appName = appinfo.loadLabel(pm).toString();
		}
		// Returns null when the file cannot be parsed as an APK.
		return appName;
	}
}
