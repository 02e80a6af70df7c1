/*
 * Inflates a quick-category header: a ViewPager showing four category buttons per page and an
 * indicator with one dot per page. setup passes the list to the pager, derives the page count and
 * hides the indicator when there is at most one page. It then sets the pager height to a quarter
 * of the screen width, which fits one row of square buttons.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mall.szhfree.R;
import com.mall.szhfree.refactor.entity.TYHCategoryBtnInfo;

import java.util.ArrayList;

public class TYHHomeCategoryLayout extends RelativeLayout {
    private View rootview = null;
    private TYHHomeListViewHeaderViewQuickCateViewPager mViewPager;
    private TYHIndicatorView mIndicatorView;
    private ArrayList<TYHCategoryBtnInfo> mDataList = null;
    private int limit = 4;// 每页显示的个数

    public TYHHomeCategoryLayout(Context context) {
        super(context);
        init();
    }

    public TYHHomeCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TYHHomeCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // attachToRoot true makes the inflated views children of this layout, so the lookups below
        // search inside it.
        rootview = LayoutInflater.from(getContext()).inflate(
                R.layout.view_act_home_listview_headerview_quickcate, this,
                true);
        mViewPager = (TYHHomeListViewHeaderViewQuickCateViewPager) rootview
                .findViewById(R.id.viewpager);
        mIndicatorView = (TYHIndicatorView) rootview
                .findViewById(R.id.indicator);

    }

    public void setup(ArrayList<TYHCategoryBtnInfo> datalist) {
        mDataList = datalist;

        mViewPager.setup(mDataList);
        int size = getCount();
        // Zero or one page needs no dots, so the indicator is removed from layout.
        if (size <= 1) {
            mIndicatorView.setVisibility(View.GONE);
        } else {
            mIndicatorView.setVisibility(View.VISIBLE);
            mIndicatorView.setup(size);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // A quarter of screen width matches the square button size in each page row, e.g. 1080 px
        // gives 270 px.
        int height = width / 4;
        mViewPager
                .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        height));
    }

    /**
     * Ceiling division into pages: 9 items gives 9 % 4 = 1, so 9/4 + 1 = 3 pages, and 8 items
     * gives 2. A null list is caught and counts as 0.
     */
    public int getCount() {
        int count = 0;
        try {
            int size = mDataList.size();
            if (size % limit == 0) {
                count = size / 4;
            } else {
                count = size / 4 + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

}
