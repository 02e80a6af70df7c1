// Stand-in for the zooming image view library: an ImageView that fits its picture in the centre,
// zooms with a pinch or a double tap, pans while zoomed, and still reports long clicks.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_ZOOM = 4f, DOUBLE_TAP_ZOOM = 2.5f;

	/** The fit-centre placement of the picture. */
	private final Matrix mBase = new Matrix();
	/** The user's zoom and pan on top of it. */
	private final Matrix mZoom = new Matrix();
	private final Matrix mShown = new Matrix();
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaler;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = zoom() > 1.01f ? 1f : DOUBLE_TAP_ZOOM;
				scaleBy(target / zoom(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom() <= 1.01f)
					return false;
				mZoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (!mScaler.isInProgress())
					performLongClick();
			}
		});
		mScaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	private float zoom() {
		float[] values = new float[9];
		mZoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void scaleBy(float factor, float x, float y) {
		float next = Math.max(1f, Math.min(MAX_ZOOM, zoom() * factor));
		factor = next / zoom();
		mZoom.postScale(factor, factor, x, y);
		apply();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaler.onTouchEvent(event);
		mGestures.onTouchEvent(event);
		// While zoomed in, a drag pans the picture rather than paging the parent.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(zoom() > 1.01f || event.getPointerCount() > 1);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Fits the picture in the centre and drops any zoom. */
	private void reset() {
		if (mZoom == null)
			return; // called from ImageView's constructor
		mZoom.reset();
		mBase.reset();
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the picture over the view (or centred where it is smaller) and shows it. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			mShown.set(mBase);
			mShown.postConcat(mZoom);
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mShown.mapRect(r);
			mZoom.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		}
		mShown.set(mBase);
		mShown.postConcat(mZoom);
		setImageMatrix(mShown);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
