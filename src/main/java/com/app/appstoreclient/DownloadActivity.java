/*
 * Lists the downloaded APK files in the app's external download folder that have a DatabaseHelper
 * record, and lets the user install, send or delete each one. initData scans the folder, deletes
 * files that are empty or have no record, and fills five parallel lists plus the files array, all
 * indexed by list position and shared by the adapter, the click handler and the delete path. A
 * tapped row goes to installRobot: design "1" sends the APK to a robot over TCPAsyncTask (after a
 * QR scan if there is no live connection), and other designs open the system installer. Deleting a
 * row runs onDelete, then the ActionSheet, then onClick.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask.SendFileCallBack;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.app.base.Constant;
import com.app.component.DownloadListViewAdapter;
import com.app.entity.ApkStatus;
import com.app.pullrefresh.PullToRefreshView;
import com.app.service.ConnectionChangerReceiver;
import com.app.ui.ActionSheet;
import com.app.ui.ActionSheet.OnActionSheetSelected;
import com.app.ui.DelSlideListView;
import com.app.ui.ListViewonSingleTapUpListenner;
import com.app.ui.OnDeleteListioner;
import com.app.utils.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for row deletes, single taps, the action sheet choice and
 * dialog cancel, so those callbacks arrive in methods of this class.
 */
public class DownloadActivity extends Activity implements Constant,
		OnDeleteListioner, ListViewonSingleTapUpListenner,
		OnActionSheetSelected, OnCancelListener {
	TextView topTitle;
	PullToRefreshView refreshView;
	DelSlideListView list;
	DownloadListViewAdapter listAdapter;
	private int TIME = 1000;
	DatabaseHelper db;
	String oldPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "PartnerX/APPStore"
			+ File.separator;
	/**
	 * Second download folder, used only when initData wipes every file because the database has no
	 * records.
	 */
	String newPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "PartnerX/APPStore/download" + File.separator;
	ConnectionChangerReceiver myReceiver;
	/**
	 * Absolute folder scanned by initData. installFilePath names the same folder relative to
	 * external storage and is joined to the storage root again whenever a full path is built for
	 * installing or deleting.
	 */
	String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "Android/data/com.app.appstoreclient/files/download";
	String installFilePath = "Android/data/com.app.appstoreclient/files/download";
	/**
	 * Parallel lists: entry i of icons, appNames, sizes, times and apkNames and files[i] all
	 * describe the same row, so any add or remove must touch all of them together.
	 */
	List<Drawable> icons = new ArrayList<Drawable>();
	List<String> appNames = new ArrayList<String>();
	List<String> sizes = new ArrayList<String>();
	List<String> times = new ArrayList<String>();
	List<String> apkNames = new ArrayList<String>();
	File[] files;
	/**
	 * Row position chosen in onDelete and used by onClick once the action sheet returns.
	 */
	int delId;
	private Dialog mDownDialog;
	private ProgressBar mProgressBar;
	/**
	 * Written by the transfer progress callback and read by mHandler when it handles TRANS.
	 */
	private int progress;
	private TextView progressText;
	private static final int TRANS = 0x110;
	/**
	 * Numeric robot code kept as a string. installRobot sets it and the QR scan parses it.
	 */
	String type;
	/**
	 * Design value from the last record looked up by a row click; installRobot branches on it.
	 */
	String design;
	/**
	 * The handler is created with the activity, so progress updates posted from the transfer
	 * callback are applied to the bar on that thread's looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANS:
				mProgressBar.setProgress(progress);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		ExitApplication.getInstance().addActivity(this);
		db = new DatabaseHelper(getApplicationContext());
		initView();
		try {
			// initData throws when a file cannot be opened to read its size. The error is only
			// printed, so the screen still opens.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Queues another initData to run after onCreate returns. onResume also calls initData, so
		// the list is built more than once at start-up.
		handler.postDelayed(runnable, 0);
	}

	private void initView() {
		list = (DelSlideListView) findViewById(R.id.download_list);
		topTitle = (TextView) findViewById(R.id.top_bar_title);
		topTitle.setGravity(Gravity.CENTER);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText("下载");
		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_down);
		// After a pull, the view waits 2000 ms, hides the spinner and rebuilds the list from disk
		// and the database.
		refreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					public void onRefresh() {
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshView.setRefreshing(false);
								try {
									initData();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 2000);
					}
				});
	}

	private void initData() throws Exception {
		// Each call starts with fresh lists, so rows from an earlier scan never carry over.
		appNames = new ArrayList<String>();
		icons = new ArrayList<Drawable>();
		apkNames = new ArrayList<String>();
		sizes = new ArrayList<String>();
		times = new ArrayList<String>();
		File file = new File(filePath);
		files = file.listFiles();
		List<ApkStatus> queryDownTable = new ArrayList<ApkStatus>();
		List<ApkStatus> listAll = DatabaseHelper.queryAll();
		// With no records at all, every file in both download folders is removed.
		if (listAll.size() == 0 || listAll.equals(null)) {
			deleteAllFiles(new File(filePath));
			deleteAllFiles(new File(newPath));
		}
		ApkStatus query = null;
		// If the folder has no listing or there are no records, the table is dropped and the
		// method returns without changing the current adapter.
		if (files == null || listAll.size() == 0) {
			DatabaseHelper.delTable("apk_status");
			return;
		}
		PackageManager pm = getPackageManager();
		List<File> listed = new ArrayList<File>();
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			int index=fileName.indexOf(".");
			String substring = index < 0 ? "" : fileName.substring(index);
			long size = getFileSize(files[i]);
			// Zero-length files are deleted and skipped.
			if(size==0){
				files[i].delete();
				continue;
			}
			query = DatabaseHelper.query(fileName);
			
			// Files whose name has no database record are deleted and skipped as well.
			if (query == null) {
				files[i].delete();
				continue;
			}
			String apkName = files[i].getName();
			apkNames.add(apkName);
			String appName = getAppName(files[i].getAbsolutePath());
			appNames.add(appName);
			long fileSize = getFileSize(files[i]);
			String fileSizeString = sizeToString(fileSize);
			sizes.add(fileSizeString);
			Drawable icon = getIcon(files[i].getAbsolutePath());
			icons.add(icon);
			String lastTime = lastModifyTime(files[i]);
			times.add(lastTime);
			listed.add(files[i]);
		}
		// files is cut down to the kept entries, so files[i] again matches list entry i. The click
		// and delete code depend on this.
		files = listed.toArray(new File[listed.size()]);
		listAdapter = new DownloadListViewAdapter(getApplicationContext(),
				appNames, sizes, icons, times, apkNames, files);
		list.setAdapter(listAdapter);
		listAdapter.setOnDeleteListioner(this);
		list.setDeleteListioner(this);
		list.setSingleTapUpListenner(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String apkFilePath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ installFilePath
						+ File.separator + apkNames.get(position);
				String path = filePath + File.separator
						+ files[position].getName();
				String apkname = apkNames.get(position);
				if (apkname != null) {
					ApkStatus query = DatabaseHelper.query(apkNames
							.get(position));
					design = query.getDesign();
				}
				
				// A record with a design goes to installRobot; without one, the file is deleted
				// from disk.
				if (design!=null) {
					installRobot(path, apkNames.get(position));
				} else {
					deleteAllFiles(new File(apkFilePath));
				}
			}
		});

	}

	/**
	 * Recursively removes everything under root, depth first, so each folder is emptied before its
	 * own delete; root itself is kept. Exceptions are printed and the loop goes on.
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Finds the record for apkName and sets type from its type text.
	 */
	public void installRobot(final String path, final String apkName) {
		ApkStatus query = DatabaseHelper.query(apkName);
		String typeStr = query.getType();
		// Checks run in order and the first match wins: 氪 gives "1", 奥 "2", 珠 "3", 虹 "4" and 通用
		// "0".
		if (typeStr.contains("氪")) {
			type = "1";
		} else if (typeStr.contains("奥")) {
			type = "2";
		} else if (typeStr.contains("珠")) {
			type = "3";
		} else if (typeStr.contains("虹")) {
			type="4";
		}else if(typeStr.contains("通用")){
			type="0";
		}
		
		// Design "1" means the APK is sent to a robot. Any other design installs it on this
		// device.
		if (design.equals("1")) {
			Builder builder = new Builder(this);
			builder.setTitle("提示:");
			builder.setMessage("应用下载完成，是否安装到 " + typeStr + "机器人上。");
			builder.setPositiveButton("是", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// With a live TCP connection the file is sent at once. Otherwise a QR scan
					// starts for the type code, and a successful scan leads to the same transFile
					// call.
					boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
					if(connect){
						transFile(apkName);
					}else{
						ScanQRAsyncTask.getAsyncTask().setType(Integer.parseInt(type));
						ScanQRAsyncTask.getAsyncTask().startScan(8, "5.1.2.2", new ScanQRCallBack() {
							
							@Override
							public void onSuccess(int type, String message) {
								Log.e("lz", "string:扫码成功"  );
								transFile(apkName);
							}
							
							@Override
							public void onFailure(int type, String message) {
								new Builder(DownloadActivity.this)
								.setTitle("提示:")
								.setMessage("扫码失败")
								.setPositiveButton("确定", null)
								.show();
							}
							
							@Override
							public void onDiscontinue(int port) {
								
							}
						});
					}
					
					
					
				}
			});
			builder.setNegativeButton("否", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		} else {
			String packageName = null;
			PackageManager pm = getApplicationContext().getPackageManager();
			// The package name is read from the archive and stays null if the APK cannot be
			// parsed.
			PackageInfo info=pm.getPackageArchiveInfo(filePath + File.separator + apkName, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
			    packageName = appInfo.packageName;
			}
			// If the package is already installed, the user only gets a notice. Otherwise the user
			// is offered the system installer.
			boolean appInstalled = isAppInstalled(packageName);
			if (!appInstalled) {
				Builder builder = new Builder(this);
				builder.setTitle("提示");
				builder.setMessage("是否安装。");
				builder.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String apkFilePath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator
								+ installFilePath
								+ File.separator
								+ apkName;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse("file://" + apkFilePath),
								"application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(i);

					}
				});
				builder.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				Builder builder = new Builder(this);
				builder.setTitle("提示");
				builder.setMessage("已安装完毕。");
				builder.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Shows a progress dialog that an outside touch cannot close, then sends the APK from the
	 * download folder through TCPAsyncTask. The success and failure callbacks both dismiss the
	 * dialog, while progress callbacks only update the bar.
	 */
	private void transFile(String apkName) {
		Builder probuilder = new Builder(this);
		probuilder.setTitle("正在传输");
		View v = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressText = (TextView) v.findViewById(R.id.update_text);
		probuilder.setView(v);
		mDownDialog = probuilder.create();
		mDownDialog.setCanceledOnTouchOutside(false);
		mDownDialog.show();
		String targetPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Android/data/com.app.appstoreclient/files/download";
		String name = targetPath + "/" + apkName;
		
		TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, name, new SendFileCallBack() {
			
			@Override
			public void onSuccess(byte[] message) {
				// The transfer counts as verified only when reply bytes 5 and 6 hold these values.
				// Any other reply is reported as a verification error.
				if(message[5]==-96&&message[6]==0x03){
					Log.e("lz", "string:发送成功"  );
					mDownDialog.dismiss();
					Toast.makeText(getApplicationContext(), "传输文件成功", Toast.LENGTH_LONG).show();
				}else{
					mDownDialog.dismiss();
					Toast.makeText(DownloadActivity.this, "校验出错", Toast.LENGTH_SHORT).show();
					Log.e("lz", "string:校验出错");
				}
			}
			@Override
			public void onFailure(String message) {
				Log.e("lz", "string:"+message  );
				mDownDialog.dismiss();
				new Builder(DownloadActivity.this)
				.setTitle("提示:")
				.setMessage("传输失败，请重试...")
				.setPositiveButton("确定", null)
				.show();
			}
			
			@Override
			public void updateProgress(float progress) {
				// Progress arrives as a float and is truncated to an int. The bar itself is
				// updated through mHandler.
				DownloadActivity.this.progress = (int) progress;
				mProgressBar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(TRANS);
			}
		});
	}

	// 判断应用是否安装
	private boolean isAppInstalled(String packageName) {
		// getPackageInfo throws NameNotFoundException when the package is not installed, which
		// turns the default true into false.
		boolean result = true;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			result = false;
		}

		return result;
	}

	// 最后一次修改时间
	private String lastModifyTime(File file) {
		long lastModified = file.lastModified();
		Date date = new Date(lastModified);
		// Formats the modification time in the device's default time zone with this pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(date);
		return dateString;

	}

	// 将long类型的文件大小，转换为String
	private String sizeToString(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Bytes divided by 1048576 (1024×1024) give megabytes with two decimals. For example,
		// 1572864 becomes "1.50M", and because the pattern is #.00, 524288 becomes ".50M" with no
		// leading zero.
		String fileSizeString = df.format((double) size / 1048576);
		return fileSizeString + "M";
	}

	// 获取文件的大小
	private long getFileSize(File file) throws Exception {
		// The size is taken from available() on a newly opened stream. A missing file is created
		// empty and reported as 0.
		long mTotal = 0l;
		FileInputStream fis = null;
		if (file.exists()) {
			fis = new FileInputStream(file);
			mTotal = fis.available();
			fis.close();
		} else {
			file.createNewFile();
		}
		return mTotal;
	}

	// 获取apk的应用名
	private String getAppName(String apkPath) {
		String appname = null;
		PackageManager pm = getPackageManager();
		PackageInfo info = pm
				.getPackageArchiveInfo(apkPath, 0);
		if (info != null) {
			ApplicationInfo appinfo = info.applicationInfo;
			// Pointing sourceDir and publicSourceDir at the archive lets loadLabel read resources
			// from the APK file itself. The result is null when the archive cannot be parsed.
			appinfo.sourceDir = apkPath;
			appinfo.publicSourceDir = apkPath;
			appname = appinfo.loadLabel(pm).toString();// 应用名称

		}
		return appname;
	}

	// 获取图标
	private Drawable getIcon(String apkPath) {
		Drawable icon = null;
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appinfo = info.applicationInfo;
			appinfo.sourceDir = apkPath;
			// The same path setup lets loadIcon read the icon from the APK file.
			appinfo.publicSourceDir = apkPath;
			icon = appinfo.loadIcon(pm);
		}
		return icon;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.download, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBack() {

	}

	// 点击删除的回调
	@Override
	public void onDelete(int ID) {
		// Only records the row and opens the action sheet; the file is removed later, in onClick.
		delId = ID;
		ActionSheet.showSheet(this, this, this);
	}

	@Override
	public boolean isCandelete(int position) {
		// Every row may be swiped to delete.
		return true;
	}

	@Override
	public void onClick(int whichButton) {
		// Button 0 confirms the delete; other buttons do nothing.
		switch (whichButton) {
		case 0:
			files[delId].delete();
			// The name is read before the list entries are removed, because it is the key for the
			// database delete.
			String apkName = apkNames.get(delId);
			apkNames.remove(delId);
			icons.remove(delId);
			times.remove(delId);
			sizes.remove(delId);
			appNames.remove(delId);
			DatabaseHelper.delete(apkName);
			list.deleteItem();
			listAdapter.notifyDataSetChanged();
			try {
				// Rebuilds every list from disk so the rows and files line up again after the
				// removal.
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * 验证程序是否在前台
	 * */
	public boolean isAppOnForeground() {
		// Returns true only when a running process with this app's process name reports
		// IMPORTANCE_FOREGROUND. A null process list counts as background.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		final String packageName = getApplicationInfo().processName;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The TCP connection is closed and the QR scan callback cleared only when the whole app
		// has left the foreground. Moving to another activity of the app keeps them.
		if (!isAppOnForeground()) {
			TCPAsyncTask.getAsyncTask().close();
			UDPAsyncTask.setScanQRCallBack(null);
		}
	}

}
