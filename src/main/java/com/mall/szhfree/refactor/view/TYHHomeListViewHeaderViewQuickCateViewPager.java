/*
 * A ViewPager that splits a category list into pages of up to four and builds each page as a
 * TYHHomeListViewHeaderViewQuickCateview over one slice. setup stores the list and installs a
 * fresh adapter. The adapter reads the stored list on every call, so page count and contents
 * always follow the current list.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mall.szhfree.refactor.entity.TYHCategoryBtnInfo;

import java.util.List;

public class TYHHomeListViewHeaderViewQuickCateViewPager extends ViewPager {

    private List<TYHCategoryBtnInfo> mDataList = null;
    private int limit = 4;// 每页显示的个数

    public TYHHomeListViewHeaderViewQuickCateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TYHHomeListViewHeaderViewQuickCateViewPager(Context context) {
        super(context);
    }

    public void setup(List<TYHCategoryBtnInfo> datalist) {
        mDataList = datalist;
        // Installing a new adapter makes the pager rebuild its pages from the new list.
        super.setAdapter(new QuickCateViewPagerAdapter());
    }

    private class QuickCateViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Same ceiling count as TYHHomeCategoryLayout.getCount, which keeps the pages and the
            // indicator dots equal; a null list gives 0.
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

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE forces every page to be recreated when the adapter changes.
            return POSITION_NONE;// 重写方法使每次调用该方法都重新初始化
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final TYHHomeListViewHeaderViewQuickCateview imageview = new TYHHomeListViewHeaderViewQuickCateview(
                    getContext());
            // Slice [position*4, min(position*4+4, size)), e.g. 10 items on page 2 gives [8, 10),
            // two items. subList returns a view backed by mDataList, not a copy.
            imageview.setup(mDataList.subList(position * limit,
                    ((position * limit + limit) > mDataList.size()) ? mDataList
                            .size() : (position * limit + limit)));
            container.addView(imageview);
            return imageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem; the page object is the view itself.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }
    }

}
