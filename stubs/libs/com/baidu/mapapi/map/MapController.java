// Stand-in for the Baidu map SDK: moves and zooms its MapView. The moves are immediate.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void enableClick(boolean enabled) {
		mMapView.mClickEnabled = enabled;
	}

	public void setZoom(float zoom) {
		mMapView.mZoom = zoom;
		mMapView.refresh();
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
		mMapView.animationFinished();
	}

	/** Picks the closest zoom at which the given spans, in microdegrees, fit in the view. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (latSpanE6 / 1E6 * MapView.pixelsPerDegree(zoom) > mMapView.viewHeight()
				|| lngSpanE6 / 1E6 * MapView.pixelsPerDegree(zoom) > mMapView.viewWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
