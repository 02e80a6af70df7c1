/*
 * Drives a screen that first settles the current city and then loads city-specific content into a
 * rotating banner, a grid of hot areas and a stacked list of store action cells. On create it
 * fetches the site list once per application, resolves a location through HttpClientByLoction, and
 * then either picks the matching city, asks before switching, or opens a city chooser. Each city
 * decision ends in getData, whose success fills the banner and grid and then calls
 * requestShangjiadongtai, which closes the waiting dialog that getData opened. City state lives in
 * the static AppContext.mCurrCity and on mApplication, which this class, the popup, the bottom
 * dialog and the location callbacks all read and overwrite. A broadcast receiver registered in
 * onCreate and removed in onDestroy reloads the action list when related events are broadcast.
 */
package com.mall.szhfree;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.activity.ActivityDetailAct;
import com.mall.szhfree.adapter.GoodsAdapter;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.bean.impl.SwitchImage;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpCallBackWithLocation;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity;
import com.mall.szhfree.refactor.entity.SZHSiteListEntity;
import com.mall.szhfree.refactor.entity.TYHHomeIndexEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanNearbyFragment;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.HTFillGridView;
import com.mall.szhfree.refactor.view.HTFillListView;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.AppConstant;
import com.mall.szhfree.util.BaiduUtility;
import com.mall.szhfree.util.BaiduUtility.LocationListener;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FakeSearchBarView;
import com.mall.szhfree.view.FlowLayout;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.FreeDialog.ConfirmCallBack;
import com.mall.szhfree.view.ImagePager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passed to getData's client as its plain HTTP callback; the home data itself is handled by the
 * custom callback set inside getData. Also handles clicks for the four category shortcuts and the
 * goods "more" button.
 */
public class HomeAct extends BaseActivity implements HttpCallBackWithLocation<TYHHomeIndexEntity>, OnClickListener {
    public FakeSearchBarView mFakeSearchBar;


    /**
     * Banner entries in the same order as switchImages, so a banner click position indexes this
     * list. updateActivity replaces the reference, and it becomes null after a failed load.
     */
    private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
    /**
     * Handed to the image pager; updateActivity clears and refills this list rather than
     * reassigning it.
     */
    private ArrayList<SwitchImage> switchImages = new ArrayList<SwitchImage>();


    /**
     * Mirrors the last list given to updateGoods, and is emptied when that list is null.
     */
    private ArrayList<Goods> mGoodsList = new ArrayList<Goods>();
    private GoodsAdapter mGoodsAdapter;

    /**
     * Created during field initialisation, so it posts to the thread that constructs the activity;
     * it only schedules banner auto-advance.
     */
    private Handler mHandler = new Handler();
    /**
     * Moves the banner forward one page and wraps to the first page after the last. With 3 pages
     * and page 2 showing, the index becomes 3, which is not below 3, so page 3 - 3 = 0 is set.
     */
    private Runnable mSwitchRun = new Runnable() {
        @Override
        public void run() {
            int count = imagepager.getAdapter().getCount();
            int currIndex = imagepager.getCurrentItem();
            // The pre-increment makes currIndex the next page before it is compared with the
            // count.
            if (count > ++currIndex) {
                imagepager.setCurrentItem(currIndex);
            } else {
                imagepager.setCurrentItem(currIndex - count);
            }

        }
    };
    private HTFillGridView mBusinessDistGridView;
    /**
     * Adapter for the hot-area grid; it starts with no data and receives the server's quan list in
     * getData's success handler.
     */
    private HTBaseAdapter<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> mBusinessDistGridViewAdapter = new HTBaseAdapter<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity>(
            null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(HomeAct.this, R.layout.cell_renmenshangquan_home, null);
                BusinessDistGridViewHolder holder = new BusinessDistGridViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.cellcityselectitem_label);
                convertView.setTag(holder);
            }
            BusinessDistGridViewHolder holder = (BusinessDistGridViewHolder) convertView.getTag();
            TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity entity = (TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity) getItem(position);
            holder.label.setBackgroundColor(0);
            holder.label.setSingleLine(true);
            String shortName = entity.name;
            // Names longer than 5 characters are cut to their first 5 characters, so a 7-character
            // name shows only 5; the label is also single-line.
            if (entity.name.length() > 5) {
                shortName = entity.name.substring(0, 5);
            }
            // The grid has 4 columns. Positions in columns 0 to 2 get a right-hand divider and
            // column 3 gets none, so position 6 (column 2) has a divider and position 7 (column 3)
            // does not.
            int column = position % 4;
            if (column == 0 || column == 1 || column == 2) {
                Drawable draw = getResources().getDrawable(R.drawable.line011);
                // setCompoundDrawables draws a drawable at its bounds, so the bounds must be set
                // first or the divider would have zero size.
                draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                holder.label.setCompoundDrawables(null, null, draw, null);
            } else {
                // Recycled views can arrive with a divider from an earlier position, so it is
                // cleared explicitly here.
                holder.label.setCompoundDrawables(null, null, null, null);
            }
            holder.label.setText(shortName);
            return convertView;
        }

        class BusinessDistGridViewHolder {
            public TextView label;
        }
    };

    private LibImageLoader libImageLoaderStoreStatus;
    private DisplayImageOptions mImageOptionsStoreStatus;


    /**
     * Binds the goods list and its "more" button; the button is handled in onClick, where it sends
     * a broadcast instead of opening a screen here.
     */
    private void initGoods() {
        mGoodsListView = (HTFillListView) findViewById(R.id.goods_listview);
        mGoodsListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mGoodsMore = (Button) findViewById(R.id.goods_more);
        mGoodsMore.setOnClickListener(this);

    }

    public class GoodsHolder {
        ImageView icon;
    }

    public LinearLayout search_layout;
    private ViewGroup classLayout;
    private View mClassGood;
    private View mClassEntertainment;
    private View mClassServices;
    private View mClassMore;
    public ViewGroup mActivityPager;
    public ImagePager imagepager;
    public LinearLayout pointerlayout;

    private ViewPager mViewPager;
    private PagerAdapter pa;
    // 分类页指示点
    public LinearLayout categorypointerlayout;
    /**
     * Number of category buttons per page of the category pager; the paging code in initView
     * divides the button list by this.
     */
    private int cols = 4;
    /**
     * One inner list per category page, each padded to exactly cols entries by initView.
     */
    private ArrayList<ArrayList<CategoryBtnInfo>> mCategoryBtnInfoSectionList = new ArrayList<ArrayList<CategoryBtnInfo>>();


    public static enum CategoryBtnInfoType {
        CategoryBtnInfoTypeCate, CategoryBtnInfoTypeCateQuick
    }

    /**
     * One category button. srcPath holds a drawable resource id and stays 0 for padding entries;
     * action becomes the id passed to BusinessListAct.
     */
    public static class CategoryBtnInfo {
        public int srcPath;
        public String label;
        public String action;
        public CategoryBtnInfoType type;
    }

    /**
     * Hidden until getData returns a non-empty quan list, and hidden again whenever a later
     * response has none.
     */
    private LinearLayout mHotArea;

    /**
     * Filled by requestShangjiadongtai with cell views and 1-pixel dividers, rather than through a
     * list adapter.
     */
    private LinearLayout mFakeListviewLayout;

    private HTFillListView mGoodsListView;
    /**
     * Keeps the most recent successful home index response.
     */
    private TYHHomeIndexEntity mHomeIndexEntity;

    /**
     * Set to true when the city dialog starts a site-data request, and reset on both success and
     * failure.
     */
    private boolean isRequestSiteDataList = false;


    /**
     * The order matters: initView binds mCity before the stored city name is shown, the city popup
     * exists before any location callback can call showCitysMenu, and the receiver is registered
     * before loading starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        addView(R.layout.act_home);
        initView();
        // Restores the city label from a city chosen earlier and kept in the static AppContext
        // field.
        if (AppContext.mCurrCity != null && !TextUtils.isEmpty(AppContext.mCurrCity.name)) {
            mCurrCityName = AppContext.mCurrCity.name;
            mCity.setText(mCurrCityName);
        }

        // isFirstShow is keyed by the string "HomeAct", so the home guide image is shown through
        // Main2Activity only on the first visit.
        if (AppContext.isFirstShow(this, "HomeAct")) {
            Main2Activity.getInstance().showGuide(R.drawable.guide_home);
        }
        initCitySelectPopView();
        mHotArea = (LinearLayout) super.findViewById(R.id.acthome_ll_hotarea);
        mHotArea.setVisibility(View.GONE);
        libImageLoaderStoreStatus = LibImageLoader.getInstance();
        mImageOptionsStoreStatus = getDisplayImageOptions();
        mFakeListviewLayout = (LinearLayout) super.findViewById(R.id.goods_fakelistview_ll);
        registBroadcastReceiver();
        getDataByGPS();

    }

    /**
     * Starts the loading chain. The GPS prompt is only shown; loading continues whether or not GPS
     * is on. When the site list is already cached, this goes straight to the location lookup.
     */
    private void getDataByGPS() {
        if (!HTUtils.HTNetwork.isGpsEnable(mContext)) {
            displayGPSSwitcherDialog();
        }

        // The site list is cached on the application object, so only the first call in an
        // application's lifetime makes this request.
        if (mApplication.mSiteListEntity == null) {
            if (HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                showWaitingDialog("正在加载城市列表...");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "app.index.sitelist");
                SZHTTPRequestTask task = new SZHTTPRequestTask(params, SZHSiteListEntity.class);
                SZHTTPRequestMethod request = new SZHTTPRequestMethod();
                request.sendHTPostRequest(task);
                request.setClientCallBack(new SZHHTTPRequestCallBack() {
                    @Override
                    public void onRequestSuccessed(HTBaseEntity resultEntity) {
                        closeWaitingDialog();
                        SZHSiteListEntity entity = (SZHSiteListEntity) resultEntity;
                        mApplication.mSiteListEntity = entity;
                        // Runs before getmCityList is read in the loop below.
                        mApplication.mSiteListEntity.convertCityEntity();
                        String cityCode = mApplication.getCityCode(mContext);
                        // The loop does not break, so if several cities share the stored code, the
                        // last one becomes the selection; if none matches, the selection is left
                        // unchanged.
                        for (City city : mApplication.mSiteListEntity.getmCityList()) {
                            if (city.code.equals(cityCode)) {
                                mApplication.setCurrentSelectCity(city);
                            }
                        }
                        // The location lookup starts 250 ms later and shows its own waiting
                        // dialog; the city-list dialog was closed above.
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCityByLB();
                            }
                        }, 250);
                    }

                    @Override
                    public void onRequestFailure(HTError error) {
                        // On failure no location lookup follows, so home data is not requested
                        // until a pull-to-refresh or a city choice.
                        closeWaitingDialog();
                        showToast("网络不给力，请稍后重试");
                    }
                });
            } else {
                showToast("网络不给力，请稍后重试");
            }
        } else {
            getCityByLB();
        }


    }

    /**
     * Handles the return from the GPS settings screen. If GPS is still off, nothing reloads; if it
     * is on, the whole chain in getDataByGPS runs again.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GPS_SETTINGS) {
            if (!HTUtils.HTNetwork.isGpsEnable(mContext)) {
                return;
            }
            getDataByGPS();
        }
    }

    /**
     * Shared image options: one small placeholder for an empty URI, a failed load and a load in
     * progress, with caching in both memory and disc.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small)
                .showImageOnLoading(R.drawable.icon_pic_small).build();
    }

    private void initView() {

        search_layout = (LinearLayout) super.findViewById(R.id.search_layout);
        mFakeSearchBar = (FakeSearchBarView) super.findViewById(R.id.fakesearchbar);
        mActivityPager = (ViewGroup) findViewById(R.id.activity_pager);
        imagepager = (ImagePager) findViewById(R.id.imagepager);
        LayoutParams lp = imagepager.getLayoutParams();
        // The cast assumes the pager sits in a RelativeLayout; new params are made only when the
        // view has none.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
        if (rl == null) {
            rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 640:216 aspect ratio. On a 1080-pixel-wide screen, 1080 * 216 / 640 = 364.5, and
        // integer division gives a height of 364.
        int height = width * 216 / 640;
        rl.width = width;
        rl.height = height;
        imagepager.setLayoutParams(rl);
        pointerlayout = (LinearLayout) findViewById(R.id.pointerlayout);
        categorypointerlayout = (LinearLayout) findViewById(R.id.category_pointerlayout);
        mCity = (TextView) findViewById(R.id.city);
        mCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitysMenu();
            }
        });

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Only pulling down from the top triggers a refresh.
        mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
        mBusinessDistGridView = (HTFillGridView) super.findViewById(R.id.acthome_gv_gridview);
        mBusinessDistGridView.setAdapter(mBusinessDistGridViewAdapter);
        // Routes a hot-area tap by the entity's type string. A type not listed below does nothing;
        // "coupons" and "mcard" open the same goods detail with Goods.type 1 or 2.
        mBusinessDistGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                    showToast("请连接网络后重试");
                } else {
                    TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity entity = (TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity) parent
                            .getAdapter().getItem(position);
                    String type = entity.type;
                    int extid = 0;
                    // A missing or non-numeric extid leaves extid at 0, and that 0 is then passed
                    // to the detail screen.
                    try {
                        extid = Integer.parseInt(entity.extid);
                    } catch (Exception e) {

                    }
                    if (TextUtils.equals("store", type)) {
                        IntentUtility.toBusinessDetail(mContext, extid);
                    } else if (TextUtils.equals("coupons", type)) {
                        Goods good = new Goods();
                        good.goods_id = extid;
                        good.type = 1;
                        good.store_name = entity.extends_info.share_name;
                        good.pic_url = entity.extends_info.share_logo;
                        IntentUtility.toGoodsDetail(mContext, good);
                    } else if (TextUtils.equals("mcard", type)) {
                        Goods good = new Goods();
                        good.goods_id = extid;
                        good.type = 2;
                        good.store_name = entity.extends_info.share_name;
                        good.pic_url = entity.extends_info.share_logo;
                        IntentUtility.toGoodsDetail(mContext, good);
                    } else if (TextUtils.equals("storelist_region", type)) {
                        IntentUtility.toBusinessListActRegion(mContext, entity.list_id);
                    } else if (TextUtils.equals("storelist_cate", type)) {
                        IntentUtility.toBusinessListActCate(mContext, entity.list_id);
                    } else if (TextUtils.equals("activity", type)) {
                        IntentUtility.toActivityDetail(mContext, extid);
                    }
                }
            }
        });
        // Pull-to-refresh reloads home data, and it first fetches the site list if that was never
        // loaded.
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                    // Offline, the spinner is ended at once because no request will call onFinish.
                    refreshView.onRefreshComplete();
                    showToast("网络异常，请稍后重试");
                } else {
                    if (mApplication.mSiteListEntity == null) {
                        if (HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                            showWaitingDialog("正在加载城市列表...");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("method", "app.index.sitelist");
                            SZHTTPRequestTask task = new SZHTTPRequestTask(params, SZHSiteListEntity.class);
                            SZHTTPRequestMethod request = new SZHTTPRequestMethod();
                            request.sendHTPostRequest(task);
                            request.setClientCallBack(new SZHHTTPRequestCallBack() {
                                @Override
                                public void onRequestSuccessed(HTBaseEntity resultEntity) {
                                    // This path does not run the location lookup; it loads home
                                    // data directly for whatever city is already set.
                                    SZHSiteListEntity entity = (SZHSiteListEntity) resultEntity;
                                    mApplication.mSiteListEntity = entity;
                                    getData();
                                }

                                @Override
                                public void onRequestFailure(HTError error) {
                                    closeWaitingDialog();
                                }
                            });
                        } else {
                            showToast("网络不给力，请稍后重试");
                        }
                    } else {
                        y = mPullRefreshScrollView.getScaleY();
                        getData();
                    }
                    // Runs right after the requests are started, so the spinner collapses before
                    // data arrives; getData's onFinish calls it again later.
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });

        classLayout = (ViewGroup) findViewById(R.id.class_layout);
        mClassGood = classLayout.findViewById(R.id.class_food);
        mClassEntertainment = classLayout.findViewById(R.id.class_entertainment);
        mClassServices = classLayout.findViewById(R.id.class_services);
        mClassMore = classLayout.findViewById(R.id.class_more);
        // All four shortcuts go to onClick, which maps each view id to a fixed category code.
        mClassGood.setOnClickListener(this);
        mClassEntertainment.setOnClickListener(this);
        mClassServices.setOnClickListener(this);
        mClassMore.setOnClickListener(this);
        mViewPager = (ViewPager) super.findViewById(R.id.detailcategory_viewpager);
        // Keeps the dots in categorypointerlayout in step with the category page; it assumes one
        // ImageView per page, as added below.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < categorypointerlayout.getChildCount(); i++) {
                    ImageView mPoint = (ImageView) categorypointerlayout.getChildAt(i);
                    if (position == i) {
                        mPoint.setImageResource(R.drawable.xmldrawable_indicator_sel);
                    } else {
                        mPoint.setImageResource(R.drawable.xmldrawable_indicator_def);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Final so the PagerAdapter below can keep it; it holds one inflated page for each section
        // of mCategoryBtnInfoSectionList.
        final ArrayList<View> viewArray = new ArrayList<View>();
        int counts = SrcPathCategoryBtn.length;
        ArrayList<CategoryBtnInfo> al = new ArrayList<CategoryBtnInfo>();
        // The three arrays are read in parallel by index, and the drawable array's length sets the
        // count, so the label and action arrays must be at least that long.
        for (int index = 0; index < counts; index++) {
            CategoryBtnInfo info = new CategoryBtnInfo();
            info.srcPath = SrcPathCategoryBtn[index];
            info.label = LabelCategoryBtn[index];
            info.action = ActionCategoryBtn[index];
            al.add(info);
        }
        // 按每页 cols 个分组，最后一页用空按钮补齐
        int size = counts / cols + 1;
        int mo = counts % cols;
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                ArrayList<CategoryBtnInfo> section = new ArrayList<CategoryBtnInfo>();
                // With 7 buttons and cols 4, size is 2 and mo is 3. Page 0 takes entries 0 to 4.
                // For page 1, end 8 is past the list, so end becomes 4 + 3 = 7 and entries 4 to 7
                // give 3 buttons plus 1 padding entry.
                int end = (index + 1) * cols;
                if (end > al.size()) {
                    end = cols * index + mo;
                }
                // subList is a view of al, so the padding entries added to it are inserted into al
                // as well; section copies the result.
                List<CategoryBtnInfo> tmepArray = al.subList(cols * index, end);
                if (tmepArray.size() < cols) {
                    int c = cols - tmepArray.size();
                    for (int i = 0; i < c; i++) {
                        CategoryBtnInfo info = new CategoryBtnInfo();
                        tmepArray.add(info);
                    }
                }
                section.addAll(tmepArray);
                mCategoryBtnInfoSectionList.add(section);
            }
        }
        for (List<CategoryBtnInfo> infos : mCategoryBtnInfoSectionList) {
            LinearLayout containerview = (LinearLayout) View.inflate(mContext, R.layout.btn_categorynew, null);
            for (int index = 0; index < infos.size(); index++) {
                CategoryBtnInfo info = infos.get(index);
                // Padding entries have srcPath 0 and no label. The loop stops at the first one, so
                // the remaining slots keep whatever visibility the layout gives them.
                if (info.srcPath <= 0 || TextUtils.isEmpty(info.label)) {
                    break;
                }
                // Assumes btn_categorynew has at least cols LinearLayout children, each with the
                // icon at child 0 and the label at child 1.
                LinearLayout child = (LinearLayout) containerview.getChildAt(index);
                child.setVisibility(View.VISIBLE);
                Drawable src = getResources().getDrawable(info.srcPath);
                ImageView icon = (ImageView) child.getChildAt(0);
                icon.setImageDrawable(src);
                String text = info.label;
                TextView label = (TextView) child.getChildAt(1);
                label.setText(text);
                // Logs an analytics event, then opens BusinessListAct with the button's action as
                // id and its label as name, both under "ExtrasEntity".
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(HomeAct.this, "HomePageSearchBarSearch");
                        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                            showToast("请连接网络后重试");
                        } else {
                            Intent mIntent = new Intent(HomeAct.this, BusinessListAct.class);
                            AppConstant.HTTransEntityProtocol entity = new AppConstant.HTTransEntityProtocol();
                            entity.id = info.action;
                            entity.name = info.label;
                            mIntent.putExtra("ExtrasEntity", entity);
                            startActivity(mIntent);
                        }

                    }
                });
            }
            viewArray.add(containerview);
        }


        // The pages are fixed views kept in viewArray. instantiateItem adds the stored view and
        // destroyItem removes it, so the same view objects are reused, and isViewFromObject
        // compares by identity.
        pa = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewArray.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewArray.get(position));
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
                View page = viewArray.get(position);
                container.addView(page);
                return viewArray.get(position);

            }
        };
        mViewPager.setAdapter(pa);
        mViewPager.setCurrentItem(0, false);
        // Adds one indicator dot per category page, with the first dot selected to match
        // setCurrentItem(0).
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            ImageView mImageView = new ImageView(this);
            // 3 dp is converted to pixels for the current screen density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0)
                mImageView.setImageResource(R.drawable.xmldrawable_indicator_sel);
            else
                mImageView.setImageResource(R.drawable.xmldrawable_indicator_def);
            categorypointerlayout.addView(mImageView);
        }
        // switchImages is still empty at this point; updateActivity fills the banner after getData
        // succeeds.
        imagepager.addImages(switchImages);
        imagepager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointerlayout.getChildCount(); i++) {
                    ImageView mPoint = (ImageView) pointerlayout.getChildAt(i);
                    if (position == i)
                        mPoint.setImageResource(R.drawable.white_point);
                    else
                        mPoint.setImageResource(R.drawable.gray_point);
                }
                // Restarts the 3-second timer on every page change, so a manual swipe postpones
                // the next automatic advance.
                mHandler.removeCallbacks(mSwitchRun);
                mHandler.postDelayed(mSwitchRun, 3000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        for (int i = 0; i < imagepager.getAdapter().getCount(); i++) {
            ImageView mImageView = new ImageView(this);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0)
                mImageView.setImageResource(R.drawable.white_point);
            else
                mImageView.setImageResource(R.drawable.gray_point);
            pointerlayout.addView(mImageView);
        }
        // Banner taps follow the same type routing as the hot-area grid, except that "activity"
        // opens ActivityDetailAct through LoginUtil, which requires the user to be logged in.
        imagepager.setImageListener(new ImagePager.onImageClickListener() {
            @Override
            public void onClick(int position) {
                // Positions match because updateActivity fills switchImages from the same list it
                // stores here.
                Activity entity = mActivityList.get(position);
                String type = entity.type;
                int extid = 0;
                try {
                    extid = Integer.parseInt(entity.extid);
                } catch (Exception e) {

                }
                if (TextUtils.equals("store", type)) {
                    IntentUtility.toBusinessDetail(mContext, extid);
                } else if (TextUtils.equals("coupons", type)) {
                    Goods good = new Goods();
                    good.goods_id = extid;
                    good.type = 1;
                    good.store_name = entity.extends_info.share_name;
                    good.pic_url = entity.extends_info.share_logo;
                    IntentUtility.toGoodsDetail(mContext, good);
                } else if (TextUtils.equals("mcard", type)) {
                    Goods good = new Goods();
                    good.goods_id = extid;
                    good.type = 2;
                    good.store_name = entity.extends_info.share_name;
                    good.pic_url = entity.extends_info.share_logo;
                    IntentUtility.toGoodsDetail(mContext, good);
                } else if (TextUtils.equals("storelist_region", type)) {
                    IntentUtility.toBusinessListActRegion(mContext, entity.list_id);
                } else if (TextUtils.equals("storelist_cate", type)) {
                    IntentUtility.toBusinessListActCate(mContext, entity.list_id);
                } else if (TextUtils.equals("activity", type)) {
                    LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, ActivityDetailAct.class).putExtra("aac_id", extid));

                }
            }
        });

        initGoods();
        initCitysMenu();
    }

    /**
     * These three arrays are read in parallel by initCategory; the codes 11, 1, 2 and -1 are the
     * same values onClick passes for the four shortcut views.
     */
    private int[] categorydrawable = new int[]{
            R.drawable.ic_quickcategory_food,
            R.drawable.ic_quickcategory_entertainment,
            R.drawable.ic_quickcategory_life,
            R.drawable.ic_quickcategory_more
    };
    private String[] categorylable = new String[]{"美食", "休闲娱乐", "生活服务", "更多"};
    private String[] categorycode = new String[]{
            "11",
            "1",
            "2",
            "-1"
    };

    /**
     * Parallel to LabelCategoryBtn and ActionCategoryBtn, and read by index in initView and
     * initQuickCate.
     */
    private int[] SrcPathCategoryBtn = {
            R.drawable.ic_quickcategory_material,
            R.drawable.ic_quickcategory_car,
            R.drawable.ic_quickcategory_wujin,
            R.drawable.ic_quickcategory_baihuo,
            R.drawable.ic_quickcategory_huagong,
            R.drawable.ic_quickcategory_wenti,
            R.drawable.ic_quickcategory_nongji
    };
    private String[] LabelCategoryBtn = new String[]{"建材家居", "汽摩配", "五金机电", "服装百货", "产品化工", "文体用品", "农机农贸"};
    private String[] ActionCategoryBtn = new String[]{"47", "50", "48", "51", "52", "53", "49"};


    Dialog citysMenu;


    /**
     * Builds a bottom-anchored, full-width dialog that cannot be cancelled by touch, with one
     * button per city. If the site list is not loaded when this runs, the dialog keeps no city
     * buttons, because it is built only once from initView.
     */
    private void initCitysMenu() {
        citysMenu = new Dialog(this, R.style.freeDialog);
        Window window = citysMenu.getWindow();
        window.setGravity(Gravity.BOTTOM);
        citysMenu.setContentView(R.layout.dialog_menu_cities);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        citysMenu.setCancelable(false);
        citysMenu.setCanceledOnTouchOutside(false);
        // Because the dialog is not cancelable, this listener runs only when cancel is called from
        // code; it loads home data when no city is set.
        citysMenu.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (AppContext.mCurrCity == null) {
                    getData();
                }
            }
        });
        FlowLayout flowLayout = (FlowLayout) citysMenu.findViewById(R.id.citys);
        if (mApplication.mSiteListEntity == null || mApplication.mSiteListEntity.data.site == null
                || mApplication.mSiteListEntity.data.site.isEmpty())
            return;
        for (City city : mApplication.mSiteListEntity.getmCityList()) {
            Button button = new Button(this);
            button.setTextAppearance(this, R.style.text_medium_white);
            button.setText(city.name);
            button.setBackgroundResource(R.drawable.selctor_bule_straight);
            button.setTag(city);
            flowLayout.addView(button);
            // Each button carries its City as a tag. If the city really changes, home data and
            // site data are requested at the same time, and both responses close the waiting
            // dialog.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (citysMenu != null && citysMenu.isShowing()) {
                        citysMenu.dismiss();
                    }
                    City selCity = (City) v.getTag();
                    mCurrCityName = selCity.name;
                    mCity.setText(mCurrCityName);
                    // changeLocalCity returns false for a city with the current name, and in that
                    // case no request is made.
                    if (changeLocalCity((City) v.getTag())) {
                        getData();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("method", "app.index.sitedata");
                        if (AppContext.mCurrCity != null) {
                            params.put("sname", "" + AppContext.mCurrCity.code);
                        }
                        SZHTTPRequestTask task = new SZHTTPRequestTask(params, SZHAppIndexSiteDataEntity.class);
                        HashMap<String, String> ignore = new HashMap<String, String>();
                        ignore.put("\"child\":\"\"", "\"child\":null");
                        task.setIgnoreNode(ignore);
                        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
                        request.sendHTPostRequest(task);
                        isRequestSiteDataList = true;
                        request.setClientCallBack(new SZHHTTPRequestCallBack() {
                            @Override
                            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                                SZHAppIndexSiteDataEntity entity = (SZHAppIndexSiteDataEntity) resultEntity;
                                // The site data is stored on the application so that other screens
                                // can read it.
                                AppContext app = (AppContext) getApplicationContext();
                                if (app != null) {
                                    app.siteDataEntity = entity;
                                }
                                isRequestSiteDataList = false;
                                closeWaitingDialog();
                            }

                            @Override
                            public void onRequestFailure(HTError error) {
                                isRequestSiteDataList = false;
                                closeWaitingDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Resolves the device city and decides what to load. Offline, it shows a long toast and stops,
     * and no waiting dialog is opened.
     */
    private void getCityByLB() {
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            Toast.makeText(mContext.getApplicationContext(), "请连接网络后重试", Toast.LENGTH_LONG).show();
            return;
        } else {
            showWaitingDialog("正在定位...");
            HttpClientByLoction<String> hcbl = new HttpClientByLoction<String>(mContext);
            hcbl.sendPostRequest(new LocationListener() {
                @Override
                public void onReceiveLocation2(double Latitude, double Longitude, String city, BDLocation location) {
                    closeWaitingDialog();
                    // staticloc is replaced only by a location that has a city name, so an earlier
                    // usable fix survives a poor one.
                    if (location != null && !TextUtils.isEmpty(location.getCity())) {
                        AppContext.staticloc = location;
                    }
                    // The city string from the location callback is looked up as a city code; null
                    // means the located city is not in the site list.
                    City currCity = mApplication.getCityByCode(city);
                    // With no current city, a known located city is applied automatically and an
                    // unknown one opens the chooser. With a current city, a different located city
                    // triggers a confirmation, and otherwise the current city's data reloads.
                    if (AppContext.mCurrCity == null) {
                        if (currCity == null) {
                            showCitysMenu();
                        } else {
                            if (changeLocalCity(currCity)) {
                                // Posted through runOnUiThread so that the dialog and request
                                // start on the main thread whichever thread delivers the location
                                // callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWaitingDialog("正在加载数据，请稍候...");
                                        getData();
                                    }
                                });
                            }
                        }
                    } else {
                        // The comparison here is by code, while changeLocalCity compares by name.
                        if (currCity != null && !currCity.code.equals(AppContext.mCurrCity.code)) {
                            changeCityDialog(currCity);
                        } else {
                            mCurrCityName = AppContext.mCurrCity.name;
                            mCity.setText(mCurrCityName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The category list is requested again here, because this
                                    // branch skips changeLocalCity, which would otherwise request
                                    // it.
                                    AppContext app = (AppContext) getApplicationContext();
                                    if (app != null) {
                                        app.requestBusinessSiteCategoryList();
                                    }
                                    getData();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onReceiveLocation(double Latitude, double Longitude) {
                }

                // On a location error, the chooser opens if no city is set; otherwise the stored
                // city is shown and its data loads.
                @Override
                public void onError(int code) {
                    closeWaitingDialog();
                    if (AppContext.mCurrCity == null) {
                        showCitysMenu();
                    } else {
                        mCurrCityName = AppContext.mCurrCity.name;
                        mCity.setText(mCurrCityName);
                        getData();
                    }
                }
            });
        }

    }

    /**
     * Requests the home index for the current location. The waiting dialog opened here is closed
     * by requestShangjiadongtai's callbacks after a success, or by onFailure below, and onFinish
     * ends any pull-to-refresh spinner.
     */
    private void getData() {
        showWaitingDialog("正在加载数据，请稍候...");
        HttpClientByLoction<TYHHomeIndexEntity> client = new HttpClientByLoction<TYHHomeIndexEntity>(
                getApplicationContext());
        client.setLogTag("lp");
        client.setGenericClass(Activity.class);
        client.setUrlPath("app.indexApi.index");
        client.setHttpCallBack(this);
        // The activity_list and goods_list nodes are parsed as Activity and Goods elements.
        client.addNode("activity_list", Activity.class);
        client.addNode("goods_list", Goods.class);
        client.setClsType(TYHHomeIndexEntity.class);
        client.setCusCallback(new HttpCallBack<TYHHomeIndexEntity>() {
            @Override
            public void onSuccess(TYHHomeIndexEntity m, Object newParam, Object... objects) {
                // The parsed entity is read from newParam, not from the first argument.
                TYHHomeIndexEntity resultEntity = (TYHHomeIndexEntity) newParam;
                mHomeIndexEntity = resultEntity;
                ArrayList<Activity> focus = resultEntity.data.focus;
                updateActivity(focus);
                ArrayList<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> quan = resultEntity.data.quan;
                // For an empty quan list, the grid's old items are left in place but the whole
                // area is hidden.
                if (quan == null || quan.isEmpty()) {
                    mHotArea.setVisibility(View.GONE);
                } else {
                    mHotArea.setVisibility(View.VISIBLE);
                    mApplication.quanlist = quan;
                    mBusinessDistGridViewAdapter.notifyDataSetChanged(quan);
                }
                // The action-list request is chained here; it closes the waiting dialog and fills
                // mFakeListviewLayout.
                requestShangjiadongtai();
            }

            @Override
            public void onFinish() {
                mPullRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // On failure the banner is emptied, which hides mActivityPager, because
                // updateActivity(null) leaves a count of 0.
                updateActivity(null);
                closeWaitingDialog();
                showToast("网络不给力，请稍后重试");
            }
        });
        client.sendPostRequest();
    }

    /**
     * Left empty because getData reads its result through the custom callback.
     */
    @Override
    public void onSuccess(TYHHomeIndexEntity m, Object newParam, Object... objects) {
    }

    /**
     * Shows the failure text and clears both the banner and the goods list.
     */
    @Override
    public void onFailure(Throwable e, String failureInfo) {
        showToast(failureInfo);
        updateActivity(null);
        updateGoods(null);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStateChage(int currentStatue) {
    }

    /**
     * The network check applies to every routed view. The four category ids open BusinessListAct
     * with fixed codes, and goods_more sends a broadcast for a receiver elsewhere in the app.
     */
    @Override
    public void onClick(View v) {
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            showToast("请连接网络后重试");
        } else {
            switch (v.getId()) {
                case R.id.class_food:
                    IntentUtility.toBusinessListAct(this, 11);
                    break;
                case R.id.class_entertainment:
                    IntentUtility.toBusinessListAct(this, 1);
                    break;
                case R.id.class_services:
                    IntentUtility.toBusinessListAct(this, 2);
                    break;
                case R.id.class_more:
                    IntentUtility.toBusinessListAct(this, -1);
                    break;
                case R.id.goods_more:
                    sendBroadcast(new Intent("com.mall.szhfree.OnHomeScreenMoreActionBtnClicked"));
                    break;
            }
        }
    }

    /**
     * Auto-advance restarts only when there are at least 2 banners; a single banner stays still.
     */
    @Override
    protected void onResume() {
        if (imagepager.getAdapter().getCount() > 1)
            mHandler.postDelayed(mSwitchRun, 3000);
        super.onResume();
        y = mPullRefreshScrollView.getScrollY();

    }

    @Override
    protected void onPause() {
        // Stops auto-advance while the screen is not in the foreground.
        mHandler.removeCallbacks(mSwitchRun);
        super.onPause();
        y = mPullRefreshScrollView.getScrollY();
    }

    /**
     * Rebuilds the banner from list. It stops the timer, replaces the dots, hides the pager at 0
     * items, returns to the first page otherwise, and restarts the 3-second timer only at 2 or
     * more items. For example, 1 item shows with a single white dot and never advances.
     */
    private void updateActivity(ArrayList<Activity> list) {
        mHandler.removeCallbacks(mSwitchRun);
        // Old dots are removed first so the dot count always equals the new page count.
        pointerlayout.removeAllViews();
        mActivityList = list;
        switchImages.clear();
        if (list != null) {
            switchImages.addAll(list);
        }
        imagepager.updateImages(switchImages);
        int count = imagepager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ImageView mImageView = new ImageView(this);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0)
                mImageView.setImageResource(R.drawable.white_point);
            else
                mImageView.setImageResource(R.drawable.gray_point);
            pointerlayout.addView(mImageView);
        }
        if (count == 0) {
            mActivityPager.setVisibility(View.GONE);
        } else {
            imagepager.setCurrentItem(0);
            mActivityPager.setVisibility(View.VISIBLE);
        }
        if (count > 1) {
            mHandler.postDelayed(mSwitchRun, 3000);
        }
    }

    private LinearLayout act_focuslyaout;
    public TextView mCity;
    public Button mGoodsMore;
    public PullToRefreshScrollView mPullRefreshScrollView;


    /**
     * Replaces the goods shown. A null list leaves both the backing list and the adapter empty.
     */
    private void updateGoods(ArrayList<Goods> list) {
        mGoodsList.clear();
        if (list != null) {
            mGoodsList.addAll(list);
        }
        // An exception from clear is caught and printed, so the method goes on to addAndUpdate.
        try {
            mGoodsAdapter.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            mGoodsAdapter.addAndUpdate(list);
        }
    }

    /**
     * Sets a list view's height to the total height of all its rows so that it can sit inside a
     * scroll view. Three rows of 100 pixels with a 1-pixel divider give 300 + 1 * 2 = 302 pixels.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // measure(0, 0) passes UNSPECIFIED specs in both directions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    FragmentManager fragmentManager;
    private TYHHaoyouQuanNearbyFragment qnbf;

    /**
     * Unregisters the receiver that onCreate registered through mContext.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistBroadcastReceiver();
    }

    private PopupWindow mCitySelectPopView;
    private GridView mCityGridView;
    private TextView mPopViewTitle;
    private TextView mPopViewCityLabel;
    private SharedPreferences mSearchKeywordSP;
    private BDLocation mBDLocation;
    private String mCurrCityName;
    /**
     * Adapter for the city grid in the popup. showCitysMenu and initCitySelectPopView load it with
     * the site list; for phone models in ignoreModelList the label background is cleared.
     */
    private HTBaseAdapter<SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity> mGridViewAdapter = new HTBaseAdapter<SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity>(
            null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(HomeAct.this, R.layout.cell_cityselectitem, null);
                CityGridViewHolder holder = new CityGridViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.cellcityselectitem_label);
                convertView.setTag(holder);
            }
            CityGridViewHolder holder = (CityGridViewHolder) convertView.getTag();
            SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity entity = (SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity) getItem(position);
            String model = android.os.Build.MODEL;
            if (AppConstant.HTAdaptivePhoneModel.ignoreModelList.contains(model)) {
                holder.label.setBackgroundColor(0);
            }
            holder.label.setText(entity.name);
            return convertView;
        }

        class CityGridViewHolder {
            public TextView label;
        }
    };

    private IntentFilter minIntentFilter = new IntentFilter();
    /**
     * All five actions registered in registBroadcastReceiver lead to the same result: the store
     * action list is requested again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.SelectTYHCityChanged")) {
                requestShangjiadongtai();
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.PublishActionComplete")) {
                requestShangjiadongtai();
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionCommentComplete")) {
                requestShangjiadongtai();
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionComplete")) {
                requestShangjiadongtai();
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.ActionLikeStatusChanged")) {
                requestShangjiadongtai();
            }

        }
    };

    /**
     * Builds the four main categories from the parallel categorydrawable, categorylable and
     * categorycode arrays; the length of categorycode sets the count.
     */
    private ArrayList<CategoryBtnInfo> initCategory() {
        ArrayList<CategoryBtnInfo> cates = new ArrayList<CategoryBtnInfo>();
        for (int index = 0; index < categorycode.length; index++) {
            CategoryBtnInfo info = new CategoryBtnInfo();
            info.srcPath = categorydrawable[index];
            info.label = categorylable[index];
            info.action = categorycode[index];
            info.type = CategoryBtnInfoType.CategoryBtnInfoTypeCate;
            cates.add(info);
        }
        return cates;
    }

    /**
     * Builds the quick categories from the same arrays as the category pager; here the length of
     * ActionCategoryBtn sets the count.
     */
    private ArrayList<CategoryBtnInfo> initQuickCate() {
        ArrayList<CategoryBtnInfo> quickcates = new ArrayList<CategoryBtnInfo>();
        for (int index = 0; index < ActionCategoryBtn.length; index++) {
            CategoryBtnInfo info = new CategoryBtnInfo();
            info.srcPath = SrcPathCategoryBtn[index];
            info.label = LabelCategoryBtn[index];
            info.action = ActionCategoryBtn[index];
            info.type = CategoryBtnInfoType.CategoryBtnInfoTypeCateQuick;
            quickcates.add(info);
        }
        return quickcates;
    }

    float y;

    /**
     * The popup needs a loaded, non-empty site list. It refreshes the grid and the located-city
     * label, then anchors the popup 50 dp above the bottom edge of search_layout.
     */
    public void showCitysMenu() {
        if (mApplication.mSiteListEntity == null || mApplication.mSiteListEntity.data.site == null
                || mApplication.mSiteListEntity.data.site.isEmpty()) {
            showToast("网络不给力，请稍后重试");
        } else {
            mGridViewAdapter.notifyDataSetChanged(mApplication.mSiteListEntity.data.site);
            refreshpopupviewfields();
            int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                    .getDisplayMetrics());
            mCitySelectPopView.showAsDropDown(search_layout, 0, -offset);
        }
    }

    /**
     * Confirming applies the located city and reloads unless the name is the same. Cancelling
     * keeps the current city, whose name it reads without a null check, and reloads its data.
     */
    private void changeCityDialog(final City city) {
        final FreeDialog mDialog = new FreeDialog(this);
        mDialog.setMessage("系统定位您在" + city.name + "，是否切换？");
        mDialog.setConfirmCallBack(new ConfirmCallBack() {
            @Override
            public void onCallBack() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                if (changeLocalCity(city)) {
                    getData();
                }

            }
        });
        mDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCurrCityName = AppContext.mCurrCity.name;
                mCity.setText(mCurrCityName);
                getData();
            }
        });
        mDialog.show();
    }

    /**
     * Sets the popup title from the current city and the located-city label from the last fix. The
     * label becomes a clickable shortcut only when the located city name begins with a city name
     * from the site list.
     */
    private void refreshpopupviewfields() {
        BDLocation curLoc = AppContext.staticloc;
        City curCity = AppContext.mCurrCity;
        ArrayList<City> cities = null;
        if (mApplication.mSiteListEntity == null) {
            cities = null;
        } else {
            cities = mApplication.mSiteListEntity.getmCityList();
        }
        if (curCity != null && !TextUtils.isEmpty(curCity.name)) {
            mPopViewTitle.setText("当前城市-" + curCity.name);
        } else {
            mPopViewTitle.setText("请选择当前城市");
        }
        City locatedCity;
        boolean isOpen = false;
        String diplayName = null;
        if (curLoc != null) {
            String loccityname = curLoc.getCity();
            if (!TextUtils.isEmpty(loccityname)) {
                City lc = null;
                for (City city : cities) {
                    String cityName = city.name;
                    // Matching is by prefix, so a located name like "Abc City" matches a list
                    // entry "Abc"; the first match in list order wins.
                    if (loccityname.startsWith(cityName)) {
                        diplayName = cityName;
                        isOpen = true;
                        lc = city;
                        break;
                    }
                }
                locatedCity = lc;
                if (isOpen) {
                    mPopViewCityLabel.setText(diplayName);
                    mPopViewCityLabel.setClickable(true);
                    mPopViewCityLabel.setBackgroundResource(R.drawable.xmldrawable_cityselect_bg);
                    mPopViewCityLabel.setTextColor(Color.BLACK);
                    mPopViewCityLabel.setGravity(Gravity.CENTER);
                    mPopViewCityLabel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Applies the city directly, without changeLocalCity, so the category
                            // list is not requested here. Home data reloads 200 ms later, and the
                            // SelectTYHCityChanged broadcast also reaches this activity's receiver
                            // and reloads the action list.
                            City city = locatedCity;
                            mApplication.setCurrentSelectCity(city);
                            AppContext.mCurrCity = city;
                            mCurrCityName = AppContext.mCurrCity.name;
                            mCity.setText(mCurrCityName);
                            mCity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getData();
                                }
                            }, 200);
                            mCitySelectPopView.dismiss();
                            sendBroadcast(new Intent("com.mall.szhfree.cityhaschange"));
                            sendBroadcast(new Intent("com.mall.szhfree.SelectTYHCityChanged"));
                        }
                    });
                } else {
                    // An unmatched location makes the label plain, grey and left-aligned, and
                    // removes its click handler.
                    mPopViewCityLabel.setText("定位失败");
                    mPopViewCityLabel.setClickable(false);
                    mPopViewCityLabel.setTextColor(Color.rgb(0x5A, 0x5A, 0x5A));
                    mPopViewCityLabel.setBackgroundDrawable(new BitmapDrawable());
                    mPopViewCityLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    mPopViewCityLabel.setOnClickListener(null);
                }
            } else {
                mPopViewCityLabel.setText("定位失败");
            }
        } else {
            mPopViewCityLabel.setText("定位失败");
            mPopViewCityLabel.setClickable(false);
            mPopViewCityLabel.setTextColor(Color.rgb(0x5A, 0x5A, 0x5A));
            mPopViewCityLabel.setBackgroundDrawable(new BitmapDrawable());
            mPopViewCityLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mPopViewCityLabel.setOnClickListener(null);
        }
    }

    /**
     * Returns false with no side effects when the city has the same name as the current one.
     * Otherwise it stores the city, swaps in the site-list instance whose name matches, and then
     * requests the site category list of that city. mSiteListEntity must already be loaded,
     * because it is read without a null check.
     */
    private boolean changeLocalCity(City city) {
        boolean returnvalue = false;
        if (AppContext.mCurrCity != null && city.name.equals(AppContext.mCurrCity.name)) {
            return returnvalue;
        }
        AppContext.setLocalCity(this, city);
        mCurrCityName = AppContext.mCurrCity.name;
        ArrayList<City> citise = mApplication.mSiteListEntity.getmCityList();
        for (City c : citise) {
            if (TextUtils.equals(mCurrCityName, c.name)) {
                AppContext.mCurrCity = c;
                AppContext.setLocalCity(this, c);
            }
        }
        AppContext app = (AppContext) getApplicationContext();
        if (app != null) {
            app.requestBusinessSiteCategoryList();
        }
        mCity.setText(mCurrCityName);

        returnvalue = true;
        return returnvalue;
    }

    private TextView mPopViewCancelBtn;

    /**
     * Builds the full-screen city popup. It stays focusable so that its key listener receives the
     * back key, and touches outside it are not handled by the popup.
     */
    private void initCitySelectPopView() {
        View containerView = View.inflate(this, R.layout.popupview_homeact_cityselect, null);
        containerView.setFocusable(true);
        containerView.setFocusableInTouchMode(true);
        containerView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnvalue = false;
                // Back is consumed only on ACTION_DOWN, only while the popup is showing and only
                // when no city is set, so the user cannot leave without choosing a city.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (null != mCitySelectPopView && mCitySelectPopView.isShowing()) {
                        if (AppContext.mCurrCity == null) {
                            showToast("请选择一个开通泰优惠的城市");
                            returnvalue = true;
                        }
                    }
                }
                return returnvalue;
            }
        });
        mCitySelectPopView = new PopupWindow(containerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCitySelectPopView.setFocusable(true);
        mCitySelectPopView.setOutsideTouchable(false);
        mPopViewCancelBtn = (TextView) containerView.findViewById(R.id.popupview_homeact_cityselect_cancelbtn);
        mPopViewCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button follows the same rule as back: it closes the popup only when a
                // city is already set.
                if (AppContext.mCurrCity == null) {
                    showToast("请选择一个开通泰优惠的城市");
                } else {
                    mCitySelectPopView.dismiss();
                }
            }
        });
        mPopViewTitle = (TextView) containerView.findViewById(R.id.popupview_homeact_cityselect_tv_title);
        mPopViewCityLabel = (TextView) containerView.findViewById(R.id.popupview_homeact_cityselect_tv_citylabel);
        mPopViewCityLabel.setText("获取定位信息...");
        mCityGridView = (GridView) containerView.findViewById(R.id.popupview_homeact_cityselect_gridview);
        mCityGridView.setAdapter(mGridViewAdapter);
        mCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                    showToast("请连接网络后重试");
                } else {
                    SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity entity = mApplication.mSiteListEntity.data.site
                            .get(position);
                    // A new City is built from the site entry, with sname as the code, instead of
                    // reusing an instance from getmCityList.
                    City city = new City();
                    city.name = entity.name;
                    city.code = entity.sname;
                    mApplication.setCurrentSelectCity(city);
                    AppContext.mCurrCity = city;
                    mApplication.requestSettingZoneList();
                    mCurrCityName = AppContext.mCurrCity.name;
                    mCity.setText(mCurrCityName);
                    // Site data is requested 200 ms later, and getData runs after it answers.
                    // A failure closes the waiting dialog shown here and still loads home data.
                    mCity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showWaitingDialog("正在加载数据，请稍候...");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("method", "app.index.sitedata");
                            if (AppContext.mCurrCity != null) {
                                params.put("sname", "" + AppContext.mCurrCity.code);
                            }
                            SZHTTPRequestTask task = new SZHTTPRequestTask(params, SZHAppIndexSiteDataEntity.class);
                            HashMap<String, String> ignore = new HashMap<String, String>();
                            ignore.put("\"child\":\"\"", "\"child\":null");
                            task.setIgnoreNode(ignore);
                            SZHTTPRequestMethod request = new SZHTTPRequestMethod();
                            request.sendHTPostRequest(task);
                            request.setClientCallBack(new SZHHTTPRequestCallBack() {
                                @Override
                                public void onRequestSuccessed(HTBaseEntity resultEntity) {
                                    SZHAppIndexSiteDataEntity entity = (SZHAppIndexSiteDataEntity) resultEntity;
                                    mApplication.siteDataEntity = entity;
                                    getData();
                                }

                                @Override
                                public void onRequestFailure(HTError error) {
                                    closeWaitingDialog();
                                    getData();
                                }
                            });
                        }
                    }, 200);
                    // The popup closes at once; the delayed request above runs after it has gone.
                    mCitySelectPopView.dismiss();
                    sendBroadcast(new Intent("com.mall.szhfree.cityhaschange"));
                    sendBroadcast(new Intent("com.mall.szhfree.SelectTYHCityChanged"));
                }
            }
        });
        if (mApplication.mSiteListEntity != null) {
            mGridViewAdapter.notifyDataSetChanged(mApplication.mSiteListEntity.data.site);
        }
    }


    /**
     * Requests up to 20 store actions, adding the user id when logged in, and sends
     * BaiduUtility.IsMyTown() along with the request. Results go to the custom callback, which
     * rebuilds mFakeListviewLayout and closes the waiting dialog in every outcome.
     */
    private void requestShangjiadongtai() {
        HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<TYHShangjiadongtaiEntity>(
                mContext);
        client.setUrlPath("core.action.storelist");
        client.addParam("pagesize", "20");
        if (LoginUtil.isLogin()) {
            client.addParam("uid", AppContext.user.user_id);
        }
        // This plain callback does nothing; the result is handled by the custom callback set
        // below.
        client.setHttpCallBack(new HttpCallBack<TYHShangjiadongtaiEntity>() {

            @Override
            public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam, Object... objects) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
            }
        });
        client.setClsType(TYHShangjiadongtaiEntity.class);
        client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {
            @Override
            public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam, Object... objects) {
                final TYHShangjiadongtaiEntity resultEntity = (TYHShangjiadongtaiEntity) newParam;
                // A missing or empty actlist clears the cells shown earlier and closes the dialog;
                // both steps are posted to the root layout.
                if (resultEntity == null
                        || resultEntity.data == null
                        || resultEntity.data.actlist == null
                        || resultEntity.data.actlist.isEmpty()) {
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFakeListviewLayout != null && mFakeListviewLayout.getChildCount() > 0) {
                                mFakeListviewLayout.removeAllViews();
                            }
                        }
                    });
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            closeWaitingDialog();
                        }
                    });
                } else {
                    // After 100 ms, the old cells are removed and one cell plus a 1-pixel grey
                    // divider is added for each action.
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFakeListviewLayout != null && mFakeListviewLayout.getChildCount() > 0) {
                                mFakeListviewLayout.removeAllViews();
                            }
                            int sw = getResources().getDisplayMetrics().widthPixels;
                            int w78 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78,
                                    getResources().getDisplayMetrics());
                            int i = sw - w78;
                            for (int index = 0; index < resultEntity.data.actlist.size(); index++) {
                                TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity actEntity = resultEntity.data.actlist
                                        .get(index);
                                TYHCellForActionStatusModel cellModel = new TYHCellForActionStatusModel(mContext,
                                        null, null);
                                TYHCellForActionStatusModel.EntityForCellStandard cellentity = new TYHCellForActionStatusModel.EntityForCellStandard();
                                cellentity.homeActionEntity = actEntity;
                                cellModel.setCellEntity(cellentity);
                                // Store distance is shown only when IsMyTown is true; otherwise it
                                // is hidden but still keeps its space.
                                if (BaiduUtility.IsMyTown()) {
                                    cellModel.getViewHolder().storedistance.setVisibility(View.VISIBLE);
                                } else {
                                    cellModel.getViewHolder().storedistance.setVisibility(View.INVISIBLE);
                                }

                                // Descriptions are limited to 3 lines with an end ellipsis.
                                cellModel.getViewHolder().storedescription.setIsEndEllipsable(true);
                                int ll = 3;
                                cellModel.getViewHolder().storedescription.setMaxLines(ll);
                                mFakeListviewLayout.addView(cellModel.getContentView());
                                View dividerview = new View(mContext);
                                dividerview.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
                                mFakeListviewLayout.addView(dividerview, new LinearLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));

                            }
                            // The dialog closes 250 ms after the cells are added.
                            rootLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeWaitingDialog();
                                }
                            }, 250);
                        }
                    }, 100);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // On failure the cells from earlier stay in place, and the dialog closes after 750
                // ms.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWaitingDialog();
                    }
                }, 750);
            }
        });
        client.sendPostRequest(BaiduUtility.IsMyTown());
    }

    /**
     * These five actions match the ones checked in mBroadcastReceiver. Registration goes through
     * mContext, so onDestroy must unregister it through the same context.
     */
    private void registBroadcastReceiver() {
        minIntentFilter.addAction("com.mall.szhfree.SelectTYHCityChanged");
        minIntentFilter.addAction("com.mall.szhfree.PublishActionComplete");
        minIntentFilter.addAction("com.mall.szhfree.DeleteActionComplete");
        minIntentFilter.addAction("com.mall.szhfree.DeleteActionCommentComplete");
        minIntentFilter.addAction("com.mall.szhfree.ActionLikeStatusChanged");
        mContext.registerReceiver(mBroadcastReceiver, minIntentFilter);
    }

    private void unRegistBroadcastReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }


}
