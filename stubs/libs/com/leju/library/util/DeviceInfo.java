/*
 * Stand-in for the in-house com.leju.library device helper. Apps may not read the IMEI
 * any more, so this gives a stable id of the device instead.
 */
package com.leju.library.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceInfo {

	/**
	 * The device's ANDROID_ID, or fifteen zeros (what a device without a modem reports) when there is none.
	 */
	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(id) ? "000000000000000" : id;
	}
}
