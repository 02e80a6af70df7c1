/*
 * Shows one page of businesses from a shared paging object as markers on a Baidu map, with page
 * up/down, a locate button and a detail popup. onCreate wires the buttons and calls
 * setMapViewMode, which prepares the map and starts a location request; when the map finishes
 * loading, setOverlay plots the current page. The page buttons and the ACTION broadcast re-run
 * setOverlay. Tapping a marker fills the popup from mPlottedList at the tapped index, and tapping
 * the popup opens BusinessDetailAct. The progress bar's visibility doubles as the flag that a
 * location request is pending.
 */
package com.mall.szhfree.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.mall.szhfree.util.AppConstant;
import com.mall.szhfree.util.BaiduUtility;
import com.mall.szhfree.util.PagingUtlity;

import java.util.ArrayList;

public class BusinessListMapAct extends BaseActivity implements
		View.OnClickListener {
	// 收到此广播时刷新地图标注
	public static final String ACTION = "com.mall.szhfree.update";

	private Context mContext;
	public View btn_back;
	public View page_up, page_down;
	public TextView pageText;
	/**
	 * One-based page number, shared by setOverlay, the page buttons and the range label.
	 */
	private int currentPage = 1;
	private final int DisplaySize = 10;

	private PagingUtlity<Business> mTransPagingUtlity;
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
	/**
	 * Index of the last tapped marker; the popup click listener reads it to choose which business
	 * to open.
	 */
	private int currentItem = 0;
	/**
	 * Businesses in the same order as the overlay's items, because both are appended together in
	 * setOverlay, so a marker index is also an index into this list.
	 */
	private ArrayList<Business> mPlottedList = new ArrayList<Business>();

	/**
	 * Height of the marker drawable, passed to showPopup as the vertical offset so the popup sits
	 * above the pin.
	 */
	private int offy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Pages read here and the loading triggered by page_down both go through the object held
		// in AppConstant.
		mTransPagingUtlity = AppConstant.mGlobalPagingUtlity;
		// Runs before setContentView so the map engine exists when the layout's MapView is
		// inflated.
		BaiduUtility.getInstance(super.getApplicationContext())
				.initBaiDuMap();
		setContentView(R.layout.act_businesslistmap);
		
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		page_up = findViewById(R.id.page_up);
		page_up.setOnClickListener(this);
		page_down = findViewById(R.id.page_down);
		page_down.setOnClickListener(this);
		pageText = (TextView) findViewById(R.id.page);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);

		btn_location = findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);

		setMapViewMode();
	}

	public void getData() {
	}

	/**
	 * The map is looked up and zoomed to level 14 only on the first call. The listener's
	 * onMapLoadFinish gives the first plot, so markers appear only once the map has loaded.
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
	 * Guarded by mLocationData so the overlay, listener and first request are made once. The
	 * progress bar is shown until MyLocationListener reports a fix or an error.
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
	 * Rebuilds the markers for currentPage: it resets or creates the overlay, point list, plotted
	 * list and popup, then adds each business on the page that has coordinates. Example: a page of
	 * 10 where 3 have lat 0 yields 7 markers at indices 0 to 6.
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
			// A popup left open would point at an index from the previous page, so it is hidden
			// along with the old markers.
			mOverlay.removeAll();
			if (pop != null) {
				pop.hidePop();
			}
		}
		// Cleared so that indices restart at 0 in step with the new overlay items.
		mPlottedList.clear();

		if (mPoints == null) {
			mPoints = new ArrayList<GeoPoint>();
		} else {
			mPoints.clear();
		}

		// Made once and reused on every replot; its listener depends on currentItem and
		// mPlottedList being in step.
		if (pop == null) {
			pop = new PopupOverlay(mMapView, new PopupClickListener() {

				@Override
				public void onClickedPopup(int arg0) {
					Intent mIntent = new Intent(mContext,
							BusinessDetailAct.class);
					// currentItem holds the index recorded by the last marker tap, looked up in
					// the markers currently plotted.
					mIntent.putExtra(
							"id",
							mPlottedList.get(currentItem).store_id);
					startActivity(mIntent);
					if (pop != null) {
						pop.hidePop();
					}
				}
			});
		}

		// With an empty paging object nothing is plotted and the page label keeps its previous
		// text.
		if (mTransPagingUtlity.getCount() > 0) {
			ArrayList<Business> mBusinessList = mTransPagingUtlity.getPageList(
					currentPage, DisplaySize);
			for (Business mBusiness : mBusinessList) {
				// A business is plotted only when both lat and lng are nonzero, so entries with no
				// position never get a marker or an index.
				if (mBusiness.lat != 0 && mBusiness.lng != 0) {
					// Degrees are scaled to integer microdegrees, for example lat 22.54 becomes
					// 22540000.
					GeoPoint temp = new GeoPoint(
							(int) (1E6 * mBusiness.lat),
							(int) (1E6 * mBusiness.lng));
					mPoints.add(temp);
					mPlottedList.add(mBusiness);
					OverlayItem item = new OverlayItem(temp, mBusiness.store_name,
							"");
					mOverlay.addItem(item);
				}
			}
			// The label gets the nominal row range, such as 21 and 30 for page 3, even when fewer
			// markers were plotted.
			pageText.setText(String.format(getString(R.string.hint_map_paging),
					(currentPage - 1) * DisplaySize + 1, currentPage * DisplaySize));
			mMapView.refresh();
			BaiduUtility.fitPoints(mPoints, mMapController);
		}
	}

	@Override
	protected void onPause() {
		Logger.d("onPause");
		// Stops location updates and hides the progress bar, so onResume sees no pending request
		// and asks again. The receiver registered in onResume is unregistered here to keep the two
		// calls paired.
		BaiduUtility.getInstance(mContext).unRegisterLocationListener(
				mLocationListenner);
		progressBar1.setVisibility(View.GONE);
		unregisterReceiver(mReceiver);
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
		// A request is made only once initLocation has created the listener and none is already
		// pending.
		if (mLocationListenner != null
				&& progressBar1.getVisibility() != View.VISIBLE) {
			progressBar1.setVisibility(View.VISIBLE);
			BaiduUtility.getInstance(mContext).requestLocation(
					mLocationListenner);
		}

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION);
		registerReceiver(mReceiver, mIntentFilter);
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
		case R.id.page_up:
			// Page 1 is the lower bound, so the page number never drops below 1.
			if (currentPage == 1) {
				showToast(getString(R.string.hint_page_first));
				return;
			}
			currentPage--;
			setOverlay();
			break;
		case R.id.page_down:
			// The page is advanced first; if it turns out empty, the change is rolled back. When
			// the count is at most currentPage × 10, doMoreManual is called. Example: count 20 and
			// moving to page 2 gives 20 ≤ 20, so it is called.
			currentPage++;
			ArrayList<Business> mBusinessList = mTransPagingUtlity.getPageList(
					currentPage, DisplaySize);
			if (mBusinessList.isEmpty()) {
				currentPage--;
				showToast("已经是最后一页啦~");
				return;
			}
			if (mTransPagingUtlity.getCount() <= currentPage * DisplaySize) {
				mTransPagingUtlity.doMoreManual();
			}
			setOverlay();
			break;
		case R.id.btn_location:
			// Does nothing while a request is pending. It centres the map on the fix already
			// stored in mLocationData, since the new fix arrives later through MyLocationListener.
			if (progressBar1.getVisibility() != View.VISIBLE) {
				BaiduUtility.getInstance(
						mContext).requestLocation(mLocationListenner);
				if (mLocationData != null) {
					int lat = (int) (mLocationData.latitude * 1E6);
					int lon = (int) (mLocationData.longitude * 1E6);
					mMapController.animateTo(new GeoPoint(lat, lon));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Marker layer for the current page; an item's tap index maps straight into mPlottedList.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			View businessoverlay = getLayoutInflater().inflate(
					R.layout.view_businessoverlay, null);
			currentItem = index;
			Business mBusiness = mPlottedList.get(index);

			TextView name = (TextView) businessoverlay
					.findViewById(R.id.store_name);
			name.setText(mBusiness.store_name);

			ImageView supply_card_1 = (ImageView) businessoverlay
					.findViewById(R.id.supply_card_1);
			ImageView supply_card_2 = (ImageView) businessoverlay
					.findViewById(R.id.supply_card_2);
			// A value of 1 or 2 shows one card icon and 3 shows both; any other value leaves the
			// icons as the layout inflates them.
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

			// The popup is anchored at the business's point and raised by offy, and then the map
			// pans to that point.
			pop.showPopup(businessoverlay,
					new GeoPoint((int) (mBusiness.lat * 1E6),
							(int) (mBusiness.lng * 1E6)), offy);
			mMapController.animateTo(new GeoPoint((int) (mBusiness.lat * 1E6),
					(int) (mBusiness.lng * 1E6)));
			return true;
		}

		/**
		 * A tap elsewhere on the map hides the popup. Returning false leaves the tap unconsumed.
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
	 * Receives results of requestLocation. A fix updates mLocationData, pushes it to the
	 * my-location overlay and redraws. An error only clears the pending flag by hiding the
	 * progress bar.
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

	/**
	 * On an ACTION broadcast, re-plots the current page, for example after the paging object gains
	 * rows.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setOverlay();
		}
	};
}
