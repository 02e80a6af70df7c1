/*
 * Pager adapter that keeps every fragment alive. The first time a page is needed, instantiateItem
 * adds its fragment to the FragmentManager with the ViewPager's id as container and runs the
 * transaction at once so the fragment's view exists, then returns the fragment as the page key.
 * destroyItem removes nothing, so fragments and their views stay for the adapter's lifetime. The
 * constructor registers the adapter as the pager's page-change listener, and each event is
 * forwarded to an optional OnExtraPageChangeListener.
 */
package com.mall.szhfree.refactor.util;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * ClassName: FragmentViewPagerAdapter<br/>
 * Description: ViewPager 中放一组 Fragment。Fragment 加入后一直保留，视图也一直留在 ViewPager 里，翻走的页面
 * 只是不再排布，页面状态不丢。翻页事件转给 OnExtraPageChangeListener。<br/>
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	/** 翻页事件，子类按需覆盖 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}

	private final FragmentManager mFragmentManager;
	private final ViewPager mViewPager;
	/**
	 * Used as given; getCount reads its size on each call, so changes to the list need
	 * notifyDataSetChanged.
	 */
	private final List<Fragment> mFragments;
	private OnExtraPageChangeListener mOnExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		mFragmentManager = fragmentManager;
		mViewPager = viewPager;
		mFragments = fragments;
		// Registering here means creating the adapter is enough to get page events; this listener
		// is never removed.
		mViewPager.addOnPageChangeListener(this);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		mOnExtraPageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages match the fragment's root view by identity.
		return view == ((Fragment) object).getView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = mFragments.get(position);
		if (!fragment.isAdded()) {
			// 加入时 Fragment 的视图由 FragmentManager 放进 container
			mFragmentManager.beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
			// Runs the add right away so that getView below already has the fragment's view.
			mFragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A view with no parent is attached by hand; one already in a container is left alone,
		// because adding a view that has a parent throws.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图留在 container 里：FragmentManager 暂停时按加入顺序整理它管的 Fragment 的视图
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With no listener set, events are dropped.
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}
}
