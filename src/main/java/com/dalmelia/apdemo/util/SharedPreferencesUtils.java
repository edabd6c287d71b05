/*
 * Static int and string accessors over one private preferences file. Writes use commit, so the
 * value is on disk before the call returns and later reads see it.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 机器人连接参数的保存，写入后立即可读
 */
public class SharedPreferencesUtils {

	private static final String NAME = "dalmelia_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * defValue is returned when the key is absent. A key stored with another type makes getInt
	 * throw ClassCastException.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}
}
