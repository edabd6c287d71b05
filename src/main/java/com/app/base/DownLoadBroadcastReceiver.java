/*
 * Reacts to a download-completed broadcast: when the finished download's ID matches the one saved
 * in preferences, it asks DownloadManager for the file's URI and opens the package installer on
 * it.
 */
package com.app.base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// A broadcast without the extra yields -1, which never matches the stored default of 0
    	// when no ID was saved.
    	long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
    	SharedPreferences sPreferences = context.getSharedPreferences("downloadplato",0);
    	// Only the download whose ID is saved under this key triggers an install; other finished
    	// downloads are ignored.
    	long reference = sPreferences.getLong("plato", 0);
        if(reference == downloadId ){
            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
            if (downloadFileUri == null) {// 下载失败或已被移除，没有可安装的文件
                return;
            }
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // Required because the activity is started from a receiver's Context rather than from
            // an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
