// Stand-in for the Baidu location SDK: one location fix, in degrees, with its city and address.
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;
	private final String mCityCode;
	private final String mStreet;

	BDLocation(double latitude, double longitude, String city, String cityCode, String street) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mCityCode = cityCode;
		mStreet = street;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	/** The whole address: the city followed by the street. */
	public String getAddrStr() {
		return mCity + mStreet;
	}

	public String getStreet() {
		return mStreet;
	}

	/** The street string carries any house number, so this part is empty. */
	public String getStreetNumber() {
		return "";
	}

	@Override
	public String toString() {
		return "BDLocation[" + mLatitude + "," + mLongitude + " " + mCity + " (" + mCityCode + ") " + mStreet + "]";
	}
}
