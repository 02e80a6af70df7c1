/*
 * Shows one store's location on a Baidu map. onCreate reads the Business from the intent,
 * initializes the map engine, inflates the MapView layout, sets zoom 14 and registers a listener.
 * When the map finishes loading, setOverlay places a marker at the store and fits the view to it.
 * Resume, pause and destroy are passed on to the MapView.
 */
package com.mall.szhfree.refactor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.BaiduUtility;

import java.util.ArrayList;

/**
 * 商家位置Activity:显示
 * 
 */
public class TYHDisplayStoreLocationActivity extends BaseActivity {

	private MapView mMapView;
	private MapController mMapController;
	private MKMapViewListener mMapListener;
	private PopupOverlay pop;

	private MyOverlay mOverlay;

	private ArrayList<GeoPoint> mPoints;
	private Business mTransBusinessEntity;

	private int offy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must put a Business under "Business", because setOverlay reads its lat, lng and
		// store_name.
		mTransBusinessEntity = (Business) super.getIntent().getSerializableExtra("Business");
		// init map engine
		BaiduUtility.getInstance(getApplicationContext()).initBaiDuMap();
		super.addView(R.layout.act_displaystorelocation);
		setTitle("商铺位置");
		mMapView = (MapView) super.findViewById(R.id.actdisplaystorelocation_mv_bmapView);
		setMapViewMode();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	public void setMapViewMode() {
		if (mMapView != null) {
			mMapController = mMapView.getController();
			mMapController.enableClick(true);
			mMapController.setZoom(14);

		}
		// Only onMapLoadFinish does any work: it builds the overlay once the map is ready.
		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onMapLoadFinish() {
				setOverlay();
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {
			}

			@Override
			public void onClickMapPoi(MapPoi poi) {
			}
		};
		mMapView.regMapViewListener(BaiduUtility.getInstance(getApplicationContext()).mBMapManager, mMapListener);

	}

	private void setOverlay() {
		// The first call creates the marker overlay and adds it to the map. Later calls reuse it
		// and remove the old markers, so repeated map loads never stack duplicates.
		if (mOverlay == null) {
			Drawable mDrawable = getResources().getDrawable(R.drawable.icon_gcoding);
			offy = mDrawable.getMinimumHeight();
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
			mMapView.getOverlays().add(mOverlay);
		} else
			mOverlay.removeAll();
		if (mPoints == null)
			mPoints = new ArrayList<GeoPoint>();
		else
			mPoints.clear();

		if (pop == null)
			pop = new PopupOverlay(mMapView, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
					if (pop != null) {
						pop.hidePop();
					}
				}
			});
		// One marker goes at the store's coordinates. mPoints holds the same point, so fitPoints
		// frames it.
		GeoPoint temp = new GeoPoint((int) (mTransBusinessEntity.lat * 1E6), (int) (mTransBusinessEntity.lng * 1E6));
		mPoints.add(temp);
		OverlayItem item = new OverlayItem(temp, mTransBusinessEntity.store_name, "");
		mOverlay.addItem(item);
		// Redraws so the new marker appears, then fitPoints adjusts the view around it.
		mMapView.refresh();
		BaiduUtility.fitPoints(mPoints, mMapController);
	}

	/**
	 * Marker layer for the store. A tap on the marker is consumed and does nothing. A tap
	 * elsewhere hides the popup and returns false, leaving that tap unconsumed.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

	}
}
