/*
 * Wraps the location and map SDK behind a per-application singleton. Callers queue a one-shot
 * listener with requestLocation, which builds the LocationClient on first use and then either
 * starts it or asks the running client for another fix. The shared BDLocationListener drains the
 * queue, keeps the fix in sLastLocation and hands each waiting listener the coordinates plus a
 * city code looked up in the app's city list. Stop is deferred while listeners still wait, and the
 * static helpers compare the located city with the chosen one and frame map points.
 */
package com.mall.szhfree.util;

import java.util.ArrayList;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.bean.City;

/**
 * 百度定位与地图的封装。
 * requestLocation 为每个监听者要一次定位：下一次定位结果同时交给它的 onReceiveLocation 和 onReceiveLocation2，
 * 之后它就不再收到结果；定位失败时交给 onError。
 */
public class BaiduUtility {

	public interface LocationListener {
		void onReceiveLocation(double Latitude, double Longitude);

		/** city 是所在城市在城市列表中的代码（找不到时为定位给出的城市名） */
		void onReceiveLocation2(double Latitude, double Longitude, String city, BDLocation location);

		void onError(int code);
	}

	/** 定位没有结果时给 onError 的代码 */
	public static final int ERROR_NO_LOCATION = 62;

	private static final String TAG = "BaiduUtility";
	private static BaiduUtility instance;
	/** 最近一次定位，AppContext.staticloc 还没有时用它判断 IsMyTown */
	private static BDLocation sLastLocation;

	public BMapManager mBMapManager;

	private final Context mContext;
	private LocationClient mLocationClient;
	/** 等待下一次定位结果的监听者 */
	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();
	/** Stop 时还有监听者在等结果，下一次定位结果到来时再停 */
	private boolean mStopPending;

	/**
	 * Snapshots and clears the queue under the lock, then calls out without it. A listener that
	 * calls requestLocation from its own callback is therefore queued for the next fix instead of
	 * changing the list being iterated.
	 */
	private final BDLocationListener mBDLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			ArrayList<LocationListener> waiting;
			synchronized (mListeners) {
				waiting = new ArrayList<LocationListener>(mListeners);
				mListeners.clear();
				// A Stop that came while listeners were waiting takes effect here, once their
				// result has been taken.
				if (mStopPending && mLocationClient != null) {
					mStopPending = false;
					mLocationClient.stop();
				}
			}
			// A null fix still empties the queue, so each waiting listener gets one answer, here
			// through onError.
			if (location == null) {
				for (LocationListener l : waiting) {
					l.onError(ERROR_NO_LOCATION);
				}
				return;
			}
			sLastLocation = location;
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Looked up once per fix and shared by every listener in the snapshot.
			String city = cityCodeOf(location);
			for (LocationListener l : waiting) {
				l.onReceiveLocation(lat, lng);
				l.onReceiveLocation2(lat, lng, city, location);
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	public BaiduUtility(Context context) {
		mContext = appContext(context);
	}

	/** 每个应用一个实例（应用重新创建时跟着换） */
	public static synchronized BaiduUtility getInstance(Context context) {
		// Reference comparison: a different application context object replaces the instance, and
		// the replacement starts with no map manager and no location client.
		if (instance == null || instance.mContext != appContext(context)) {
			instance = new BaiduUtility(context);
		}
		return instance;
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 地图引擎初始化，须在加载 MapView 之前调用 */
	public void initBaiDuMap() {
		// The manager is created and initialised only once, but start runs on every call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(mContext);
			mBMapManager.init(new MKGeneralListener() {
				@Override
				public void onGetNetworkState(int error) {
					Log.w(TAG, "map network error " + error);
				}

				@Override
				public void onGetPermissionState(int error) {
					Log.w(TAG, "map permission error " + error);
				}
			});
		}
		mBMapManager.start();
	}

	/** 要一次定位，结果在主线程回调 */
	public void requestLocation(LocationListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (mListeners) {
			// A new request cancels a pending Stop, so the client keeps running to deliver it.
			mStopPending = false;
			// Duplicates are ignored, so a listener that asks twice before the fix still gets one
			// result.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
		if (mLocationClient == null) {
			// Options are set only when the client is built: high accuracy with GPS, bd09ll
			// coordinates and address data.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setOpenGps(true);
			option.setIsNeedAddress(true);
			mLocationClient = new LocationClient(mContext, option);
			mLocationClient.registerLocationListener(mBDLocationListener);
		}
		// A running client is asked for another fix; otherwise it is started.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	/** 不再等待定位结果 */
	public void unRegisterLocationListener(LocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/** 停止定位；还有监听者在等结果时继续，等结果交出后再停 */
	public void Stop() {
		synchronized (mListeners) {
			// With nobody waiting the client stops now; otherwise mStopPending makes the next
			// delivered fix stop it.
			if (mLocationClient != null && mListeners.isEmpty()) {
				mLocationClient.stop();
			} else if (mLocationClient != null) {
				mStopPending = true;
			}
		}
	}

	/** 定位所在城市是否就是当前选择的城市 */
	public static boolean IsMyTown() {
		// Prefers the app-wide location and falls back to the last fix seen here; any missing
		// piece answers false.
		BDLocation location = AppContext.staticloc != null ? AppContext.staticloc : sLastLocation;
		City current = AppContext.mCurrCity;
		if (location == null || current == null || location.getCity() == null
				|| current.name == null || current.name.length() == 0) {
			return false;
		}
		// Prefix match, so a located name that carries a suffix still matches the bare city name.
		return location.getCity().startsWith(current.name);
	}

	/** 地图中心移到这些点的中间，并缩放到刚好都能看到 */
	public static void fitPoints(ArrayList<GeoPoint> points, MapController controller) {
		if (points == null || points.isEmpty() || controller == null) {
			return;
		}
		// Bounding box in microdegrees: latitudes 22500000 and 22600000 give a centre of 22550000
		// and a zoomToSpan latitude span of 100000 * 1.2 = 120000.
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLng = Math.min(minLng, p.getLongitudeE6());
			maxLng = Math.max(maxLng, p.getLongitudeE6());
		}
		controller.setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
		// A single point or identical points have no span, so a fixed zoom of 16 is used instead.
		if (points.size() == 1 || (maxLat == minLat && maxLng == minLng)) {
			controller.setZoom(16);
		} else {
			// 留出一些边，标注不贴着地图边缘
			controller.zoomToSpan((int) ((maxLat - minLat) * 1.2), (int) ((maxLng - minLng) * 1.2));
		}
	}

	/** 定位城市在城市列表中的代码，如"深圳市"对应"深圳"的代码 */
	private static String cityCodeOf(BDLocation location) {
		String name = location.getCity();
		AppContext app = AppContext.getInstance();
		// Without a city name or a loaded city list, the raw name is returned, which may be null.
		if (name != null && app != null && app.mSiteListEntity != null) {
			for (City c : app.mSiteListEntity.getmCityList()) {
				// The first city in list order whose name is a prefix wins; empty names are
				// skipped because they would prefix-match every name.
				if (c.name != null && c.name.length() > 0 && name.startsWith(c.name)) {
					return c.code;
				}
			}
		}
		return name;
	}
}
