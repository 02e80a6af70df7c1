/*
 * Shows one activity entry's location on a Baidu map with a single marker and a tap popup.
 * onCreate reads the serialized entry from the intent, turns its lat/lng into a GeoPoint,
 * initializes the map engine and registers a map listener. setOverlay places the marker only when
 * the map finishes loading. Tapping the marker opens a popup above it with the entry's name and
 * address, and tapping elsewhere hides it. Lifecycle callbacks are forwarded to the MapView.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.util.BaiduUtility;

import java.util.ArrayList;

public class TYHMapAct	  extends BaseActivity {
	private MapView mMapView = null;
	private MapController mMapController = null;
    private MKMapViewListener mMapListener = null;
    /**
     * The single point shown. It is set in onCreate before the map loads, because setOverlay and
     * the tap handler read it.
     */
    private GeoPoint mPoint;
    private PopupOverlay pop = null;
    private MyOverlay mOverlay = null;
    /**
     * Height of the marker drawable, used as the popup's vertical offset so that the popup sits
     * above the marker.
     */
    private int offy;
    
    /**
     * Null when the intent lacks the extra; the marker title, name and address then show as empty
     * strings.
     */
    private TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity mEntity;
    private ArrayList<GeoPoint> mPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_basemap);
		setTitle("位置信息");
		mEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity)super.getIntent().getSerializableExtra("TYHactlistEntity");

		// The point must exist before setMapViewMode, whose load listener calls setOverlay.
		setGeoPoint();
		
		// The map engine is initialized before the MapView is looked up and the listener is
		// registered with its manager.
		BaiduUtility.getInstance(getApplicationContext()).initBaiDuMap();
		setMapViewMode();
	}
	
	 private void setGeoPoint()
	    {
	        if(mEntity!=null)
	        {
	            // GeoPoint takes integer microdegrees, so "22.54" becomes 22540000. Double.valueOf
	            // throws on null or non-numeric text.
	            double lat=Double.valueOf(mEntity.lat)*1E6;
	            double lng=Double.valueOf(mEntity.lng)*1E6;
	        
	           mPoint=new GeoPoint((int)lat, (int)lng);
	        }
	        else
	        {
	           // Fixed fallback point used when no entry was passed.
	           mPoint=new GeoPoint((int)39945*1000, (int)116404*1000);
	        }
	    }
	 
	 public void setMapViewMode(){
	    	// The view and controller are looked up once, and zoom 14 is set only at that time.
	    	if (mMapView == null) {
	    		mMapView = (MapView) findViewById(R.id.bmapView);
	    		mMapController= mMapView.getController();
	    		mMapController.enableClick(true);
	    		mMapController.setZoom(14.0f);
			}
	    	 
	        mMapListener = new MKMapViewListener()
	        {
                @Override
                public void onMapLoadFinish()
                {
                    setOverlay();
                }
                
                @Override
                public void onMapMoveFinish() {
                }
                
                @Override
                public void onMapAnimationFinish() {
                }
                
                @Override
                public void onGetCurrentMap(Bitmap b) {
                }
                
                @Override
                public void onClickMapPoi(MapPoi mapPoiInfo) {
                }
            };  
	        
	       // The listener is registered with the map manager held by BaiduUtility.
	       mMapView.regMapViewListener(BaiduUtility.getInstance(getApplicationContext()).mBMapManager, mMapListener);	
	    }
	 
	 private void setOverlay()
	    {
	        // Overlay, point list and popup are created on the first call and reused, with old
	        // items and points cleared, so a repeated load still shows exactly one marker.
	        if(mOverlay==null)
	        {
	            Drawable drawable=getResources().getDrawable(R.drawable.icon_gcoding);
	            offy=drawable.getMinimumHeight();
	            mOverlay=new MyOverlay(drawable, mMapView);
	            
	            mMapView.getOverlays().add(mOverlay);
	        }
	        else
	        {
	            mOverlay.removeAll();
	        }
	        
	        if(mPoints==null)
	        {
	            mPoints=new ArrayList<GeoPoint>();
	           
	        }
	        else
	        {
	            mPoints.clear();
	           
	        }
	        
	        if(pop==null)
	        {
	            pop = new PopupOverlay(mMapView, new PopupClickListener()
	            {
	                @Override
	                public void onClickedPopup(int arg0)
	                {
	                    // Clicking the popup hides it.
	                    if (pop != null)
	                    {
	                        pop.hidePop();
	                    }
	                }
	            });
	        }
	        
	        
	            // The point list holds just this one point, which is passed to
	            // BaiduUtility.fitPoints.
	            mPoints.add(mPoint);
	            
	            OverlayItem item=new OverlayItem(mPoint, mEntity != null ? mEntity.name : "", "");
	            mOverlay.addItem(item);
	        
	        // Refreshes the map so the new marker is drawn.
	        mMapView.refresh();
	        
	        BaiduUtility.fitPoints(mPoints, mMapController);
	       
	    }
	 
	 public class MyOverlay extends ItemizedOverlay{

	        public MyOverlay(Drawable defaultMarker, MapView mapView){
	            super(defaultMarker, mapView);
	        }
	        
	        @Override
	        public boolean onTap(int index)
	        {
	          
	                // The index is ignored because the overlay holds one item. The popup view is
	                // inflated on each tap, and returning true consumes the tap.
	                View businessoverlay = getLayoutInflater().inflate(
	                        R.layout.view_basemapoverlay, null);
	                
	                TextView name=(TextView) businessoverlay.findViewById(R.id.store_name);
	                name.setText(mEntity != null ? mEntity.name : "");
	             
	                TextView address=(TextView) businessoverlay.findViewById(R.id.address);
	                address.setText(mEntity != null ? mEntity.addr : "");
	                
	                pop.showPopup(businessoverlay, mPoint, offy);
	                mMapController.animateTo(mPoint);
	            
	            return true;
	        }
	        
	        @Override
	        public boolean onTap(GeoPoint pt, MapView mapView)
	        {
	            if (pop != null){
	                pop.hidePop();
	            }
	            // Returning false leaves the tap to the map after the popup is hidden.
	            return false;
	        }
	    }
	 
	 @Override
	  protected void onPause() {
		 // The MapView is paused before super.onPause.
		 if(mMapView!=null){
			 mMapView.onPause();
		 }
		
		 super.onPause();
	  }
	 
	 @Override
	  protected void onResume() {
		  super.onResume();
		  if(mMapView!=null){
		      // The MapView resumes after super.onResume.
		      mMapView.onResume();
		   }	 
	  }
	 
	 @Override
	 protected void onDestroy() {
		  if(mMapView!=null){
		      // The MapView is destroyed before super.onDestroy.
		      mMapView.destroy();
		   }	
		  super.onDestroy();
	 }
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState);
		  if(mMapView!=null){
		     mMapView.onSaveInstanceState(outState);
		   }	
	 }
	 
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
		  super.onRestoreInstanceState(savedInstanceState);
		  if(mMapView!=null){
		      mMapView.onRestoreInstanceState(savedInstanceState);
		   }	 
	 }

}
