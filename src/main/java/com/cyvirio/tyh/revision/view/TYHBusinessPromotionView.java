/*
 * Shows a full-width paging banner with a row of dots centred along its bottom edge. init places a
 * ViewPager 9/16 of the screen width high and the dot view beneath it in one RelativeLayout. The
 * pager adapter passes the page count and page creation to the datasource. setDataSource and
 * reloadData refresh the adapter and rebuild the dots from the same datasource count. A
 * page-change listener moves the selected dot as the pager turns, so the dots and the pages share
 * one position.
 */
package com.cyvirio.tyh.revision.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mall.allevik.R;

public class TYHBusinessPromotionView extends RelativeLayout {

    private ViewPager mViewPager;
    private TYHIndicatorView mIndicatorView;
    private TYHPromotionViewDataSource mDataSource; //数据源代理
    private DisplayMetrics mDisplayMetrics;
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            int count = 0;
            try{
                // Any exception here, including the one thrown when no datasource is set, is
                // printed and gives 0 pages.
                count = mDataSource.getCount();
            }catch(Exception e){
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, so the datasource's instantiateItem must return the
            // page View itself.
            return view.equals(object);
        }

        /**
         * 由数据源创建页面，出错时返回null
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result = null;
            try {
                // On failure the page object is null, which isViewFromObject will not match to any
                // view.
                result = mDataSource.instantiateItem(container, position);
            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views of any other type stay in the container when the pager releases their page.
            if(object instanceof ImageView){ //只移除ImageView类型的页面
                container.removeView((View)object);
            }

        }
        /**
         *
         * @param object
         * @return POSITION_NONE，使notifyDataSetChanged后页面都重新创建
         */
        @Override
        public int getItemPosition(Object object) {
            // Because every page reports POSITION_NONE, notifyDataSetChanged drops all pages and
            // asks the datasource for them again.
            return POSITION_NONE;
        }
    };

    private int drawableselector = R.drawable.drawable_selector_for_indicator;

    public TYHBusinessPromotionView(Context context) {
        super(context);
        init();
    }

    public TYHBusinessPromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TYHBusinessPromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TYHPromotionViewDataSource getDataSource() {
        return mDataSource;
    }

    public void setDataSource(TYHPromotionViewDataSource dataSource) {
        this.mDataSource = dataSource;
        if(mDataSource != null){
            reloadData(); //初始化一次吧
        }
    }

    public void reloadData(){
        //adapter数据源改变时会重新请求一次instantiateItem
        TYHPromotionViewDataSource dataSource = getDataSource();
        // A count of zero hides the whole view but still refreshes the adapter and dots; with no
        // datasource it is hidden without refreshing.
        if(dataSource!=null&&dataSource.getCount()>=0){
            super.setVisibility(dataSource.getCount()>0?VISIBLE:GONE);
            mPagerAdapter.notifyDataSetChanged();
            mIndicatorView.reloadData();
        }else{
            super.setVisibility(GONE); //现在设置的是占一定位置的，所以需要设置为gone
        }

        // Every reload returns to the first page.
        mViewPager.setCurrentItem(0);
    }

    private void init(){
        mDisplayMetrics = getResources().getDisplayMetrics();
        mViewPager = new ViewPager(getContext());
        // Must run before the indicator is added, because the pager's height is what the
        // indicator's rules are measured against.
        super.addView(mViewPager, getViewPagerLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getFrameHeight()));

        mIndicatorView = new TYHIndicatorView(getContext());
        RelativeLayout.LayoutParams rllp = getViewPagerLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp.addRule(CENTER_HORIZONTAL);
        rllp.addRule(ALIGN_PARENT_BOTTOM);
        super.addView(mIndicatorView,rllp);

        // The listener field is already assigned here, because field initializers run before a
        // constructor body calls init.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);

    }

    private RelativeLayout.LayoutParams getViewPagerLayoutParams(int w,int h){
        return new LayoutParams(w, h);
    }

    private int getFrameHeight(){
        /**
         * 一大图片640*360的比例
         */
        return mDisplayMetrics.widthPixels*9/16;
    }

    public interface TYHPromotionViewDataSource{
        int getCount();
        Object instantiateItem(ViewGroup container, int position);
    }

    /**
     * 内部类，圆点指示器
     * 初始化第一个
     */
    private class TYHIndicatorView extends LinearLayout {

        private int mLastSelectPosition = -1;

        public TYHIndicatorView(Context context) {
            super(context);
        }


        public void reloadData(){
            super.removeAllViews();
            mLastSelectPosition=0;
            TYHPromotionViewDataSource dataSource = getDataSource();
            if(dataSource!=null&&dataSource.getCount()>0){
                int radius = getResources().getDimensionPixelSize(R.dimen.radius_for_indicator);
                // Example: a radius of 8 px gives 4 px padding around each dot and an 8 px bottom
                // margin.
                int padding = radius/2;
                for(int index=0;index<dataSource.getCount();index++){
                    ImageView mImageView = new ImageView(getContext());
                    mImageView.setPadding(padding,padding,padding,padding);
                    mImageView.setImageResource(drawableselector);
                    // Only dot 0 starts selected, which matches reloadData setting the pager back
                    // to page 0.
                    mImageView.setSelected(index==mLastSelectPosition);
                    LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lllp.setMargins(0,0,0,radius);
                    super.addView(mImageView, lllp);
                }
            }
        }
        public void select(int position){
            // Needs reloadData to have built at least position + 1 dots, or getChildAt returns no
            // view.
            super.getChildAt(mLastSelectPosition).setSelected(false);
            mLastSelectPosition = position;
            super.getChildAt(mLastSelectPosition).setSelected(true);
        }
    }

    /**
     *
     * 指示器跟随viewpager的页面切换
     *
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dot selection in step with whichever page the pager settles on.
            mIndicatorView.select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
