/*
 * Keeps a per-application singleton that stores the switch under the key imageswitch and applies
 * it to the global image loader. setEnble commits the value and at once re-runs CheckState, which
 * denies network downloads only when the switch is on and a connected non-Wi-Fi network is active.
 */
package com.mall.szhfree.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * "移动网络下不下载图片"的开关。开关保存在 SharedPreferences 中；打开且当前用的是移动网络时，
 * 图片加载器只用已缓存的图片，不再从网络下载。网络变化时由 ConnectionChangeReciver 调 CheckState。
 */
public class ImageDownloadSwitch {

	private static ImageDownloadSwitch instance;

	private final Context mContext;

	private ImageDownloadSwitch(Context context) {
		mContext = context;
	}

	/** 每个应用一个实例（应用重新创建时跟着换） */
	public static synchronized ImageDownloadSwitch getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.mContext != app) {
			instance = new ImageDownloadSwitch(app);
		}
		return instance;
	}

	/** 开关是否打开，默认关（都下载图片） */
	public boolean getEnble() {
		return preferences().getBoolean("imageswitch", false);
	}

	public void setEnble(boolean enable) {
		preferences().edit().putBoolean("imageswitch", enable).commit();
		CheckState();
	}

	/** 按开关和当前网络决定图片加载器是否可以从网络下载 */
	public void CheckState() {
		ImageLoader loader = ImageLoader.getInstance();
		// Before the loader is initialised nothing is applied; a later CheckState call has to do
		// it.
		if (loader.isInited()) {
			loader.denyNetworkDownloads(getEnble() && isMobileNetwork());
		}
	}

	private boolean isMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Any connected type other than Wi-Fi counts as mobile, and no active network means
		// downloads are not denied.
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	private SharedPreferences preferences() {
		return mContext.getSharedPreferences("leju", Context.MODE_PRIVATE);
	}
}
