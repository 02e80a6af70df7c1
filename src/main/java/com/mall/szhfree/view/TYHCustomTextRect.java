/*
 * Lays out a list of items as wrapping text tags inside an AbsoluteLayout built at construction.
 * Subclasses fill each CusTextView in setTextFields; reloadData then measures its text, places it
 * after the previous tag or on a new row, and records the block's height for getRectHeight.
 * notifyDataSetChanged swaps the list and lays it out again.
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

public abstract class TYHCustomTextRect<T> {
	private Context mContext;
	private ArrayList<T> dataList;
	
	public ArrayList<T> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<T> dataList) {
		this.dataList = dataList;
	}

	private int gap;	//距离左右边距
	private int sw;
	
	public int getRectHeight()
	{
		return th;
	}
	int th = 0;
	public TYHCustomTextRect(Context mContext, ArrayList<T> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		// The gap is 5 dp rounded to pixels, times 5/2 in integer math; at density 2 that is
		// 10*5/2 = 25 px.
		gap = (int) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()))*5/2;
		// Usable row width: the screen width minus one gap on each side.
		sw = mContext.getResources().getDisplayMetrics().widthPixels - gap*2;	//边距
		setup();
		
	}
	
	
	public View getContentView(){
		return this.mAbsoluteLayout;
	}
	
	private void setup(){
		mAbsoluteLayout = new AbsoluteLayout(mContext);
		mAbsoluteLayout.setPadding(gap, gap, gap, gap);
		
		if (dataList!=null&&!dataList.isEmpty()) {
			reloadData();
		}
		
	}
	private AbsoluteLayout mAbsoluteLayout;
	
	public void reloadData(){
		if (mAbsoluteLayout!=null&&mAbsoluteLayout.getChildCount()>0) {
			mAbsoluteLayout.removeAllViews();
		}
		// dataList must be non-null here; setup skips a null list, but reloadData and
		// notifyDataSetChanged do not check it.
		for (int i=0;i<dataList.size();i++) {
			T t = dataList.get(i);
			
			CusTextView tv = new CusTextView(mContext);
			setTextFields(tv, t, i);
			
			String text = tv.getText().toString();
			
			TextPaint tp = tv.getPaint();
			Rect bounds = new Rect();
			tp.getTextBounds(text, 0, text.length(), bounds);
			
			int width = Math.abs(bounds.left)+Math.abs(bounds.right);
			int height = Math.abs(bounds.bottom)+Math.abs(bounds.top);
			
			// A tag's size is its text bounding box plus padding; for example, 100 px of text with
			// gap 25 gives 100+37 = 137 px wide.
			int widthForTv = width+(int)(gap*1.5);
			int heightForTv = height+gap;
			
			CusTextView lastTv = null;
			try {
				// For the first item, index -1 yields no previous tag, so it starts at 0,0.
				lastTv = (CusTextView) mAbsoluteLayout.getChildAt(i-1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int xForTv = 0;
			int yForTv = 0;
			int lForTv = 0;
			int rForTv = widthForTv;
			int tForTv = 0;
			int bForTv = heightForTv;
			
			if (lastTv==null) {	//第一个位置
				
			}else {
				
				Rect lastBoundd = lastTv.getTextViewBound();
				
				int xp = lastBoundd.right+gap+widthForTv;
				// A tag wraps when its right edge would pass sw-gap; for example, with previous
				// right 900, gap 25 and width 137 on a 1080 px screen, 1062 > 1005, so it moves to
				// the previous bottom + gap.
				if(xp>(sw-gap)){	//超界换行，竖向累加
					xForTv = 0;
					
					yForTv = lastBoundd.bottom+gap;

					lForTv = 0;
					rForTv = widthForTv;
					tForTv = yForTv;
					bForTv = yForTv+heightForTv;
				}else{	//正常累加，横向累加
					xForTv = lastBoundd.right+gap;
					yForTv = lastBoundd.top;
					
					lForTv = xForTv;
					rForTv = lastBoundd.right+widthForTv+gap;
					tForTv = yForTv;
					bForTv = yForTv+heightForTv;
				}
				
			}
			
			// The computed rect is stored on the view because the next tag reads it to position
			// itself, before any real layout has happened.
			tv.layoutTextView(lForTv, tForTv, rForTv, bForTv);
			
			AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(widthForTv, heightForTv, xForTv, yForTv);
			
			mAbsoluteLayout.addView(tv, allp);
		}
		
		if (mAbsoluteLayout.getChildCount()>0) {
			// Height is the last tag's bottom plus two gaps for padding.
			this.th = ((CusTextView)mAbsoluteLayout.getChildAt(mAbsoluteLayout.getChildCount()-1)).getTextViewBound().bottom+gap*2;
		}else {	//没有数据
			this.th = 0;
		}
	}
	
	public void notifyDataSetChanged(ArrayList<T> dataList){
		this.dataList = dataList;
		
		reloadData();
	}
	
	abstract public void setTextFields(CusTextView textView, T t, int index);
	
	public class CusTextView extends TextView {
		
		/**
		 * Intended bounds set by reloadData; null until layoutTextView is called.
		 */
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
		
		public void layoutTextView(int left, int top, int right, int bottom){
			mBound = new Rect(left, top, right, bottom);
		}
		
		public Rect getTextViewBound(){
			return mBound;
		}
	}

}
