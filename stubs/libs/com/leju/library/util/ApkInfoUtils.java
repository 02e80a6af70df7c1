/*
 * Stand-in for the in-house com.leju.library package-info helper: the app's own version.
 */
package com.leju.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkInfoUtils {

	/** versionName of the app, "" when unknown. */
	public static String getVersion(Context context) {
		PackageInfo info = info(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** versionCode of the app, 0 when unknown. */
	public static int getVersionCode(Context context) {
		PackageInfo info = info(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo info(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
