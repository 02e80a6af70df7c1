// Stand-in for the Baidu map SDK: marks the position last set with setData as a dot.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
		mPaint.setColor(Color.BLUE);
	}

	/** There is no compass: the call is taken and does nothing. */
	public boolean enableCompass() {
		return true;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mData == null) {
			return;
		}
		GeoPoint p = new GeoPoint((int) (mData.latitude * 1E6), (int) (mData.longitude * 1E6));
		canvas.drawCircle(mapView.toX(p), mapView.toY(p), 8, mPaint);
	}
}
