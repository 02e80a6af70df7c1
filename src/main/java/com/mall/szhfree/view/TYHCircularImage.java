/*
 * Image view that draws normally into an offscreen layer and then erases everything outside a
 * centred circle. The inverse fill type makes the path cover the area outside the circle, and the
 * DST_OUT paint clears the layer's pixels there. The layer limits the erasing to the image's own
 * pixels, not what lies behind the view.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片照常设置（getDrawable()仍是原来的图片），绘制时只保留内容区中间的圆，圆外透明。
 */
public class TYHCircularImage extends ImageView {
	private final Path mOutside = new Path();
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TYHCircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no content area or no drawable it draws plainly and skips the layer.
		if (w <= 0 || h <= 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// 擦掉圆以外的部分
		mOutside.reset();
		// The radius is half the shorter side: a 100 by 60 content area gets a circle of radius 30
		// at its centre.
		mOutside.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(count);
	}
}
