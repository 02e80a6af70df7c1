/*
 * Shows one shop's position, taken from the Business passed in the intent under "GoodsEntity", on
 * a Baidu map together with the user's own location. onCreate starts the map SDK, inflates the
 * layout and hides the unused controls, then setMapViewMode gets the map, registers a listener
 * whose load callback calls setOverlay, and starts a location request. setOverlay places a single
 * marker at the shop and fits the view to it. Tapping the marker opens a details popup, and
 * tapping that popup closes the screen. The progress bar's visibility acts as the "location
 * request in flight" flag, which the location listener, onClick, onPause and onResume all read or
 * clear.
 */
package com.mall.szhfree.goods;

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

/**
 * 商品位置
 *
 */
public class GoodsMapAct extends BaseActivity implements View.OnClickListener{

	private MapView mMapView = null;
	private MapController mMapController = null;
	private MKMapViewListener mMapListener = null;
	/**
	 * Created in setOverlay before the marker is added, so MyOverlay's marker tap can use it
	 * without a null check.
	 */
	private PopupOverlay pop = null;

	private View btn_location;
	public View btn_back;//返回

	private LocationData mLocationData = null;
	private MyLocationListener mLocationListenner;
	private MyLocationOverlay myLocationOverlay = null;
	
	private LinearLayout layout1;
	private ProgressBar progressBar1;

	private ArrayList<GeoPoint> mPoints;

	/**
	 * Set in onPause when a location request was still running, and consumed in onResume to issue
	 * it again.
	 */
	private boolean mLocationPending;

	private MyOverlay mOverlay = null;
	/**
	 * Pixel height of the marker drawable, used to lift the popup above the marker's anchor point.
	 */
	private int offy;//overlay的offy像素

	private Business mTransGoods;

	private Context mContext;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        
        mTransGoods = (Business) super.getIntent().getSerializableExtra("GoodsEntity");

         	
		// Runs before addView so the shared map manager is set up before the layout holding the
		// MapView is inflated.
		BaiduUtility.getInstance(getApplicationContext()).initBaiDuMap();
		
		addView(R.layout.act_businesslistmap);
		setTitle("商铺位置");
		/**
		 * 返回
		 */
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// The back button, locate button and list layout stay hidden here, though their click
		// listeners are still attached.
		btn_back.setVisibility(View.GONE);
		
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);
		
		btn_location = findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);
		btn_location.setVisibility(View.GONE);

		layout1 = (LinearLayout) super.findViewById(R.id.layout1);
		layout1.setVisibility(View.GONE);
		
		// Runs after the views are found because initLocation shows progressBar1.
		setMapViewMode();
	}
	
	public void getData() {}
	
	/***********************************************地图展示****************************************/
	
	public void setMapViewMode(){
		// The null guard lets repeat calls reuse the same map and controller. Zoom 14 is only the
		// starting level until fitPoints adjusts it.
		if(mMapView == null){
			mMapView = (MapView) findViewById(R.id.bmapView);
			mMapController = mMapView.getController();
			mMapController.enableClick(true);
	        mMapController.setZoom(14);
		}
		
		// Only the load callback does anything: the marker is placed once the map has finished
		// loading.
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
		mMapView.regMapViewListener(BaiduUtility.getInstance(getApplicationContext()).mBMapManager, mMapListener);
		
		initLocation();
	}
	
    public void initLocation(){
		// The null check makes this a one-time setup. The progress bar shown here is hidden again
		// by the listener on a result or an error.
		if(mLocationData == null){
			progressBar1.setVisibility(View.VISIBLE);
			
			mLocationData = new LocationData();
            myLocationOverlay =  new MyLocationOverlay(mMapView);
            mMapView.getOverlays().add(myLocationOverlay);
            myLocationOverlay.enableCompass();
            
            mLocationListenner = new MyLocationListener();
			BaiduUtility.getInstance(getApplication()).requestLocation(mLocationListenner);
		}
	}
	
	/**
	 * Rebuilds the marker from scratch by reusing the overlay and point list but emptying them, so
	 * repeated calls (map load, broadcast) leave exactly one marker.
	 */
	private void setOverlay(){
		/**
		 * 标注
		 */
		if (mOverlay == null) {
			Drawable mDrawable = getResources().getDrawable(R.drawable.icon_gcoding);
			offy = mDrawable.getMinimumHeight();
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding),mMapView);
			mMapView.getOverlays().add(mOverlay);
		} else {
			mOverlay.removeAll();
		}
		
		if (mPoints == null) {
			mPoints = new ArrayList<GeoPoint>();
		} else {
			mPoints.clear();
		}
		
		if(pop == null){
	      	// Clicking the popup closes the screen.
	      	pop = new PopupOverlay(mMapView,new PopupClickListener(){
				@Override
				public void onClickedPopup(int index) {
					finish();
					if(pop != null) {pop.hidePop();}
				}
	       });
		}
		
		// Coordinates are stored as integer micro-degrees: for example, latitude 39.915 becomes
		// 39915000, and the cast truncates any remaining fraction.
		GeoPoint temp = new GeoPoint((int) (mTransGoods.lat * 1E6),(int) (mTransGoods.lng * 1E6));
		mPoints.add(temp);
		OverlayItem item = new OverlayItem(temp, mTransGoods.store_name, "");
		mOverlay.addItem(item);
		
		mMapView.refresh();
		//设置远近及中心点
		BaiduUtility.fitPoints(mPoints,mMapController);
	}
	
	@Override
	protected void onPause() { 
		Logger.d("onPause");
		BaiduUtility.getInstance(mContext).unRegisterLocationListener(mLocationListenner);
		// Records whether a request was still running before hiding the bar, because the listener
		// was just unregistered and the result would never arrive.
		mLocationPending = progressBar1.getVisibility() == View.VISIBLE;
		progressBar1.setVisibility(View.GONE);
		
		if(mMapView != null){
			mMapView.onPause();
		}
		super.onPause();
	}
	
    @Override
    protected void onResume() {
    	Logger.d("onResume");
    	if(mMapView != null){
    		mMapView.onResume();
		}
    	// The listener check covers a resume before initLocation ever created it.
    	if(mLocationPending && mLocationListenner != null){
    		mLocationPending = false;
    		progressBar1.setVisibility(View.VISIBLE);
    		BaiduUtility.getInstance(mContext).requestLocation(mLocationListenner);
    	}
    	
    	super.onResume();
    }
    
    
    @Override
    protected void onDestroy(){
    	Logger.d("onDestroy");
    	if(mMapView != null){
    		mMapView.destroy();
    	}
        super.onDestroy();
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mMapView != null){
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(mMapView != null){
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	/**
	 * A marker tap fills and shows the popup, and a tap elsewhere on the map hides it.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index){
			View businessoverlay = getLayoutInflater().inflate(R.layout.view_businessoverlay, null);
			
			TextView name = (TextView) businessoverlay.findViewById(R.id.store_name);
			name.setText(mTransGoods.store_name);

			ImageView supply_card_1 = (ImageView) businessoverlay.findViewById(R.id.supply_card_1);
			ImageView supply_card_2 = (ImageView) businessoverlay.findViewById(R.id.supply_card_2);
			// supply_card 1 shows the first icon, 2 the second and 3 both. Any other value leaves
			// both at the layout's own visibility.
			switch(mTransGoods.supply_card){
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
			}
			
			RatingBar mRatingBar = (RatingBar)businessoverlay.findViewById(R.id.ratingBar1);
			mRatingBar.setRating(mTransGoods.score);
			
			TextView capita = (TextView) businessoverlay.findViewById(R.id.capita);
			capita.setText(mTransGoods.getCapita(mContext));
			
			TextView address = (TextView) businessoverlay.findViewById(R.id.address);
			address.setText(mTransGoods.address);
			
			pop.showPopup(businessoverlay,new GeoPoint((int) (mTransGoods.lat*1E6),(int) (mTransGoods.lng*1E6)),offy);

			// Pans the map so the shop sits at the center under the popup.
			mMapController.animateTo(new GeoPoint((int) (mTransGoods.lat*1E6),(int) (mTransGoods.lng*1E6)));
		
			// Returning true consumes the tap so it is not handled further.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if(pop != null) {pop.hidePop();}
			// Returning false leaves the tap to the map's other handlers.
			return false;
		}
	}
	
	/**
	 * Receives results from BaiduUtility. Both a fix and an error hide the progress bar, which
	 * marks the request as finished for onPause and onClick.
	 */
	public class MyLocationListener implements BaiduUtility.LocationListener {
		@Override
		public void onReceiveLocation(double Latitude, double Longitude) {
			progressBar1.setVisibility(View.GONE);
			
			// The single LocationData object is updated in place and handed to the overlay again,
			// then the map is redrawn.
			mLocationData.latitude = Latitude;
            mLocationData.longitude = Longitude;
            myLocationOverlay.setData(mLocationData);
            mMapView.refresh();
		}

		@Override
		public void onReceiveLocation2(double Latitude, double Longitude,String city,BDLocation location) {}

		@Override
		public void onError(int code) {
			progressBar1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the shop marker whenever a broadcast arrives.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			setOverlay();
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_location:
			// The visible bar means a request is already running, so repeated taps do not start
			// overlapping requests.
			if(progressBar1.getVisibility() != View.VISIBLE){
				progressBar1.setVisibility(View.VISIBLE);
				BaiduUtility.getInstance(mContext).requestLocation(mLocationListenner);
			}
			break;
		}

	}
	
}
