/*
 * Replacement span that reports the plain text width and the paint's own font metrics, so layout
 * treats the run like unstyled text; draw then paints the drawable behind it.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * 给一段文字垫上背景图：先把图片拉伸画在这段文字所占的区域，再在上面画文字（颜色取其他span设置的画笔颜色）。
 */
public class BackgroundImageSpan extends ReplacementSpan {
	private final Drawable mDrawable;

	public BackgroundImageSpan(Context context, int drawableRes) {
		mDrawable = context.getResources().getDrawable(drawableRes);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null) {
			// Filling fm keeps the line height the same as for text without the span.
			paint.getFontMetricsInt(fm);
		}
		return Math.round(paint.measureText(text, start, end));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		// Uses the same rounding as getSize, so the background covers exactly the reserved width,
		// from the top to the bottom of the line.
		int width = Math.round(paint.measureText(text, start, end));
		mDrawable.setBounds((int) x, top, (int) x + width, bottom);
		mDrawable.draw(canvas);
		canvas.drawText(text, start, end, x, y, paint);
	}
}
