/*
 * Sends messages to the info log under one fixed tag; jLog returns a new instance each call.
 */
package cn.zenbelix.yy.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class MyLogger {
	private static final String TAG = "YY";

	public static MyLogger jLog() {
		return new MyLogger();
	}

	public static void XLog(String msg) {
		Log.i(TAG, msg);
	}
}
