/*
 * Shows a splash screen and, after a delay, opens either the guide screen or the main screen.
 * isFirstEnter reads a shared preference: a stored value other than "false" (in any case),
 * including no value at all, counts as a first entry and opens the guide after 3000 ms; otherwise
 * the main screen opens after 2000 ms. Network state is sampled once in onCreate and passed to the
 * main screen as the "isAlive" extra, either "isAlive" or "noAlive". onDestroy drops any pending
 * switch and unregisters the connectivity receiver.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.app.service.ConnectionChangerReceiver;

import java.util.List;

public class SplashActivity extends Activity {
	/**
	 * Message codes for the delayed switch; each is posted once, from onCreate.
	 */
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDACTIVITY = 1001;
	ConnectivityManager connectivityManager;
	NetworkInfo info;
	ConnectionChangerReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		registerReceiver();
		connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The network is checked only here, so a change during the splash delay is not reflected
		// in the extra sent to the main screen.
		info = connectivityManager.getActiveNetworkInfo();
		ExitApplication.getInstance().addActivity(this);
		boolean mFirst = isFirstEnter(this, this.getClass().getName());
		if (mFirst) {
			mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 3000);
		} else {
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 2000);
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				// A null NetworkInfo means there is no active network, which is treated the same
				// as an unavailable one.
				if(info == null){
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, MainActivity.class);
					intent.putExtra("isAlive", "noAlive");
					startActivity(intent);
				}else{
					boolean isAlive = info.isAvailable();
					if(isAlive == false){
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this, MainActivity.class);
						intent.putExtra("isAlive", "noAlive");
						startActivity(intent);
					}else{
						Intent intent = new Intent(SplashActivity.this,MainActivity.class); 
						intent.setClass(SplashActivity.this, MainActivity.class);
						intent.putExtra("isAlive", "isAlive");
						startActivity(intent);
					}
				}
				break;
			case SWITCH_GUIDACTIVITY:
				Intent mIntent = new Intent();
				mIntent.setClass(SplashActivity.this, GuideActivity.class);
				SplashActivity.this.startActivity(mIntent);
				SplashActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages keeps the delayed switch from starting another screen after
		// this one is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangerReceiver();
		this.registerReceiver(myReceiver, filter);
	}

	private void unregisterReceiver() {
		this.unregisterReceiver(myReceiver);
	}

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	/**
	 * className only guards against null or empty input; the lookup itself always uses the fixed
	 * KEY_GUIDE_ACTIVITY key in the "my_pref" file.
	 */
	@SuppressWarnings("static-access")
	private boolean isFirstEnter(Context context, String className) {
		//第一次进入return true，后面都return false
		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}

	
	 /**
	  * Same foreground check as in the category screen: true only if this app's process has
	  * IMPORTANCE_FOREGROUND.
	  */
	 public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isOnForegroud = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(this.getApplicationInfo().processName)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isOnForegroud = true;
						break;
					}
				}
			}
		}
		return isOnForegroud;
	}
	 /**
	  * Closes the TCP task and clears the UDP callback only when the whole app has left the
	  * foreground.
	  */
	 @Override
		protected void onStop() {
			super.onStop();
			//应用切到后台
	        if(!isAppOnForeground()){
	        	TCPAsyncTask.getAsyncTask().close();
	        	//取消udp的回掉
	        	UDPAsyncTask.setScanQRCallBack(null);
	        }
		}
}
