/*
 * Shows the single business passed in the "Business" intent extra as one marker on a Baidu map,
 * reusing the list map's layout with its back button, locate button and paging bar hidden.
 * onCreate reads the business and calls setMapViewMode, which prepares the map and starts a
 * location request; when the map finishes loading, setOverlay plots the marker. Tapping the marker
 * shows a popup with the business details, and tapping the popup closes the activity. Location
 * requests follow the list map's pattern, with the progress bar's visibility marking a pending
 * request.
 */
package com.mall.szhfree.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.leju.library.util.Logger;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.BaiduUtility;

import java.util.ArrayList;

public class BusinessMapAct extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	public View btn_back;
	private Business mBusiness;
	private ProgressBar progressBar1;

	private MapView mMapView = null;
	private MapController mMapController = null;
	private MKMapViewListener mMapListener = null;
	private ArrayList<GeoPoint> mPoints;

	private PopupOverlay pop = null;
	// 弹出泡泡图层，点击图标使用
	private View btn_location;
	// 手动定位
	private LocationData mLocationData = null;
	private MyLocationOverlay myLocationOverlay = null;
	private MyLocationListener mLocationListenner;
	private MyOverlay mOverlay = null;
	private LinearLayout layout1;

	private int offy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// setOverlay and onTap both read fields of this object, so the activity depends on the
		// extra being present.
		mBusiness = (Business) super.getIntent().getSerializableExtra("Business");
		BaiduUtility.getInstance(super.getApplicationContext()).initBaiDuMap();
		addView(R.layout.act_businesslistmap);
		setTitle("商铺位置");
		
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// These controls come from the shared layout but are hidden here; only the map and the
		// popup are used.
		btn_back.setVisibility(View.GONE);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);

		btn_location = findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);
		btn_location.setVisibility(View.GONE);
		
		layout1=(LinearLayout) super.findViewById(R.id.layout1);
		layout1.setVisibility(View.GONE);

		setMapViewMode();
	}

	public void getData() {
	}

	/**
	 * The map is looked up and zoomed to level 14 only once, and plotting waits for
	 * onMapLoadFinish.
	 */
	public void setMapViewMode() {
		if (mMapView == null) {
			mMapView = (MapView) findViewById(R.id.bmapView);
			mMapController = mMapView.getController();
			mMapController.enableClick(true);
			mMapController.setZoom(14);
		}
		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapLoadFinish() {
				setOverlay();
			}

			@Override
			public void onMapMoveFinish() {

			}

			@Override
			public void onMapAnimationFinish() {

			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {

			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {

			}
		};

		mMapView.regMapViewListener(
				BaiduUtility.getInstance(super.getApplicationContext()).mBMapManager,
				mMapListener);
		initLocation();
	}

	/**
	 * Runs its body once, guarded by mLocationData, and shows the progress bar until the first fix
	 * or error.
	 */
	public void initLocation() {
		if (mLocationData == null) {
			progressBar1.setVisibility(View.VISIBLE);
			mLocationData = new LocationData();
			myLocationOverlay = new MyLocationOverlay(mMapView);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mLocationListenner = new MyLocationListener();
			BaiduUtility.getInstance(getApplication()).requestLocation(
					mLocationListenner);
		}
	}

	/**
	 * Replaces any earlier marker with one for mBusiness. With a single point in mPoints,
	 * fitPoints works on just that location.
	 */
	private void setOverlay() {
		if (mOverlay == null) {
			Drawable mDrawable = this.getResources().getDrawable(
					R.drawable.icon_gcoding);
			offy = mDrawable.getMinimumHeight();
			mOverlay = new MyOverlay(this.getResources().getDrawable(
					R.drawable.icon_gcoding), mMapView);
			mMapView.getOverlays().add(mOverlay);
		} else {
			mOverlay.removeAll();
		}

		if (mPoints == null) {
			mPoints = new ArrayList<GeoPoint>();
		} else {
			mPoints.clear();
		}

		if (pop == null) {
			pop = new PopupOverlay(mMapView, new PopupClickListener() {

				@Override
				public void onClickedPopup(int arg0) {
					// Tapping the popup closes this screen and returns to whatever opened it.
					finish();
					if (pop != null) {
						pop.hidePop();
					}
				}
			});
		}

		// Degrees are scaled to integer microdegrees, for example lng 114.05 becomes 114050000.
		GeoPoint temp = new GeoPoint((int) (1E6 * mBusiness.lat),
				(int) (1E6 * mBusiness.lng));
		mPoints.add(temp);
		OverlayItem item = new OverlayItem(temp, mBusiness.store_name, "");
		mOverlay.addItem(item);

		mMapView.refresh();
		BaiduUtility.fitPoints(mPoints, mMapController);
	}

	@Override
	protected void onPause() {
		Logger.d("onPause");
		// Stops location updates and hides the progress bar, so onResume will issue a fresh
		// request.
		BaiduUtility.getInstance(mContext).unRegisterLocationListener(
				mLocationListenner);
		progressBar1.setVisibility(View.GONE);
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d("onResume");
		if (mMapView != null) {
			mMapView.onResume();
		}
		// Re-requests only when the listener exists and no request is pending.
		if (mLocationListenner != null
				&& progressBar1.getVisibility() != View.VISIBLE) {
			progressBar1.setVisibility(View.VISIBLE);
			BaiduUtility.getInstance(mContext).requestLocation(
					mLocationListenner);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Logger.d("onDestroy");
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_location:
			// Shows the progress bar and requests a fix. Unlike the list map, it does not pan to
			// the previous fix.
			if (progressBar1.getVisibility() != View.VISIBLE) {
				progressBar1.setVisibility(View.VISIBLE);
				BaiduUtility.getInstance(
						mContext).requestLocation(mLocationListenner);
			}
			break;
		default:
			break;
		}
	}

	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * The tap index is ignored because the overlay only ever holds the one item for mBusiness.
		 */
		@Override
		public boolean onTap(int index) {
			View businessoverlay = getLayoutInflater().inflate(
					R.layout.view_businessoverlay, null);

			TextView name = (TextView) businessoverlay
					.findViewById(R.id.store_name);
			name.setText(mBusiness.store_name);

			ImageView supply_card_1 = (ImageView) businessoverlay
					.findViewById(R.id.supply_card_1);
			ImageView supply_card_2 = (ImageView) businessoverlay
					.findViewById(R.id.supply_card_2);
			switch (mBusiness.supply_card) {
			case 1:
				supply_card_1.setVisibility(View.VISIBLE);
				break;
			case 2:
				supply_card_2.setVisibility(View.VISIBLE);
				break;
			case 3:
				supply_card_1.setVisibility(View.VISIBLE);
				supply_card_2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			RatingBar mRatingBar = (RatingBar) businessoverlay
					.findViewById(R.id.ratingBar1);
			mRatingBar.setRating(mBusiness.score);

			TextView capita = (TextView) businessoverlay
					.findViewById(R.id.capita);
			capita.setText(mBusiness.getCapita(mContext));

			TextView address = (TextView) businessoverlay
					.findViewById(R.id.address);
			address.setText(mBusiness.address);

			pop.showPopup(businessoverlay,
					new GeoPoint((int) (mBusiness.lat * 1E6),
							(int) (mBusiness.lng * 1E6)), offy);
			mMapController.animateTo(new GeoPoint((int) (mBusiness.lat * 1E6),
					(int) (mBusiness.lng * 1E6)));
			return true;
		}

		/**
		 * A tap elsewhere hides the popup. Returning false leaves the tap unconsumed.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}

	/**
	 * A fix updates mLocationData, pushes it to the my-location overlay and redraws. An error only
	 * hides the progress bar.
	 */
	public class MyLocationListener implements BaiduUtility.LocationListener {

		@Override
		public void onReceiveLocation2(double Latitude, double Longitude,
				String city, BDLocation location) {
		}

		@Override
		public void onReceiveLocation(double Latitude, double Longitude) {
			progressBar1.setVisibility(View.GONE);
			mLocationData.latitude = Latitude;
			mLocationData.longitude = Longitude;
			myLocationOverlay.setData(mLocationData);
			mMapView.refresh();
		}

		@Override
		public void onError(int code) {
			progressBar1.setVisibility(View.GONE);
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setOverlay();
		}
	};
}
