// Stand-in for the Baidu map SDK: what a MapView keeps in its overlay list. The map draws each
// overlay over a blank background and offers it the taps, topmost first.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	/** Returns true when this overlay took the tap at (x, y), which lies at the point at. */
	boolean tap(GeoPoint at, float x, float y, MapView mapView) {
		return false;
	}
}
