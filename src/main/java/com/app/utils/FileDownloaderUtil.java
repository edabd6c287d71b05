/*
 * Downloads one APK through the FileDownloader library and mirrors its percentage into
 * MainActivity and the database. downFile builds the library's configuration, registers this
 * instance's listener and starts the URL built from apkName. The listener hears events for every
 * download, so each callback compares against that URL and the listener unregisters itself when
 * this download completes or fails.
 */
package com.app.utils;

import android.content.Context;
import android.os.Environment;

import com.app.appstoreclient.MainActivity;
import com.app.base.Constant;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class FileDownloaderUtil implements Constant {
	public static final String downloadPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "Android/data/com.app.appstoreclient/files";
	public Context context;
	public String target;
	public String apkName;
	public String url;

	public FileDownloaderUtil(Context context, String  apkName) {
		// Ends with a separator so apkName can be appended directly.
		target = downloadPath + File.separator;
		this.context = context;
		this.apkName = apkName;
	}

	public void downFile() {
		// 初始化配置FileDownloadConfiguration
		FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
				context);
		// 配置下载文件保存的文件夹
		builder.configFileDownloadDir(target + apkName);
		// 配置同时下载任务的最大数量
		builder.configDownloadTaskSize(3);
		// 配置失败时尝试重试的次数
		builder.configRetryDownloadTimes(3);
		// 开启调试模式
		builder.configDebugMode(true);
		// 配置连接网络超时时间
		builder.configConnectTimeout(20000);// 20秒
		// 使用配置文件初始化FileDownloader
		FileDownloadConfiguration configuration = builder.build();
		FileDownloader.init(configuration);

		// 注册下载状态监听
		FileDownloader
				.registerDownloadStatusListener(mOnFileDownloadStatusListener);
		// Assigned before start so the listener's URL checks compare against this download.
		url = "http://apps.example:81/application/views/app/checkedapp/"
				+ apkName;
		FileDownloader.start(url);

	}

	private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
		@Override
		public void onFileDownloadStatusCompleted(
				DownloadFileInfo downloadFileInfo) {
			if (url.equals(downloadFileInfo.getUrl())) {
				FileDownloader.unregisterDownloadStatusListener(this);
			}
		}

		@Override
		public void onFileDownloadStatusDownloading(
				DownloadFileInfo downloadFileInfo, float downloadSpeed,
				long remainingTime) {
			if (!url.equals(downloadFileInfo.getUrl())) {
				return;	// 其他下载的进度
			}
			long fileSize = downloadFileInfo.getFileSizeLong();
			long downSize = downloadFileInfo.getDownloadedSizeLong();
			// Long arithmetic keeps downSize * 100 from overflowing; 3,000,000 of 12,000,000 bytes
			// gives 25, and an unknown size of 0 gives 0.
			int progress = fileSize > 0 ? (int)(downSize * 100 / fileSize) : 0;
			// Needs MainActivity.main to be set before any progress arrives.
			MainActivity.main.PutMapId(apkName, progress+"%");
			DatabaseHelper.updateStatus(apkName,
					progress+ "%");
		}

		@Override
		public void onFileDownloadStatusFailed(String url,
				DownloadFileInfo downloadFileInfo,
				FileDownloadStatusFailReason failReason) {
			// The parameter url shadows the field, so the field is reached through
			// FileDownloaderUtil.this.
			if (url.equals(FileDownloaderUtil.this.url)) {
				FileDownloader.unregisterDownloadStatusListener(this);
			}
			super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
		}

		// This and the remaining overrides only delegate to the superclass.
		@Override
		public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
			super.onFileDownloadStatusPaused(downloadFileInfo);
		}

		@Override
		public void onFileDownloadStatusPrepared(
				DownloadFileInfo downloadFileInfo) {
			super.onFileDownloadStatusPrepared(downloadFileInfo);
		}

		@Override
		public void onFileDownloadStatusPreparing(
				DownloadFileInfo downloadFileInfo) {
			super.onFileDownloadStatusPreparing(downloadFileInfo);
		}

		@Override
		public void onFileDownloadStatusRetrying(
				DownloadFileInfo downloadFileInfo, int retryTimes) {
			super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);
		}

		@Override
		public void onFileDownloadStatusWaiting(
				DownloadFileInfo downloadFileInfo) {
			super.onFileDownloadStatusWaiting(downloadFileInfo);
		}

	};

}
