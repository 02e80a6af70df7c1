// Stand-in for the Baidu location SDK: there is no positioning here. The client reports, on the
// main thread, the fix set by the system properties tyh.lat and tyh.lng (degrees; default a
// point in Shenzhen near the stub server's stores), with the city from tyh.city, the city code
// from tyh.citycode and the street from tyh.addr. It reports once when started and once for
// each requestLocation while started; stop drops a report not yet delivered.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
		this(context, new LocationClientOption());
	}

	public LocationClient(Context context, LocationClientOption option) {
		mOption = option;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			report();
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("tyh.lat", "22.5431")),
						Double.parseDouble(System.getProperty("tyh.lng", "114.0579")),
						System.getProperty("tyh.city", "深圳市"),
						System.getProperty("tyh.citycode", "340"),
						System.getProperty("tyh.addr", "深南大道"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
