/*
 * Shows a long no-connection toast when a connectivity change leaves no connected active network.
 */
package com.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.app.appstoreclient.R;

/**
 * 网络变化监听：网络断开时提示用户
 */
public class ConnectionChangerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的粘性广播只是当前状态，不是变化
		if (isInitialStickyBroadcast()) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network at all. Both null and not-connected show
		// the toast.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, R.string.no_wifi, Toast.LENGTH_LONG).show();
		}
	}
}
