/*
 * Stand-in for the in-house com.leju.library logger: writes to android.util.Log.
 */
package com.leju.library.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "Logger";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
