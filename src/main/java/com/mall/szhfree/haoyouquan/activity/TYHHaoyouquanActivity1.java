/*
 * Hosts a three-page ViewPager, switched by a bar of three segment tabs, where each page is a
 * pull-to-refresh list built in code. The first page shows fixed rows from a local adapter. A
 * popup grid of the application's quan list drops below the tab bar. initNearbyData also fetches
 * site data, then loads a paged goods list through getData, and PagingUtlity drives later
 * refreshes and "more" loads of that list. The back key closes the popup before anything else
 * handles it.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.GoodsAdapter;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity;
import com.mall.szhfree.refactor.entity.TYHHomeIndexEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaiduUtility;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.HTFillGridView;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are filled in onCreate in a set order, so most of them are null until onCreate returns.
 */
public class TYHHaoyouquanActivity1 extends BaseActivity{
    /**
     * Tab views; each one's content description must hold its page index as a decimal string.
     */
    private RelativeLayout mSegmentNearby;
    private RelativeLayout mSegmentBusinessquan;
    private RelativeLayout mSegmentHaoyou;
    /**
     * These three lists are created in code, not inflated, and become the pager's pages in this
     * order.
     */
    private PullToRefreshListView mListviewNearby;
    private PullToRefreshListView mListviewBusinessQuan;
    private PullToRefreshListView mListviewHaoyou;
    private ViewPager mViewPager;
    // PopupWindow
    private PopupWindow mPopupWindow;
    private TextView mPopupWindowTextView;
    private HTFillGridView mPopupWindowFillGridView;
    /**
     * Segment bar, used as the popup's anchor; looked up in initPopupWindow.
     */
    private LinearLayout act_hayouquan_rl_segment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle("好友圈");
        super.addView(R.layout.act_haoyouquan);
        super.setButtonText(btnRight2, "发布");
        super.setButtonText(btnLeft, "消息");

        // The tabs are wired before any list exists, and the list views must be built before
        // vpviews collects them below.
        initSegmentFields();
        mViewPager = (ViewPager) super.findViewById(R.id.act_hayouquan_vp_viewpager);
        initNearbyFields();
        initBusinessQuanFields();
        initHaoyouFields();
        initNearbyData();
        final ArrayList<View> vpviews = new ArrayList<View>();
        vpviews.add(mListviewNearby);
        vpviews.add(mListviewBusinessQuan);
        vpviews.add(mListviewHaoyou);
        // The pager reuses the same three view instances; it never creates views, so each page
        // keeps its scroll state and adapter.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Works by identity because instantiateItem returns the page view itself as the
                // key object.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return vpviews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the page from the container but keeps it in vpviews, so the next
                // instantiateItem can re-add it.
                container.removeView(vpviews.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = vpviews.get(position);
                container.addView(page);
                return vpviews.get(position);
            }
        });
        mViewPager.setCurrentItem(0, false);
        // Runs last because it looks up the segment bar that the popup drops below.
        initPopupWindow();
    }

    @Override
    protected void btnright2Click() {
        startActivity(new Intent(mContext, TYHPublishStatusActivity.class));
    }

    private void initSegmentFields() {
        mSegmentNearby = (RelativeLayout)super.findViewById(R.id.act_hayouquan_rl_segment_nearby);
        mSegmentBusinessquan = (RelativeLayout)super.findViewById(R.id.act_hayouquan_rl_segment_businessquan);
        mSegmentHaoyou = (RelativeLayout)super.findViewById(R.id.act_hayouquan_rl_segment_haoyou);
        mSegmentNearby.setOnClickListener(mSegmentLis);
        mSegmentBusinessquan.setOnClickListener(mSegmentLis);
        mSegmentHaoyou.setOnClickListener(mSegmentLis);
    }

    /**
     * Clears all three tab backgrounds, then highlights only the clicked one, so exactly one tab
     * shows as selected.
     */
    private View.OnClickListener mSegmentLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSegmentNearby.setBackgroundDrawable(null);
            mSegmentBusinessquan.setBackgroundDrawable(null);
            mSegmentHaoyou.setBackgroundDrawable(null);

            if(v.equals(mSegmentNearby)) {

            } else if(v.equals(mSegmentBusinessquan)) {
                // The business tab also opens the popup; it still falls through to switch the page
                // like the other tabs.
                showQuanSelectPopup();
            } else if(v.equals(mSegmentHaoyou)) {

            }
            v.setBackgroundResource(R.drawable.bg_segment_haoyouquan);
            // the segment's content description holds its page index
            String deString = v.getContentDescription().toString();
            int index = 0;
            // If the description isn't a number, index stays 0 and the first page is shown; for
            // example "2" selects the third list.
            try {
                index = Integer.parseInt(deString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mViewPager.setCurrentItem(index, false);
        }
    };

    // nearby
    private HTBaseAdapter<String> mNearbyAdapter = new HTBaseAdapter<String>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds a cell and its holder only when no recycled view is passed in, so the
            // findViewById lookups run once per cell.
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.cell_storestatus_1, null);
                StoreStatusViewHolder holder = new StoreStatusViewHolder();
                holder.storeicon = (ImageView)convertView.findViewById(R.id.cell_storestatus_iv_storeicon);
                holder.storelabel = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storename);
                holder.storepublishtime = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_publishtime);
                holder.storedistance = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storedistance);
                holder.storelocation = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storelocation);
                holder.storelike = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storelike);
                holder.storecommens = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storecommons);
                holder.imagearea = (RelativeLayout)convertView.findViewById(R.id.cell_storestatus_rl_imagearea);
                holder.commensarea = (LinearLayout)convertView.findViewById(R.id.cell_storestatus_rl_commensarea);
                convertView.setTag(holder);
            }
            StoreStatusViewHolder holder = (StoreStatusViewHolder)convertView.getTag();
            // The six-picture block is inflated only while imagearea is empty, so a recycled cell
            // never gets a second copy.
            if(holder.imagearea.getChildCount()<=0) {
               LinearLayout ia = (LinearLayout)View.inflate(mContext, R.layout.model_storestatus_sixpics, null);
               int iacc = ia.getChildCount();
               for (int i = 0; i < iacc; i++) {
                   LinearLayout c = (LinearLayout)ia.getChildAt(i);
                   int cc = c.getChildCount();
                   for (int p = 0; p < cc; p++) {
                       ImageView childAt = (ImageView)c.getChildAt(p);
                   }

               }
               holder.imagearea.addView(ia);
            }

            return convertView;
        }

        class StoreStatusViewHolder {
            public ImageView storeicon;
            public TextView storelabel;
            public TextView storepublishtime;
            public TextView storedistance;
            public TextView storelocation;
            public TextView storelike;
            public TextView storecommens;
            public RelativeLayout imagearea;
            public LinearLayout commensarea;
        }
    };

    /**
     * Sets up the first page, whose pull refreshes complete on a timer without fetching anything.
     */
    @SuppressWarnings("deprecation")
	private void initNearbyFields() {
        mListviewNearby = new PullToRefreshListView(mContext, PullToRefreshBase.Mode.BOTH);
        mListviewNearby.setVerticalScrollBarEnabled(true);
        final ArrayList<String> alnb = new ArrayList<String>();
        // Ten empty strings give the list ten rows for getView to render.
        for (int i = 0; i < 10; i++) {
            alnb.add("");
        }
        mListviewNearby.setAdapter(mNearbyAdapter);
        mNearbyAdapter.notifyDataSetChanged(alnb);
        mListviewNearby.setHeaderLayoutPullLabel("PullLabel");
        mListviewNearby.setHeaderLayoutReleaseLabel("ReleaseLabel");
        mListviewNearby.setHeaderLayoutRefreshingLabel("RefreshingLabel");
        mListviewNearby.setFooterLayoutRefreshingLabel("FooterLayoutRefreshingLabel");
        mListviewNearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Ends the refresh animation after 2500 ms.
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListviewNearby.onRefreshComplete();
                    }
                }, 2500);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After the first pull-up finishes, the mode becomes PULL_FROM_START, so later
                // pull-ups at the bottom are no longer offered.
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListviewNearby.onRefreshComplete();
                        mListviewNearby.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, 2500);
            }
        });
    }

    /**
     * Builds the second page with header and footer labels and BOTH mode; no adapter or refresh
     * listener is attached here.
     */
    private void initBusinessQuanFields() {
        mListviewBusinessQuan = new PullToRefreshListView(mContext, PullToRefreshBase.Mode.BOTH);
        mListviewBusinessQuan.setHeaderLayoutPullLabel("PullLabel");
        mListviewBusinessQuan.setHeaderLayoutReleaseLabel("ReleaseLabel");
        mListviewBusinessQuan.setHeaderLayoutRefreshingLabel("RefreshingLabel");
        mListviewBusinessQuan.setFooterLayoutPullLabel("FooterLayoutPullLabel");
        mListviewBusinessQuan.setFooterLayoutReleaseLabel("FooterLayoutReleaseLabel");
        mListviewBusinessQuan.setFooterLayoutRefreshingLabel("FooterLayoutRefreshingLabel");
    }

    /**
     * Same setup as the business list, for the third page.
     */
    private void initHaoyouFields() {
        mListviewHaoyou = new PullToRefreshListView(mContext, PullToRefreshBase.Mode.BOTH);
        mListviewHaoyou.setHeaderLayoutPullLabel("PullLabel");
        mListviewHaoyou.setHeaderLayoutReleaseLabel("ReleaseLabel");
        mListviewHaoyou.setHeaderLayoutRefreshingLabel("RefreshingLabel");
        mListviewHaoyou.setFooterLayoutPullLabel("FooterLayoutPullLabel");
        mListviewHaoyou.setFooterLayoutReleaseLabel("FooterLayoutReleaseLabel");
        mListviewHaoyou.setFooterLayoutRefreshingLabel("FooterLayoutRefreshingLabel");
    }

    private void initPopupWindow() {
        act_hayouquan_rl_segment = (LinearLayout)findViewById(R.id.act_hayouquan_rl_segment);
        View contentView = View.inflate(mContext, R.layout.popupwindow_wodeguanzhushangquan, null);
        mPopupWindowTextView = (TextView) contentView.findViewById(R.id.textview);
        mPopupWindowFillGridView = (HTFillGridView) contentView.findViewById(R.id.gridview);
        mPopupWindowFillGridView.setAdapter(mGridViewAdapter);
        // The grid gets whatever mApplication.quanlist holds at this moment; later changes to that
        // list are not pushed to the grid here.
        mGridViewAdapter.notifyDataSetChanged(mApplication.quanlist);
        mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // On PopupWindow, a background drawable is what lets setOutsideTouchable dismiss the
        // window on a touch outside it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Opens the popup only when it exists and is not already showing, so repeated taps on the
     * business tab do nothing extra.
     */
    private void showQuanSelectPopup() {
        if(mPopupWindow != null && !mPopupWindow.isShowing()) {
            // If no current city is set, the name is empty and the title reads without a city.
            String cityName = AppContext.mCurrCity != null ? AppContext.mCurrCity.name : "";
            String text = "我关注的" + cityName + "商圈";
            mPopupWindowTextView.setText(text);
            mPopupWindow.showAsDropDown(act_hayouquan_rl_segment);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press while the popup is open only closes it and consumes the event; otherwise
        // the activity handles back as usual.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if( mPopupWindow != null && mPopupWindow.isShowing() ) {
                mPopupWindow.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // PopupWindow
    private HTBaseAdapter<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> mGridViewAdapter = new HTBaseAdapter<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> (null) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.cell_cityselectitem,
                        null);
                BusinessDistGridViewHolder holder = new BusinessDistGridViewHolder();
                holder.label = (TextView) convertView
                        .findViewById(R.id.cellcityselectitem_label);
                convertView.setTag(holder);
            }
            BusinessDistGridViewHolder holder = (BusinessDistGridViewHolder) convertView
                    .getTag();
            TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity entity = (TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity) this.getItem(position);
            // Each reused cell has its background set to transparent and is held at two lines of
            // text, so long names wrap instead of changing the row height.
            holder.label.setBackgroundColor(0x00000000);
            holder.label.setText(entity.name);
            holder.label.setLines(2);
            holder.label.setMaxLines(2);
            return convertView;
        }

        class BusinessDistGridViewHolder {
            public TextView label;
        }
    };

    @Override
    protected void btnLeftClick() {
        startActivity(new Intent(mContext, TYHHaoYouQuanMsgActivity.class));
    }

    /**
     * Not assigned anywhere in this class; it carries the ViewAnno annotation for R.id.list, and
     * initListView and getData use it.
     */
    @ViewAnno(id= R.id.list)
    public PullToRefreshListView mGoodsListView;
    private GoodsAdapter mGoodsAdapter;
    public LoadingView mLoadingView;
    /**
     * Read from the "istab" extra in initNearbyData; it stays true when the extra is absent.
     */
    public boolean isTab = true;
    private PagingUtlity<Goods> mPagingUtlity;

    /**
     * Without a network connection it shows a toast and returns before initListView, so
     * mLoadingView, mGoodsAdapter and mPagingUtlity stay null.
     */
    public void initNearbyData() {
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            this.showToast("请连接网络后重试");
            return;
        }
        if (AppContext.mCurrCity != null) {
            new String(AppContext.mCurrCity.name);
        }
        // Adds the goods layout, which must come before initListView looks up the loading view
        // inside it.
        addView(R.layout.act_goods);
        initListView();
        isTab = getIntent().getBooleanExtra("istab", true);

        HashMap<String, String> params = new HashMap<String, String>();
        // The site code is sent only when a current city is known; otherwise the request has no
        // site parameter.
        params.put("method", "core.action.storelist");
        if (AppContext.mCurrCity != null)
            params.put("site", "" + AppContext.mCurrCity.code);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params,
                SZHAppIndexSiteDataEntity.class);
        HashMap<String, String> ignore = new HashMap<String, String>();
        // Registers a replacement of an empty-string "child" value with null on the task.
        ignore.put("\"child\":\"\"", "\"child\":null");
        task.setIgnoreNode(ignore);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        showWaitingDialog("正在加载数据，请稍候...");
        request.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                SZHAppIndexSiteDataEntity entity = (SZHAppIndexSiteDataEntity)resultEntity;
                AppContext app = (AppContext)getApplicationContext();
                if(app != null) {
                    app.siteDataEntity = entity;
                }
                getData(true);
                closeWaitingDialog();
            }

            @Override
            public void onRequestFailure(HTError error) {
                // Failure still loads the first goods page, so the list does not depend on the
                // site data arriving.
                getData(true);
                closeWaitingDialog();
            }
        });
    }

    private void initListView() {
        mLoadingView = (LoadingView)findViewById(R.id.loadingview);
        // Tapping the loading view's tip reloads from page one.
        mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
            @Override
            public void onTouchTip() {
                getData(true);
            }
        });
        mGoodsAdapter = new GoodsAdapter(this);
        mGoodsListView.setAdapter(mGoodsAdapter);

        // PagingUtlity calls back into getData: onRefreshing reloads from page 1, onMore asks for
        // the next page, and noMore does nothing.
        mPagingUtlity = new PagingUtlity<Goods>(this, mGoodsListView,
                mGoodsAdapter, new PagingUtlity.PagingListener() {

            @Override
            public void onRefreshing() {

                getData(true);
            }

            @Override
            public void onMore() {
                getData(false);
            }

            @Override
            public void noMore() {
            }
        }, 10);
    }

    /**
     * isRefresh true requests page 1 and lets the success path clear the old data; false asks
     * PagingUtlity for the next page and appends to it.
     */
    private void getData(final boolean isRefresh) {
        // The full-screen loading view appears only when the list is empty, so a refresh over
        // existing goods keeps them visible.
        if (mGoodsAdapter == null || mGoodsAdapter.getCount() == 0) {
            mLoadingView.showLoadingView("数据加载中...");
        }
        Log.v("lp", "getData()");
        HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(
                getApplicationContext());
        client.setLogTag("lp");
        client.setUrlPath("core.action.storelist");

        // Coordinates come from HTBaiduUtility at call time and are sent as decimal strings.
        client.addParam("lat",
                "" + HTBaiduUtility.getInstance(mContext).getLatitude());
        client.addParam("lng",
                "" + HTBaiduUtility.getInstance(mContext).getLongitude());
        client.addParam("plat", String.valueOf(2));
        // For example, a refresh sends curpage "1", while a "more" load sends whatever
        // getRequestPage returns.
        client.addParam("curpage", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
        client.setGenericClass(Goods.class);
        client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {

            @Override
            public void onSuccess(ArrayList<Goods> m, Object newParam,
                                  Object... objects) {
                // Resetting before adding makes a refresh replace the list instead of appending to
                // it.
                if (isRefresh) {
                    mPagingUtlity.init();
                }
                if (m != null && m.size() > 0) {
                    mPagingUtlity.addData(m);
                    // The first extra object is cast to Integer and stored as the total page
                    // count.
                    mPagingUtlity.setTotalPage((Integer) objects[0]);
                    mLoadingView.showFinish();
                } else if (mGoodsAdapter == null || mGoodsAdapter.getCount() == 0) {
                    mLoadingView.showMessageView("没有找到合适的优惠 \n请更改筛选条件");
                }
            }

            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator on the list.
                mGoodsListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A thrown error shows a fixed network message; with no throwable, the failureInfo
                // text is shown instead.
                if (e != null) {
                    mLoadingView.showErrorView("网络不给力，点击重新加载");
                } else {
                    mLoadingView.showErrorView(failureInfo);
                }
            }
        });
        // Registers the response nodes to parse: the goods array plus the three integer counters.
        client.addNode("goods_list", Goods.class);
        client.addNode("totalpage", Integer.class);
        client.addNode("curpage", Integer.class);
        client.addNode("totalnum", Integer.class);

        client.sendPostRequest();
    }
}
