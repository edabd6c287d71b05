/*
 * Wi-Fi helpers built on ConnectivityManager and WifiManager. They check the Wi-Fi connection, map
 * scan capabilities text to a security constant, find the current network's security from the last
 * scan, and build a WifiConfiguration for joining a network. Configurations and connection info
 * hold the SSID in quotes while scan results hold it bare, so the quotes are added or stripped
 * where needed.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WIFI工具类
 */
public class WIFIUtils {

	/** 加密类型 */
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	/**
	 * WIFI是否已连接
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 根据扫描结果的capabilities得到加密类型
	 */
	public static int getSecurity(String capabilities) {
		if (capabilities == null) {
			return SECURITY_NONE;
		}
		// The checks run in the order WEP, PSK, EAP, so text naming both PSK and EAP counts as
		// PSK. For example, "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK.
		if (capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	/**
	 * 当前连接的WIFI的加密类型
	 */
	public static int getCurrentSecurity(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		// Connection info reports a named SSID in quotes, while scan results hold it bare, so the
		// quotes are stripped before comparing.
		String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (ssid.equals(result.SSID)) {
					return getSecurity(result.capabilities);
				}
			}
		}
		// Reached when no scan result matches or there are no results at all.
		return SECURITY_NONE;
	}

	/**
	 * 生成连接WIFI的配置，同名的旧配置先删除
	 */
	public static WifiConfiguration createWifiInfo(Context context, String ssid, String password, int type) {
		WifiManager wifiManager = getWifiManager(context);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration existing : configs) {
				// Configured SSIDs are stored in quotes, so the name is wrapped before comparing.
				// Every earlier entry with that name is removed.
				if (("\"" + ssid + "\"").equals(existing.SSID)) {
					wifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == SECURITY_WEP) {
			// A quoted WEP key is taken as ASCII text. It goes in slot 0, which wepTxKeyIndex
			// selects.
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == SECURITY_PSK) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
