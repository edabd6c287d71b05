package com.dalmelia.apdemo.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 对{@link Log} 的封装，日志前附带行号，
 * 格式： [ lineNumber =行数 ] 日志信息
 */
public class LogMgr {

	public static final String SEPARATOR = ",";
	private static final int VERBOSE = 5;
	private static final int DEBUG = 4;
	private static final int INFO = 3;
	private static final int WARN = 2;
	private static final int ERROR = 1;

	public static void v(String msg) {
		// Index 1 of a new Throwable's trace is the caller of this method on every VM (the depth of
		// Thread.getStackTrace differs between VMs). The depth is fixed, so calling through
		// another helper would log the helper's line instead.
		StackTraceElement element = new Throwable().getStackTrace()[1];
		String tag = getDefaultTag(element);
		Log.v(tag, getLogInfo(element) + msg);
	}

	public static void v(String tag, String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		// The logged tag is dalmelia- plus the given tag, even when the given tag is empty.
		tag = "dalmelia-" + tag;
		if (TextUtils.isEmpty(tag)) {
			tag = getDefaultTag(element);
		}
		Log.v(tag, getLogInfo(element) + msg);
	}

	public static void d(String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		String tag = getDefaultTag(element);
		Log.d(tag, getLogInfo(element) + msg);
	}

	public static void d(String tag, String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		tag = "dalmelia-" + tag;
		if (TextUtils.isEmpty(tag)) {
			tag = getDefaultTag(element);
		}
		Log.d(tag, getLogInfo(element) + msg);
	}

	public static void i(String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		String tag = getDefaultTag(element);
		Log.i(tag, getLogInfo(element) + msg);
	}

	public static void i(String tag, String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		tag = "dalmelia-" + tag;
		if (TextUtils.isEmpty(tag)) {
			tag = getDefaultTag(element);
		}
		Log.i(tag, getLogInfo(element) + msg);
	}

	public static void w(String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		String tag = getDefaultTag(element);
		Log.w(tag, getLogInfo(element) + msg);
	}

	public static void w(String tag, String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		tag = "dalmelia-" + tag;
		if (TextUtils.isEmpty(tag)) {
			tag = getDefaultTag(element);
		}
		Log.w(tag, getLogInfo(element) + msg);
	}

	public static void e(String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		String tag = getDefaultTag(element);
		Log.e(tag, getLogInfo(element) + msg);
	}

	/**
	 * 输出error日志，tag为空时使用默认tag
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		// Unlike the other tagged methods, a given tag is used here without the dalmelia- prefix.
		tag = TextUtils.isEmpty(tag) ? getDefaultTag(element) : tag;
		Log.e(tag, getLogInfo(element) + msg);

	}

	public static String getDefaultTag(StackTraceElement element) {
		// The tag is the file name up to its first dot, so DataProcess.java gives
		// dalmelia-DataProcess.
		String className = element.getFileName().split("\\.")[0];
		return "dalmelia-" + className;
	}

	public static String getLogInfo(StackTraceElement element) {

		String threadName = Thread.currentThread().getName();
		long threadId = Thread.currentThread().getId();

		String fileName = element.getFileName();
		String className = element.getClassName();
		String methodName = element.getMethodName();
		String lineNumber = "lineNumber =" + element.getLineNumber();

		StringBuilder builder = new StringBuilder();
		// Only the line number reaches the output, as "[ lineNumber =42 ] " before the message.
		builder.append("[ ").append(lineNumber).append(" ] ");
		return builder.toString();
	}
}
