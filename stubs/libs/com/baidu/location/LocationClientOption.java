// Stand-in for the Baidu location SDK: the options a LocationClient is given. They are kept as
// set; the stand-in client reports the same fix whatever they say.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mLocationMode;
	String mCoorType;
	boolean mOpenGps;
	boolean mIgnoreCacheException;
	boolean mIgnoreKillProcess;
	int mScanSpan;
	boolean mIsNeedAddress;
	boolean mNeedDeviceDirect;

	public LocationClientOption() {
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		mIgnoreCacheException = ignore;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		mIgnoreKillProcess = ignore;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
		mIsNeedAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
		mNeedDeviceDirect = need;
	}
}
