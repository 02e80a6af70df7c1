// Stand-in for the Baidu map SDK: shows a bubble view on the map above a point. A tap on the
// bubble goes to the PopupClickListener with index 0.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

	private final MapView mMapView;
	private final PopupClickListener mListener;
	private View mShown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	/** Shows content with its bottom yOffset pixels above point. */
	public void showPopup(View content, GeoPoint point, int yOffset) {
		hidePop();
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickedPopup(0);
			}
		});
		mShown = content;
		mMapView.showPopup(content, point, yOffset);
	}

	public void hidePop() {
		if (mShown != null) {
			mMapView.removePopup(mShown);
			mShown = null;
		}
	}
}
