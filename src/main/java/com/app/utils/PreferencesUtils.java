/*
 * Writes a long to the app's default shared preferences and commits it synchronously.
 */
package com.app.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具类
 */
public class PreferencesUtils {

	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}
}
