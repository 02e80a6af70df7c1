// Stand-in for the Baidu map SDK: an overlay of markers. It keeps its items, draws the marker
// for each and hands a tap to onTap(int) when it hits a marker, else to onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay extends Overlay {

	/** The smallest marker size, in pixels, that still takes a tap. */
	private static final int MIN_TAP_SIZE = 40;

	private final Drawable mMarker;
	private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mMarker = defaultMarker;
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}

	/** A tap on the marker of item index. */
	protected boolean onTap(int index) {
		return false;
	}

	/** A tap at point that hit no marker of this overlay. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mMarker == null) {
			return;
		}
		for (OverlayItem item : mItems) {
			mMarker.setBounds(markerBounds(item, mapView, 0));
			mMarker.draw(canvas);
		}
	}

	@Override
	boolean tap(GeoPoint at, float x, float y, MapView mapView) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (markerBounds(mItems.get(i), mapView, MIN_TAP_SIZE).contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return onTap(at, mapView);
	}

	/** The marker stands on its point: centred across it, its bottom edge on it. */
	private Rect markerBounds(OverlayItem item, MapView mapView, int minSize) {
		int w = Math.max(mMarker == null ? 0 : mMarker.getIntrinsicWidth(), minSize);
		int h = Math.max(mMarker == null ? 0 : mMarker.getIntrinsicHeight(), minSize);
		int x = Math.round(mapView.toX(item.mPoint));
		int y = Math.round(mapView.toY(item.mPoint));
		return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
	}
}
