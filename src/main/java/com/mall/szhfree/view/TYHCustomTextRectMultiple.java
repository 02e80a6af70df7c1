/*
 * Lays out one text label per list item in rows that wrap at the screen width, inside an
 * AbsoluteLayout returned by getContentView. A subclass fills each label in setTextFields.
 * reloadData then measures the label's text, pads it using gap, and places it either to the right
 * of the previous label or at the start of a new row. Each label's rectangle is recorded in its
 * CusTextView, and the total height is kept in th for getRectHeight. Labels are built at
 * construction when the list is non-empty, and again on notifyDataSetChanged.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class TYHCustomTextRectMultiple<T> {
	private int gap;
	int th = 0;
	private int sw;

	public ArrayList<T> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<T> dataList) {
		this.dataList = dataList;
	}

	private ArrayList<T> dataList;
	private Context mContext;
	private AbsoluteLayout mAbsoluteLayout;

	public TYHCustomTextRectMultiple(Context context, ArrayList<T> list) {
		mContext = context;
		dataList = list;
		// 5dp is rounded to whole pixels, then multiplied by 5/2 in integer math: at density 2.0
		// that is 10px, so gap = 25. sw is the screen width less left and right padding, so a
		// 1080px screen gives sw = 1030.
		gap = (int) Math.rint(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources()
						.getDisplayMetrics()))
				* 5 / 2;
		sw = context.getResources().getDisplayMetrics().widthPixels - gap * 2;
		setup();
	}

	private void setup() {
		mAbsoluteLayout = new AbsoluteLayout(mContext);
		mAbsoluteLayout.setPadding(gap, gap, gap, gap);
		if (dataList != null && !dataList.isEmpty())
			reloadData();
	}

	public int getRectHeight() {
		return th;
	}

	/**
	 * Requires a non-null dataList, since size() is called without a check. Every child is a
	 * CusTextView added here, which the casts below rely on.
	 */
	public void reloadData() {
		if (mAbsoluteLayout != null && mAbsoluteLayout.getChildCount() > 0) {
			mAbsoluteLayout.removeAllViews();
		}
		for (int index = 0; index < dataList.size(); index++) {
			T t = (T) dataList.get(index);
			CusTextView tv = new CusTextView(mContext);
			setTextFields(tv, t, index);
			String text = tv.getText().toString();
			TextPaint tp = tv.getPaint();
			Rect bounds = new Rect();
			tp.getTextBounds(text, 0, text.length(), bounds);
			// Label size is the text's bounds plus insets: a 100x30 text with gap 25 gives 137
			// (137.5 truncated) by 55.
			int width = Math.abs(bounds.left) + Math.abs(bounds.right);
			int height = Math.abs(bounds.bottom) + Math.abs(bounds.top);
			int widthForTv = (int) (width + gap * 1.5);
			int heightForTv = height + gap;

			CusTextView lastTv = null;
			try {
				// On the first item getChildAt(-1) returns null. Otherwise this is the label added
				// on the previous pass, because the layout was emptied first.
				lastTv = (CusTextView) mAbsoluteLayout
						.getChildAt(index - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int xForTv, yForTv, lForTv, rForTv, tForTv, bForTv;
			if (lastTv == null) {
				xForTv = 0;
				yForTv = 0;
				lForTv = 0;
				rForTv = widthForTv;
				tForTv = 0;
				bForTv = heightForTv;
			} else {
				Rect lastBoundd = lastTv.getTextViewBound();
				final int xp = lastBoundd.right + gap + widthForTv;
				// Wraps when the new right edge would pass sw - gap. With gap 25, sw 1030,
				// previous right 900 and width 137, xp = 1062 > 1005, so the label starts a new
				// row at x 0 below the previous one.
				if (xp > sw - gap) {
					xForTv = 0;
					yForTv = lastBoundd.bottom + gap;
					lForTv = 0;
					rForTv = widthForTv;
					tForTv = yForTv;
					bForTv = yForTv + heightForTv;
				} else {
					xForTv = lastBoundd.right + gap;
					yForTv = lastBoundd.top;
					lForTv = xForTv;
					rForTv = lastBoundd.right + widthForTv + gap;
					tForTv = yForTv;
					bForTv = yForTv + heightForTv;
				}
			}
			tv.layoutTextView(lForTv, tForTv, rForTv, bForTv);
			mAbsoluteLayout.addView(tv, new AbsoluteLayout.LayoutParams(
					widthForTv, heightForTv, xForTv, yForTv));
		}
		if (mAbsoluteLayout.getChildCount() > 0) {
			// Adds gap twice for the layout's top and bottom padding: a last bottom of 200 gives
			// th = 250 with gap 25.
			th = ((CusTextView) mAbsoluteLayout.getChildAt(mAbsoluteLayout
					.getChildCount() - 1)).getTextViewBound().bottom + gap * 2;
		} else {
			th = 0;
		}
	}

	public abstract void setTextFields(CusTextView view, T t, int index);

	public void notifyDataSetChanged(ArrayList<T> dataList) {
		this.dataList = dataList;
		reloadData();
	}

	public View getContentView() {
		return mAbsoluteLayout;
	}

	public class CusTextView extends TextView {
		private Rect mBound;

		public CusTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public CusTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public CusTextView(Context context) {
			super(context);
		}

		public void layoutTextView(int left, int top, int right, int bottom) {
			mBound = new Rect(left, top, right, bottom);
		}

		public Rect getTextViewBound() {
			return mBound;
		}
	}

}
