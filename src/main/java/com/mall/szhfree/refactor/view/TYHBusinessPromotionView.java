/*
 * Shows a banner carousel of promotion images, one page per Activity entry, with a dot indicator
 * over the pager. onFinishInflate finds the ViewPager and indicator among the inflated children,
 * so setDatalist must be called after inflation. setDatalist sizes both children and, for a
 * non-empty list, builds the adapter and starts the timer. A single Handler runnable moves to the
 * next page after three seconds, wrapping to the first page. Each page selection updates the
 * indicator and restarts that countdown, and detaching from the window cancels it. Tapping a page
 * opens a screen chosen by the entry's type string, but only when a user is logged in.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.util.IntentUtility;

import java.util.ArrayList;

public class TYHBusinessPromotionView extends RelativeLayout {
    private ViewPager mViewPager = null;
    private TYHIndicatorView mIndicatorView = null;
    private PagerAdapter mPagerAdapter = null;
    private ArrayList<Activity> mDatalist;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the switch runnable
     * runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Milliseconds between automatic switches; the same delay is restarted after every page
     * selection.
     */
    private long timerinterval = 3 * 1000;

    public TYHBusinessPromotionView(Context context) {
        super(context);
    }

    public TYHBusinessPromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TYHBusinessPromotionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Every restart removes the pending callback before posting, so at most one switch is ever
     * queued.
     */
    private void stopAutomatic() {
        mHandler.removeCallbacks(mSwitchRun);
    }

    private void startAutomatic() {
        mHandler.postDelayed(mSwitchRun, timerinterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-scrolling resumes only if setup already built an adapter over a non-empty list; a
        // view attached before setDatalist stays idle.
        if (mPagerAdapter != null && mDatalist != null && mDatalist.size() > 0) {
            stopAutomatic();
            startAutomatic();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutomatic();
        super.onDetachedFromWindow();
    }

    /**
     * Computes the next index with wrap-around, e.g. size 3 and current page 2 gives 3, which is
     * at least size, so it becomes 0. The runnable does not repost itself; the loop continues
     * because setCurrentItem to a different page fires onPageSelected, which restarts the timer.
     */
    private Runnable mSwitchRun = new Runnable() {

        @Override
        public void run() {
            int size = mDatalist.size();
            int currIndex = mViewPager.getCurrentItem();
            currIndex++;

            if (size <= currIndex) {
                currIndex -= size;
            }

            mViewPager.setCurrentItem(currIndex);
        }
    };

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the XML under these ids; every later method dereferences
        // these fields without a null check.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicatorView = (TYHIndicatorView) findViewById(R.id.indicatorview);
    }

    /**
     * Full screen width at a 640:216 ratio with integer division, e.g. 1080 px wide gives
     * 1080*216/640 = 364 px high. A null or empty list collapses the pager to 0x0 so nothing
     * shows.
     */
    private android.widget.RelativeLayout.LayoutParams getViewPagerLayoutParams() {
        android.widget.RelativeLayout.LayoutParams rllp;

        if (mDatalist != null && !mDatalist.isEmpty()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = width * 216 / 640;
            rllp = new android.widget.RelativeLayout.LayoutParams(width, height);
        } else {
            rllp = new android.widget.RelativeLayout.LayoutParams(0, 0);
        }

        return rllp;
    }

    /**
     * Centres the indicator at the bottom of this layout and adds 7.5 dp of bottom padding, e.g.
     * 15 px at density 2. With no data it shrinks to 0x0 like the pager.
     */
    private android.widget.RelativeLayout.LayoutParams getIndicatorViewLayoutParams() {
        android.widget.RelativeLayout.LayoutParams rllp;

        if (mDatalist == null || mDatalist.isEmpty()) {
            rllp = new android.widget.RelativeLayout.LayoutParams(0, 0);
        } else {
            rllp = new android.widget.RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources()
                    .getDisplayMetrics());
            mIndicatorView.setPadding(0, 0, 0, padding);
        }

        return rllp;
    }

    public ArrayList<Activity> getDatalist() {
        return mDatalist;
    }

    /**
     * Resizes both children first, so empty or null data hides them. Adapter, indicator and timer
     * are set up only when the list has items.
     */
    public void setDatalist(ArrayList<Activity> datalist) {
        mDatalist = datalist;

        mViewPager.setLayoutParams(getViewPagerLayoutParams());
        mIndicatorView.setLayoutParams(getIndicatorViewLayoutParams());

        if (mDatalist != null && mDatalist.size() > 0) {
            setup();
        }
    }

    private void setup() {

        int size = mDatalist.size();
        // A new adapter on every call; it reads mDatalist live, so this view and the adapter share
        // the same list.
        mPagerAdapter = new PIAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // One dot per entry, with the first one selected.
        mIndicatorView.setup(size);

        // auto scroll init
        stopAutomatic();
        startAutomatic();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mIndicatorView != null) {
                mIndicatorView.select(position);
            }

            stopAutomatic();
            startAutomatic();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private class PIAdapter extends PagerAdapter {
        private LibImageLoader libImageLoader = LibImageLoader.getInstance();
        private DisplayImageOptions mOptions = getDisplayImageOptions();

        @Override
        public int getCount() {
            // A null list throws inside the try, so the pager sees zero pages instead of crashing.
            int size = 0;
            try {
                size = mDatalist.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and recreate every page when the adapter
            // changes, rather than keeping old pages.
            return POSITION_NONE;// 重写方法使每次调用该方法都重新初始化
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Each page is a new ImageView stretched to fill the pager (FIT_XY ignores aspect).
            // Its image loads from the entry's URL with the placeholder options below.
            ImageView imageview = new ImageView(getContext());
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);

            Activity entity = mDatalist.get(position);
            libImageLoader.displayImage(entity.getImageUrl(), imageview,
                    mOptions);

            container.addView(imageview);

            // The listener keeps the index, not the entity, so a click reads whatever mDatalist
            // holds at that position when tapped.
            imageview.setOnClickListener(new PromotionViewOnClickListener(position));

            return imageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof ImageView) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its ImageView, so the page matches only itself.
            return arg0.equals(arg1);
        }

        DisplayImageOptions getDisplayImageOptions() {
            // Caches on disk and in memory, and uses the same placeholder drawable for a missing
            // URL, a failed load and loading in progress.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)// 缓存到本地
                    .cacheInMemory(true) // 缓存到内存
                    .showImageForEmptyUri(R.drawable.icon_pic_small) // 没有图片资源时的提示图片
                    .showImageOnFail(R.drawable.icon_pic_small) // 加载图片出现问题，会显示这个
                    .showImageOnLoading(R.drawable.icon_pic_small) // 加载中
                    .build();
            return options;
        }



        private class PromotionViewOnClickListener implements OnClickListener {
            private int position = -1;

            public PromotionViewOnClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // With no logged-in user the tap only shows a toast and opens nothing.
                if (AppContext.user == null) {
                    AppContext.showToast("请登录");
                    return;
                }
                Context context = getContext();
                Activity entity = mDatalist.get(position);
                String type = entity.type;
                // extid stays 0 when the field is null or not numeric, because any parse exception
                // is swallowed.
                int extid = 0;
                try {
                    extid = Integer.parseInt(entity.extid);
                } catch (Exception e) {
                }
                // Dispatches on the type string; TextUtils.equals tolerates a null type, and an
                // unmatched type does nothing.
                if (TextUtils.equals("store", type)) {
                    IntentUtility.toBusinessDetail(context, extid);
                } else if (TextUtils.equals("coupons", type)) {
                    // The coupons and mcard branches build the same Goods except type 1 versus 2.
                    // Both read extends_info, so it must be non-null for these types.
                    Goods good = new Goods();
                    good.goods_id = extid;
                    good.type = 1;
                    good.store_name = entity.extends_info.share_name;
                    good.pic_url = entity.extends_info.share_logo;
                    IntentUtility.toGoodsDetail(context, good);
                } else if (TextUtils.equals("mcard", type)) {
                    Goods good = new Goods();
                    good.goods_id = extid;
                    good.type = 2;
                    good.store_name = entity.extends_info.share_name;
                    good.pic_url = entity.extends_info.share_logo;
                    IntentUtility.toGoodsDetail(context, good);
                } else if (TextUtils.equals("storelist_region", type)) {

                    // Both list types pass list_id rather than extid.
                    IntentUtility
                            .toBusinessListActRegion(context, entity.list_id);
                } else if (TextUtils.equals("storelist_cate", type)) {
                    IntentUtility.toBusinessListActCate(context, entity.list_id);
                } else if (TextUtils.equals("activity", type)) {
                    if (AppContext.user == null) {
                        context.startActivity(new Intent(context,
                                LoginAct.class));
                    } else {
                        IntentUtility.toActivityDetail(context, extid);
                    }
                }
            }
        }
    }

}
