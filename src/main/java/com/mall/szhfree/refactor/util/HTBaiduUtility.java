/*
 * Wraps BaiduUtility for location. requestLocation passes each of the three callbacks to the
 * caller's listener and, on the detailed one, remembers a non-null BDLocation. getLatitude and
 * getLongitude answer from AppContext.staticloc first, then the remembered location, then the
 * current city's stored coordinates, and otherwise 0. One shared instance is kept and replaced
 * when BaiduUtility.getInstance returns a different object, which drops the remembered location.
 */
package com.mall.szhfree.refactor.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.util.BaiduUtility;

/**
 * ClassName: HTBaiduUtility<br/>
 * Description: 定位工具，交给 BaiduUtility 定位，并记住最近一次的经纬度<br/>
 */
public class HTBaiduUtility {

	public interface LocationListener {
		void onReceiveLocation(double Latitude, double Longitude);

		void onReceiveLocation2(double Latitude, double Longitude, String city, BDLocation location);

		void onError(int code);
	}

	private static HTBaiduUtility instance;

	private final BaiduUtility mUtility;
	private BDLocation mLastLocation;

	private HTBaiduUtility(BaiduUtility utility) {
		mUtility = utility;
	}

	/** 跟着 BaiduUtility 的实例走 */
	public static synchronized HTBaiduUtility getInstance(Context context) {
		BaiduUtility utility = BaiduUtility.getInstance(context);
		if (instance == null || instance.mUtility != utility) {
			instance = new HTBaiduUtility(utility);
		}
		return instance;
	}

	public void initBaiDuMap() {
		mUtility.initBaiDuMap();
	}

	/** 要一次定位，两个成功回调都会收到 */
	public void requestLocation(final LocationListener listener) {
		mUtility.requestLocation(new BaiduUtility.LocationListener() {
			@Override
			public void onReceiveLocation(double Latitude, double Longitude) {
				listener.onReceiveLocation(Latitude, Longitude);
			}

			@Override
			public void onReceiveLocation2(double Latitude, double Longitude, String city, BDLocation location) {
				if (location != null) {
					// Stored before forwarding, so a getLatitude call inside the listener already
					// sees it, unless AppContext.staticloc is set, which takes priority.
					mLastLocation = location;
				}
				listener.onReceiveLocation2(Latitude, Longitude, city, location);
			}

			@Override
			public void onError(int code) {
				listener.onError(code);
			}
		});
	}

	public void Stop() {
		mUtility.Stop();
	}

	/** 最近一次定位的纬度；还没有定位时用当前城市的，都没有时为 0 */
	public double getLatitude() {
		BDLocation loc = lastLocation();
		if (loc != null) {
			return loc.getLatitude();
		}
		City city = AppContext.mCurrCity;
		// The city's coordinates are stored as strings; for example "22.54" gives 22.54.
		return city == null ? 0 : parse(city.lat);
	}

	/** 最近一次定位的经度；还没有定位时用当前城市的，都没有时为 0 */
	public double getLongitude() {
		BDLocation loc = lastLocation();
		if (loc != null) {
			return loc.getLongitude();
		}
		City city = AppContext.mCurrCity;
		return city == null ? 0 : parse(city.lon);
	}

	private BDLocation lastLocation() {
		// A location in AppContext.staticloc always wins over the one remembered here.
		return AppContext.staticloc != null ? AppContext.staticloc : mLastLocation;
	}

	private static double parse(String s) {
		try {
			// A null or non-numeric string gives 0.
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
