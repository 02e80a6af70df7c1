/*
 * Stand-in for the in-house com.leju.library file helper.
 */
package com.leju.library.util;

import android.os.Environment;

public class FileUtils {

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
