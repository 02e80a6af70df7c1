/*
 * ViewPager whose touch interception can be switched off, so a child view receives the whole
 * gesture instead of the pager starting a swipe.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SZHCusViewPager extends ViewPager {

	/**
	 * 是否允许拦截触摸事件，默认是可以拦截
	 */
	private boolean willIntercept = true;

	public SZHCusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SZHCusViewPager(Context context) {
		super(context);
	}

	/**
	 * While disabled this returns false, so the pager never takes the gesture from its child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		/**
		 * 是否拦截把这个拦截的事件给到具体的可以执行的某个View具体的onTouch事件
		 */
		return willIntercept ? super.onInterceptTouchEvent(arg0) : false;
	}

	/**
	 * 外界控制是否允许拦截的状态
	 */
	public void setTouchIntercept(boolean value) {
		willIntercept = value;
	}

}
