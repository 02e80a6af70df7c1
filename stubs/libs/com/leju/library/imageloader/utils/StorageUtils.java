// Stand-in for the in-house image loader's storage utils: the cache folder, from Universal Image Loader.
package com.leju.library.imageloader.utils;

import java.io.File;

import android.content.Context;

public class StorageUtils {
	/** The app's cache folder (external when asked and possible); the image cache is in it. */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context, preferExternal);
	}
}
