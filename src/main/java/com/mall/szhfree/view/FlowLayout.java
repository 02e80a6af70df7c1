/*
 * Places children in rows by running the same wrapping walk twice. onMeasure measures each visible
 * child and derives the widest row and the total height, and onLayout repeats the walk with the
 * measured sizes to position them. Gone children are skipped in both, so the two walks agree as
 * long as the available width is the same.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mall.szhfree.R;

/**
 * 流式布局：子View从左到右排列，一行放不下时换到下一行。
 * 间距由XML属性horizontalSpacing、verticalSpacing给出。
 */
public class FlowLayout extends ViewGroup {
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unbounded width never wraps, so all children go on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Because of x > 0, the first item of a row never wraps, so a child wider than the row
			// still gets a row of its own instead of an empty row above it.
			if (x > 0 && x + cw > maxWidth) {
				// 换行
				y += lineHeight + mVerticalSpacing;
				x = 0;
				lineHeight = 0;
			}
			// Width is taken before the spacing is added, so trailing spacing is not counted. With
			// a limit of 100, widths 40, 40, 40 and spacing 10, two children fit on the first row
			// (used 90) and the third wraps.
			usedWidth = Math.max(usedWidth, x + cw);
			x += cw + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		// The last row's height is added here because it never triggered a wrap.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > maxWidth) {
				y += lineHeight + mVerticalSpacing;
				x = 0;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + cw, top + ch);
			x += cw + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
