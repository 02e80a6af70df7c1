// Stand-in for the Baidu map SDK: a view that keeps its overlays, centre and zoom and draws no
// tiles. It draws its overlays on a blank background, reports the map as loaded once it is set
// up, hands taps to its overlays and shows a PopupOverlay's bubble as its child.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends ViewGroup {

	private static final String STATE_LAT = "com.baidu.mapapi.map.MapView.lat";
	private static final String STATE_LNG = "com.baidu.mapapi.map.MapView.lng";
	private static final String STATE_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	GeoPoint mCenter = new GeoPoint(0, 0);
	float mZoom = 12;
	boolean mClickEnabled = true;
	private MKMapViewListener mListener;
	private View mPopup;
	private GeoPoint mPopupPoint;
	private int mPopupOffset;
	private float mDownX;
	private float mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** There are no tiles to wait for: the map counts as loaded on the next pass of the main loop. */
	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mListener = listener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onMapLoadFinish();
				}
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_LAT, mCenter.getLatitudeE6());
		outState.putInt(STATE_LNG, mCenter.getLongitudeE6());
		outState.putFloat(STATE_ZOOM, mZoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			mCenter = new GeoPoint(savedInstanceState.getInt(STATE_LAT), savedInstanceState.getInt(STATE_LNG));
			mZoom = savedInstanceState.getFloat(STATE_ZOOM);
			refresh();
		}
	}

	void animationFinished() {
		if (mListener != null) {
			mListener.onMapAnimationFinish();
		}
	}

	void showPopup(View content, GeoPoint point, int yOffset) {
		if (mPopup != null) {
			removeView(mPopup);
		}
		mPopup = content;
		mPopupPoint = point;
		mPopupOffset = yOffset;
		addView(content);
	}

	void removePopup(View content) {
		if (mPopup == content) {
			removeView(content);
			mPopup = null;
		}
	}

	// A plain projection: the world is 256 pixels wide at zoom 0, twice as wide at each level up,
	// and the centre sits in the middle of the view.

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	float toX(GeoPoint p) {
		return (float) (viewWidth() / 2.0 + (p.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * pixelsPerDegree(mZoom));
	}

	float toY(GeoPoint p) {
		return (float) (viewHeight() / 2.0 - (p.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * pixelsPerDegree(mZoom));
	}

	private GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree(mZoom);
		double lat = mCenter.getLatitudeE6() / 1E6 - (y - viewHeight() / 2.0) / ppd;
		double lng = mCenter.getLongitudeE6() / 1E6 + (x - viewWidth() / 2.0) / ppd;
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPopup != null) {
			int x = Math.round(toX(mPopupPoint)) - mPopup.getMeasuredWidth() / 2;
			int y = Math.round(toY(mPopupPoint)) - mPopupOffset - mPopup.getMeasuredHeight();
			mPopup.layout(x, y, x + mPopup.getMeasuredWidth(), y + mPopup.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this);
		}
	}

	/** A tap that does not move goes to the overlays, topmost first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mClickEnabled) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				GeoPoint at = fromPixels(event.getX(), event.getY());
				List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).tap(at, event.getX(), event.getY(), this)) {
						break;
					}
				}
			}
		}
		return true;
	}
}
