/*
 * Shows a paged list of stores fetched from the server, filtered by category, distance or area,
 * sort order and keyword, and in one mode lists the user's saved stores with long-press removal.
 * onCreate first requests site data and stores it on the application object, and only then calls
 * init, which creates the request client, builds the drop-down filter menus and chooses a mode
 * from the ACTION extra. Filters are written onto that one client with addParam and removeParam,
 * and getData adds only paging and keyword values before sending, so each request carries whatever
 * filters earlier steps set. Results go to the paging helper that feeds the adapter, while the
 * loading view shows progress, empty and error states. A bar at the top shows the current address
 * and can refresh it.
 */
package com.mall.szhfree.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Main2Activity;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessAdapter;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.business.bean.Result_BusinessList;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTUtils.HTNetwork;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.AppConstant;
import com.mall.szhfree.util.BaiduUtility;
import com.mall.szhfree.util.BaiduUtility.LocationListener;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.util.PagingUtlity.PagingListener;
import com.mall.szhfree.view.DropMenusView;
import com.mall.szhfree.view.DropMenusView.Menu;
import com.mall.szhfree.view.DropMenusView.Menus;
import com.mall.szhfree.view.DropMenusView.onSelectListener;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LoadingView;
import com.mall.szhfree.view.SearchBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class BusinessListAct extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {

    /**
     * Filled in from the layout through the ViewAnno id rather than a findViewById call here, so
     * it must be bound before onCreate uses it to set the adapter.
     */
    @ViewAnno(id = R.id.list)
    public PullToRefreshListView mListView;
    public BusinessAdapter mAdapter;
    /**
     * Owns paging for the list: it supplies the page size and next page number to getData, takes
     * each page of stores, and is handed to the map screen through a global.
     */
    public PagingUtlity<Business> mPagingUtlity;
    public LoadingView mLoadingView;
    private Context mContext;

    private TextView mRefreshLocationLayoutLabel;
    private ImageView mRefreshLocationLayoutBtn;
    private ProgressBar mRefreshLocationLayoutPB;
    private RelativeLayout mRefreshLocationLayout;

    /**
     * All three are inflated from the same popup layout by initPopupViewField.
     */
    private View mPopViewCategory, mPopViewDisatnce, mPopViewSort;
    private DropMenusView mMenuView;
    private PopupWindow mPopupWindow;

    /**
     * Confirmation dialog for removing a saved store; created on the first long press and reused
     * after that.
     */
    FreeDialog mDialog;

    /**
     * Intent extra keys; ACTION picks one of the ACTION_ modes below, and absent defaults to
     * ACTION_LIST everywhere it is read.
     */
    public static final String ACTION = "ACTION";
    public static final String KEYWORD = "keyword";
    public static final String CATE = "cate";
    public static final String Region = "region";

    public static final int ACTION_LIST = 0;
    public static final int ACTION_SEARCH = 1;
    public static final int ACTION_RECORD = 2;
    public static final int ACTION_REGION = 3;
    public static final int ACTION_CATE = 4;

    /**
     * Created in init, not onCreate, so every method that touches it (initMenuView, requestRegion,
     * getData) depends on init having run first.
     */
    private HttpClientByLoction<Result_BusinessList> client;
    /**
     * Filter menus in fixed order: index 0 is category, 1 is distance or area, 2 is sort. mState1
     * is the first-level choice and mState2 the second-level one, with -1 in mState2 meaning no
     * second-level choice.
     */
    private List<Menus> menus;

    /**
     * keyword is sent with every request; city holds the city name seen last, so onResume can tell
     * when the user has switched city.
     */
    private String keyword = "", city = "";

    /**
     * Text shown in the loading view when a refresh returns no stores and the adapter is empty;
     * each mode sets its own wording.
     */
    public String nullTip = "";

    /**
     * Set once a mode has matched its incoming category or region to a menu entry, so that
     * matching is done only the first time init reaches it.
     */
    boolean isInitQuickCategory = false;
    int removePosition = 0;

    /**
     * Builds a full-width popup whose height wraps its content, and inflates one view per filter
     * from the same layout with no parent, so none of them is attached yet.
     */
    private void initPopupViewField() {
        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        mPopViewCategory = LayoutInflater.from(this).inflate(
                R.layout.popupview_business_sitecategory_select, null);
        mPopViewDisatnce = LayoutInflater.from(this).inflate(
                R.layout.popupview_business_sitecategory_select, null);
        mPopViewSort = LayoutInflater.from(this).inflate(
                R.layout.popupview_business_sitecategory_select, null);
    }

    /**
     * Requests the location once when the screen opens and wires the refresh button to request it
     * again; each listener callback stops the location service so it does not keep running after
     * one answer.
     */
    private void initRefreshLocationLayout() {
        mRefreshLocationLayout = ((RelativeLayout) super.findViewById(R.id.act_businesslist_layout_location));
        mRefreshLocationLayoutLabel = ((TextView) super.findViewById(R.id.act_businesslist_tv_locationdesc));
        final BaiduUtility du = BaiduUtility.getInstance(getApplicationContext());
        du.requestLocation(new LocationListener() {
            @Override
            public void onReceiveLocation2(double Latitude,
                                           double Longitude, String city, BDLocation location) {
                // A location with an empty address counts as a failure; only a non-empty address
                // is shown and saved on the application object for other screens to read.
                if (location != null) {
                    String addr = location.getAddrStr();
                    if (TextUtils.isEmpty(addr)) {
                        mRefreshLocationLayoutLabel.setText("获取当前位置失败");
                    } else {
                        mRefreshLocationLayoutLabel.setText("当前位置: " + addr);
                        // Only this first lookup stores the location on the application; the
                        // refresh button path below updates the label alone.
                        mApplication.setmCLocation(location);
                    }
                } else {
                    mRefreshLocationLayoutLabel.setText("获取当前位置失败");
                }
                du.Stop();
            }

            @Override
            public void onReceiveLocation(double Latitude, double Longitude) {
                du.Stop();
            }

            @Override
            public void onError(int code) {
                du.Stop();
            }
        });

        // The click handler reads mRefreshLocationLayoutPB only when clicked, by which time the
        // lookup below has assigned it.
        mRefreshLocationLayoutBtn = ((ImageView) super.findViewById(R.id.act_businesslist_iv_refreshlocation));
        mRefreshLocationLayoutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the button for a spinner until a result or an error arrives.
                mRefreshLocationLayoutBtn.setVisibility(View.GONE);
                mRefreshLocationLayoutPB.setVisibility(View.VISIBLE);
                final BaiduUtility du = BaiduUtility.getInstance(getApplicationContext());
                du.requestLocation(new LocationListener() {
                    @Override
                    public void onReceiveLocation2(double Latitude,
                                                   double Longitude, String city, final BDLocation location) {
                        // The label update and the button restore are posted 750 ms later, so the
                        // spinner stays visible at least that long even when the answer comes back
                        // at once; the service is stopped straight away.
                        mRefreshLocationLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (location != null) {
                                    String addr = location.getAddrStr();
                                    if (TextUtils
                                            .isEmpty(addr)) {
                                        mRefreshLocationLayoutLabel
                                                .setText("获取当前位置失败");
                                    } else {
                                        mRefreshLocationLayoutLabel
                                                .setText("当前位置: "
                                                        + addr);
                                    }
                                } else {
                                    mRefreshLocationLayoutLabel
                                            .setText("获取当前位置失败");
                                }
                                mRefreshLocationLayoutBtn
                                        .setVisibility(View.VISIBLE);
                                mRefreshLocationLayoutPB
                                        .setVisibility(View.GONE);
                            }
                        }, 750);
                        du.Stop();
                    }

                    @Override
                    public void onReceiveLocation(double Latitude,
                                                  double Longitude) {
                        du.Stop();
                    }

                    @Override
                    public void onError(int code) {
                        // On error the button comes back at once and the label keeps its old text.
                        mRefreshLocationLayoutBtn.setVisibility(View.VISIBLE);
                        mRefreshLocationLayoutPB.setVisibility(View.GONE);
                        du.Stop();
                    }
                });
            }
        });
        mRefreshLocationLayoutPB = ((ProgressBar) super
                .findViewById(R.id.act_businesslist_pb_refreshlocation));

        mRefreshLocationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the city name in effect at creation so onResume can compare against it; no city
        // is stored as an empty string.
        if (null != AppContext.mCurrCity) {
            city = new String(AppContext.mCurrCity.name);
        } else {
            city = "";
        }
        mContext = this;
        addView(R.layout.act_businesslist);
        mLoadingView = ((LoadingView) findViewById(R.id.loadingview));
        // Touching the error or empty tip retries by reloading the first page.
        mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
            @Override
            public void onTouchTip() {
                getData(true);
            }
        });

        // Turns the second right-hand title button into an icon-only button with the location
        // drawable on its right side; its click opens the map in btnright2Click.
        if (null != btnRight2) {
            Drawable icon = getResources().getDrawable(R.drawable.sz_common_location);
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            btnRight2.setText(null);
        }

        mAdapter = new BusinessAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Pull-down refresh asks for page 1 and pulling up for more asks for the next page; both
        // go through the one-argument getData.
        mPagingUtlity = new PagingUtlity<>(mContext, mListView, mAdapter, new PagingListener() {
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
        }, 15);

        // Requests site data for the current city, sending the city code as sname when a city is
        // set, before any list is loaded.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "app.index.sitedata");
        if (AppContext.mCurrCity != null) {
            params.put("sname", AppContext.mCurrCity.code + "");
        }
        SZHTTPRequestTask task = new SZHTTPRequestTask(params,
                SZHAppIndexSiteDataEntity.class);
        // empty "child" strings are turned into null before parsing
        HashMap<String, String> ignore = new HashMap<String, String>();
        ignore.put("\"child\":\"\"", "\"child\":null");
        task.setIgnoreNode(ignore);

        final SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        showWaitingDialog("正在加载数据，请稍候...");
        // Success and failure both close the waiting dialog and call init, so the list loads even
        // when site data could not be fetched; only success replaces the application's
        // siteDataEntity.
        request.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                SZHAppIndexSiteDataEntity entity = (SZHAppIndexSiteDataEntity) resultEntity;
                AppContext app = (AppContext) getApplicationContext();
                if (null != app) {
                    app.siteDataEntity = entity;
                }
                closeWaitingDialog();
                init();
            }

            @Override
            public void onRequestFailure(HTError error) {
                closeWaitingDialog();
                init();
            }
        });

        // Runs right after the site request is sent, without waiting for it, so the address bar
        // fills in on its own schedule.
        initRefreshLocationLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no network only a toast is shown and nothing reloads.
        if (!HTNetwork.isNetworkConnected(mContext)) {
            showToast("请连接网络后重试");
        } else {
            String s = "";
            if (null == AppContext.mCurrCity) {
                s = "";
            } else {
                s = AppContext.mCurrCity.name;
            }
            // Reloads only when the city name differs from the one recorded. For example, city was
            // "" with no current city; after the user picks a city its name no longer matches, so
            // site data is fetched again and init rebuilds the client, the menus and the list for
            // the new city. On the first resume after onCreate the names match, so no second
            // request is made.
            if (!city.equals(s)) {
                city = new String(s);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "app.index.sitedata");
                if (AppContext.mCurrCity != null) {
                    params.put("sname", AppContext.mCurrCity.code + "");
                }
                SZHTTPRequestTask task = new SZHTTPRequestTask(params,
                        SZHAppIndexSiteDataEntity.class);
                HashMap<String, String> ignore = new HashMap<String, String>();
                ignore.put("\"child\":\"\"", "\"child\":null");
                task.setIgnoreNode(ignore);

                final SZHTTPRequestMethod request = new SZHTTPRequestMethod();
                request.sendHTPostRequest(task);
                showWaitingDialog("正在加载数据，请稍候...");
                request.setClientCallBack(new SZHHTTPRequestCallBack() {
                    @Override
                    public void onRequestSuccessed(HTBaseEntity resultEntity) {
                        SZHAppIndexSiteDataEntity entity = (SZHAppIndexSiteDataEntity) resultEntity;
                        AppContext app = (AppContext) getApplicationContext();
                        if (null != app) {
                            app.siteDataEntity = entity;
                        }
                        closeWaitingDialog();
                        init();
                    }

                    @Override
                    public void onRequestFailure(HTError error) {
                        closeWaitingDialog();
                        init();
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        // When leaving the saved-stores screen while logged in, tells the login state manager
        // about the current user, before the base class stops.
        if (getIntent().getIntExtra(ACTION, ACTION_LIST) == ACTION_RECORD && null != AppContext.user) {
            LoginStateManager.getInstance().notifyLogin(AppContext.user);
        }
        super.onStop();
    }

    /**
     * Runs after the site-data request completes, and again whenever onResume sees a city change.
     * It resets paging, builds a new client (dropping any parameters set on the old one) and then
     * configures the screen by mode. The client must exist before initMenuView runs, because that
     * method adds parameters to it.
     */
    private void init() {
        mPagingUtlity.init();
        keyword = getIntent().getStringExtra(KEYWORD);
        client = new HttpClientByLoction<Result_BusinessList>(
                getApplicationContext());
        client.setLogTag("lp");
        client.setGenericClass(Result_BusinessList.class);
        Intent intent = super.getIntent();
        switch (intent.getIntExtra(ACTION, ACTION_LIST)) {
            // Browse mode: no back button, guide image shown once, and either all stores or stores
            // of a category passed in ExtrasEntity.
            case ACTION_LIST: {
                btnLeft.setVisibility(View.INVISIBLE);
                setTitle(getString(R.string.title_business_all));
                initMenuView();
                client.setUrlPath("app.storesearch.storelist");
                // The guide is shown through the main activity, so this mode relies on that
                // activity's instance being available.
                if (AppContext.isFirstShow(this, "BusinessListAct")) {
                    Main2Activity.getInstance().showGuide(R.drawable.guide_business);
                }
                nullTip = "没有找到合适的商户 \n请更改筛选条件";
                AppConstant.HTTransEntityProtocol entity = (AppConstant.HTTransEntityProtocol) intent
                        .getSerializableExtra("ExtrasEntity");
                if (entity == null) {
                    setTitle(getString(R.string.title_business_all));
                    if (!HTNetwork.isNetworkConnected(mContext)) {
                        showToast("请连接网络后重试");
                    } else {
                        getData(true);
                    }
                } else {
                    // A passed category sets its name as the label of the menu view with id 10 and
                    // on transCategoryLabel, then finds the first-level category entry whose name
                    // equals that title and selects it; matching is by name, not id. The first
                    // match wins.
                    String cate_id = entity.id;
                    String title = entity.name;
                    if (!TextUtils.isEmpty(title)) {
                        TextView btn = (TextView) mMenuView.getView()
                                .findViewById(10);
                        if (null != btn) {
                            btn.setText(title);
                        }

                        mMenuView.transCategoryLabel = title;
                        if (!isInitQuickCategory) {
                            Menus group = this.menus.get(0);
                            if (null != group && null != group.mMenu1) {
                                for (int i = 0; i < group.mMenu1.size(); i++) {
                                    Menu m = group.mMenu1.get(i);
                                    if (TextUtils.equals(m.name, title)) {
                                        group.mState1 = i;
                                        break;
                                    }
                                }
                            }

                            isInitQuickCategory = true;
                        }
                    }

                    // With a passed category the back button is shown, and the three-argument
                    // getData sends cate_id under cate.
                    btnLeft.setVisibility(View.VISIBLE);
                    if (!HTNetwork.isNetworkConnected(mContext)) {
                        showToast("请连接网络后重试");
                    } else {
                        getData(true, cate_id, ParamsType.Cate);
                    }
                }
                break;
            }

            // Search mode puts a search bar in the title, fills it with the KEYWORD extra and
            // loads results for it; the map button is visible here.
            case ACTION_SEARCH: {
                initMenuView();
                initSearchView();
                btnLeft.setVisibility(View.VISIBLE);
                btnRight2.setVisibility(View.VISIBLE);
                client.setUrlPath("app.storesearch.storelist");
                String str = getIntent().getStringExtra(KEYWORD);
                EditText searchText = (EditText) findViewById(R.id.search_edit_text);
                searchText.setText(str);
                keyword = str;
                nullTip = "没有找到合适的商户 \n请更改筛选条件";
                if (!HTNetwork.isNetworkConnected(mContext)) {
                    showToast("请连接网络后重试");
                } else {
                    getData(true);
                }
                break;
            }
            // Saved-stores mode uses a different endpoint, turns off pull to refresh and loading
            // more, and enables long press to remove an entry. initMenuView is not called, so no
            // filter parameters are set on the client.
            case ACTION_RECORD:
                btnLeft.setVisibility(View.VISIBLE);
                btnRight2.setVisibility(View.INVISIBLE);
                setTitle(getString(R.string.title_business_mine));
                client.setUrlPath("app.user.mycollects");
                mListView.setMode(Mode.DISABLED);
                mListView.getRefreshableView().setOnItemLongClickListener(this);
                nullTip = "您还没有收藏过的商户";
                if (!HTNetwork.isNetworkConnected(mContext)) {
                    showToast("请连接网络后重试");
                } else {
                    getData(true);
                }
                break;

            // Region mode loads stores for the REGION extra only when it is non-empty; the region
            // is sent as area through requestRegion.
            case ACTION_REGION: {
                btnLeft.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.title_business_all));
                initMenuView();
                String region = getIntent().getStringExtra(Region);
                if (!TextUtils.isEmpty(region)) {
                    client.setUrlPath("app.storesearch.storelist");
                    nullTip = "没有找到合适的商户 \n请更改筛选条件";
                    requestRegion(region, ParamsType.Region);
                }
                // Walks every second-level list of the distance/area menu for an entry whose id
                // equals the region, then shows its name on the second menu button and selects it.
                // break leaves only the inner loop, so if the id appears in several lists the last
                // match is the one kept.
                if (!isInitQuickCategory) {
                    Menus menus = this.menus.get(1);
                    Iterator<Entry<Integer, List<Menu>>> iter = menus.mMenu2.entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, List<Menu>> entry = iter.next();
                        Integer key1 = entry.getKey();
                        List<Menu> mMenu1 = entry.getValue();
                        for (int i = 0; i < mMenu1.size(); i++) {
                            Menu menuItem = mMenu1.get(i);
                            if (TextUtils.equals(region, menuItem.id)) {
                                // Updates the second drop-down label.
                                mMenuView.mMenuViews.get(1).setText(menuItem.name);
                                menus.mState1 = key1;
                                menus.mState2 = i;
                                break;
                            }
                        }
                    }

                    isInitQuickCategory = true;
                }
                break;
            }

            // Category mode does the same as region mode, but with the CATE string extra, the
            // category menu (index 0) and the first menu button.
            case ACTION_CATE: {
                btnLeft.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.title_business_all));
                initMenuView();
                String cate = getIntent().getStringExtra(CATE);
                if (!TextUtils.isEmpty(cate)) {
                    client.setUrlPath("app.storesearch.storelist");
                    nullTip = "没有找到合适的商户 \n请更改筛选条件";
                    requestRegion(cate, ParamsType.Cate);
                }
                if (!isInitQuickCategory) {
                    Menus menus = this.menus.get(0);
                    if (null != menus && null != menus.mMenu2) {
                        Iterator<Entry<Integer, List<Menu>>> iter = menus.mMenu2.entrySet()
                                .iterator();
                        while (iter.hasNext()) {
                            Entry<Integer, List<Menu>> entry = iter.next();
                            Integer key1 = entry.getKey();
                            List<Menu> mMenu1 = entry.getValue();
                            for (int i = 0; i < mMenu1.size(); i++) {
                                Menu menuItem = mMenu1.get(i);
                                if (TextUtils.equals(cate, menuItem.id)) {
                                    mMenuView.mMenuViews.get(0).setText(menuItem.name);
                                    menus.mState1 = key1;
                                    menus.mState2 = i;
                                    break;
                                }
                            }
                        }
                    }
                    isInitQuickCategory = true;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Sends a filtered refresh built from the current menu state plus one passed value. The
     * category comes from the category menu: its second-level item when mState2 is not -1,
     * otherwise its first-level item. For Cate the passed id is then put under cate as well; for
     * Region it goes under area and distance_range is removed, so the request is not filtered by
     * distance at the same time.
     */
    private void requestRegion(String region, ParamsType type) {
        MobclickAgent.onEvent(mContext, "NearByShopsFilter");
        // Clears the list so the loading view shows while the filtered page loads.
        mAdapter.clear();
        Menus cateMenu = this.menus.get(0);
        String cate;
        if (cateMenu.mState2 != -1) {
            cate = cateMenu.mMenu2.get(cateMenu.mState1).get(cateMenu.mState2).id;
        } else {
            cate = cateMenu.mMenu1.get(cateMenu.mState1).id;
        }
        client.addParam("cate", cate);
        if (type == ParamsType.Cate) {
            client.addParam("cate", region);
        } else if (type == ParamsType.Region) {
            client.addParam("area", region + "");
            client.removeParam("distance_range");
        }
        // Sort comes from the first-level choice of the third menu.
        client.addParam("sort", menus.get(2).mMenu1.get(menus.get(2).mState1).id);
        client.addParam("keyword", keyword);
        getData(true);
    }

    /**
     * Builds the three filter menus from MenuCondition and the drop-down view that shows them,
     * applying an integer CATE extra as the preselected category. -100 stands for the extra being
     * absent.
     */
    private void initMenuView() {
        LinearLayout mMenuLayout = (LinearLayout) findViewById(R.id.menulayout);
        menus = new ArrayList<Menus>();
        MenuCondition.initMenu(this, menus);
        int cate = getIntent().getIntExtra(CATE, -100);
        if (cate != -100) {
            btnLeft.setVisibility(View.VISIBLE);
            // Maps the CATE code to a first-level category index; for example code 1 selects index
            // 2 and code 11 index 1. Codes not listed leave the default selection.
            switch (cate) {
                case -1:
                    menus.get(0).mState1 = 4;
                    break;
                case 1:
                    menus.get(0).mState1 = 2;
                    break;
                case 2:
                    menus.get(0).mState1 = 3;
                    break;
                case 11:
                    menus.get(0).mState1 = 1;
                    break;
            }
        }
        // Outside search mode the distance/area menu starts at its first entry, whichever branch
        // IsMyTown takes.
        if (getIntent().getIntExtra(ACTION, ACTION_LIST) != ACTION_SEARCH) {
            if (BaiduUtility.IsMyTown()) {
                menus.get(1).mState1 = 0;
            } else {
                menus.get(1).mState1 = 0;
            }
        }
        mMenuView = new DropMenusView(this, menus, new onSelectListener() {
            @Override
            public void onSelect(int menu1, int menu2) {
                System.out.println();
            }

            // Runs after the user changes any drop-down. It clears the list, rebuilds cate,
            // distance_range or area, sort and keyword from the menu states, and reloads page 1.
            @Override
            public void onSelect() {
                MobclickAgent.onEvent(mContext, "NearByShopsFilter");
                mAdapter.clear();
                Menus cateMenu = BusinessListAct.this.menus.get(0);
                String cate;
                if (cateMenu.mState2 != -1) {
                    cate = cateMenu.mMenu2.get(cateMenu.mState1).get(cateMenu.mState2).id;
                } else {
                    cate = cateMenu.mMenu1.get(cateMenu.mState1).id;
                }
                client.addParam("cate", cate);

                Menus rangeMenu = BusinessListAct.this.menus.get(1);
                // In the user's own town the first five entries (indexes 0 to 4) are distances and
                // later ones open area lists; elsewhere only index 0 is a distance. For example,
                // in town with mState1 6 and mState2 2, area becomes mMenu2.get(6).get(2).id and
                // distance_range is removed.
                if (BaiduUtility.IsMyTown()) {
                    if (rangeMenu.mState1 <= 4) {
                        client.addParam("distance_range",
                                rangeMenu.mMenu1.get(rangeMenu.mState1).id);
                        client.removeParam("area");
                    } else {
                        if (null != rangeMenu.mMenu2) {
                            int state1 = rangeMenu.mState1;
                            int state2 = rangeMenu.mState2;
                            List<Menu> m2s = rangeMenu.mMenu2.get(state1);
                            if (null != m2s && m2s.size() > 0) {
                                Menu m2 = m2s.get(state2);
                                String zid = m2.id;
                                @SuppressWarnings("unused")
                                String name = m2.name;
                                client.addParam("area", zid + "");
                            } else {
                                client.addParam("area", "");
                            }
                            client.removeParam("distance_range");
                        }
                    }
                } else {
                    // Outside the user's town any index above 0 is treated as an area selection.
                    if (rangeMenu.mState1 <= 0) {
                        client.addParam("distance_range",
                                rangeMenu.mMenu1.get(rangeMenu.mState1).id);
                        client.removeParam("area");
                    } else {
                        if (null != rangeMenu.mMenu2) {
                            int state1 = rangeMenu.mState1;
                            int state2 = rangeMenu.mState2;
                            List<Menu> m2s = rangeMenu.mMenu2.get(state1);
                            if (null != m2s && m2s.size() > 0) {
                                Menu m2 = m2s.get(state2);
                                String zid = m2.id;
                                @SuppressWarnings("unused")
                                String name = m2.name;
                                client.addParam("area", zid + "");
                            } else {
                                client.addParam("area", "");
                            }
                            client.removeParam("distance_range");
                        }
                    }
                }

                client.addParam("sort", menus.get(2).mMenu1.get(menus.get(2).mState1).id);
                client.addParam("keyword", keyword);
                getData(true);
            }

            @Override
            public void onSelected(Menu m, Menu m2) {

            }
        });
        // Replaces any menu view from an earlier init, so a repeat call does not stack menus.
        mMenuLayout.removeAllViews();
        mMenuLayout.addView(mMenuView.getView());
        // A quick category passed as an integer extra is sent as cate right away, before any menu
        // selection.
        int quickCate = getIntent().getIntExtra(CATE, -100);
        if (quickCate != -100) {
            client.addParam("cate", String.valueOf(quickCate));
        }


        // Distance is applied only when no keyword was passed, so a search arriving with a keyword
        // is not limited by the default distance.
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEYWORD))) {
            client.addParam("distance_range", menus.get(1).mMenu1.get(menus.get(1).mState1).id);
        }
    }

    /**
     * Puts a search bar centred in the title area with 3 dp padding and 44 dp side margins; at
     * density 2.0, for example, that is 6 px padding and 88 px margins.
     */
    private void initSearchView() {
        SearchBarView mSBarView = new SearchBarView(mContext);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, getResources().getDisplayMetrics());
        mSBarView.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                44, getResources().getDisplayMetrics());
        layoutParams.setMargins(margin, 0, margin, 0);
        setTitle(mSBarView, layoutParams);
        final EditText searchText = (EditText) mSBarView.findViewById(R.id.search_edit_text);
        searchText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Acts only on the Enter key press, not its release, so one Enter triggers one
                // search; returning true consumes the key either way.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && KeyEvent.ACTION_DOWN == event.getAction()) {
                    String kword = searchText.getText()
                            .toString().trim();
                    if (TextUtils.isEmpty(kword)) {
                        showToast("请输入商家名，地址");
                    } else {
                        keyword = kword;
                        // Search history keeps up to 10 distinct keywords, newest first. A new
                        // keyword is put in front and, if that makes 11, the one at index 10 (the
                        // oldest) is dropped. A repeated keyword is moved to the front, so the
                        // size stays the same.
                        HTSharedPreferenceManager mManager = HTSharedPreferenceManager
                                .getSharedPreferenceManagerInstance(mContext);
                        ArrayList<String> kws = mManager
                                .getKeywordHistory();
                        if (null == kws) {
                            kws = new ArrayList<String>();
                        }
                        if (!kws.contains(keyword)) {
                            kws.add(0, keyword);
                            if (kws.size() > 10) {
                                kws.remove(10);
                            }
                            mManager.saveKeywordHistory(kws);
                        } else {
                            kws.remove(keyword);
                            kws.add(0, keyword);
                            if (kws.size() > 10) {
                                kws.remove(10);
                            }
                            mManager.saveKeywordHistory(kws);
                        }
                        // Hides the soft keyboard before the new results load.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        getData(true);
                    }
                    result = true;
                }
                return result;
            }
        });
        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.d("hasFocus:" + hasFocus);
            }
        });
    }

    /**
     * Loads one page with the client's current filters. isR true asks for page 1 and makes a
     * non-empty result reset the paging helper before adding it; false asks for the helper's next
     * page and appends. The loading view covers the list only while the adapter is empty, so
     * loading more does not hide rows already shown.
     */
    private void getData(final boolean isR) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mLoadingView.showLoadingView("数据加载中...");
        }
        String pagesize = String.valueOf(mPagingUtlity.getPageSize());
        client.addParam("pagesize", pagesize);
        String curpage = String.valueOf(isR ? 1 : mPagingUtlity.getRequestPage());
        client.addParam("curpage", curpage);
        client.addParam("keyword", keyword);
        client.setHttpCallBack(new HttpCallBack<Result_BusinessList>() {
            @Override
            public void onSuccess(Result_BusinessList m, Object newParam,
                                  Object... objects) {
                Logger.d(BusinessListAct.this.client.mParams.toString());
                // A null, missing or empty store list counts as no results. On a refresh the
                // helper is still reset, and the empty tip appears only if nothing is left in the
                // adapter.
                if (m != null && m.store_list != null && !m.store_list.isEmpty()) {
                    if (isR) {
                        BusinessListAct.this.mPagingUtlity.init();
                    }
                    BusinessListAct.this.mPagingUtlity.addData(m.store_list);
                    BusinessListAct.this.mPagingUtlity.setTotalPage(m.totalpage);
                    BusinessListAct.this.mLoadingView.showFinish();

                    // Each non-empty page is broadcast with the paging helper attached as
                    // ExtrasEntity, so receivers of the update action get the current paging
                    // state.
                    Intent intent = new Intent();
                    intent.setAction("com.mall.szhfree.update");
                    intent.putExtra("ExtrasEntity", mPagingUtlity);
                    sendBroadcast(intent);
                } else {
                    if (isR) {
                        BusinessListAct.this.mPagingUtlity.init();
                    }
                    if (BusinessListAct.this.mAdapter == null || BusinessListAct.this.mAdapter.getCount() == 0) {
                        BusinessListAct.this.mLoadingView.showMessageView(nullTip);
                    }
                }
            }

            // Runs however the request ends, so the pull-to-refresh indicator and the loading
            // dialog are always closed.
            @Override
            public void onFinish() {
                mListView.onRefreshComplete();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A thrown error shows a generic network message; otherwise the server's failure
                // text is shown. The error view can be tapped to retry.
                if (null != e) {
                    mLoadingView.showErrorView("网络不给力，点击重新加载");
                } else {
                    mLoadingView.showErrorView(failureInfo);
                }
            }
        });
        client.sendPostRequest();
    }

    /**
     * Same paging, display and callback flow as the one-argument getData, but also sends cate_id
     * as a filter before the request. The broadcast sent on success carries no paging extra.
     */
    private void getData(final boolean isR, String cate_id, ParamsType type) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mLoadingView.showLoadingView("数据加载中...");
        }
        client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
        client.addParam("curpage", String.valueOf(isR ? 1 : mPagingUtlity.getRequestPage()));
        if (type == ParamsType.Cate) {
            client.addParam("cate", cate_id);
        } else if (type == ParamsType.Cate) {
            client.addParam("region", cate_id);
        }
        client.addParam("keyword", keyword);
        client.setHttpCallBack(new HttpCallBack<Result_BusinessList>() {
            @Override
            public void onSuccess(Result_BusinessList m, Object newParam,
                                  Object... objects) {
                Logger.d(BusinessListAct.this.client.mParams.toString());
                if (m != null && m.store_list != null && !m.store_list.isEmpty()) {
                    if (isR) {
                        BusinessListAct.this.mPagingUtlity.init();
                    }
                    BusinessListAct.this.mPagingUtlity.addData(m.store_list);
                    BusinessListAct.this.mPagingUtlity.setTotalPage(m.totalpage);
                    BusinessListAct.this.mLoadingView.showFinish();

                    Intent intent = new Intent();
                    intent.setAction("com.mall.szhfree.update");
                    sendBroadcast(intent);
                } else {
                    if (isR) {
                        BusinessListAct.this.mPagingUtlity.init();
                    }
                    if (BusinessListAct.this.mAdapter == null || BusinessListAct.this.mAdapter.getCount() == 0) {
                        BusinessListAct.this.mLoadingView.showMessageView(nullTip);
                    }
                }
            }

            @Override
            public void onFinish() {
                mListView.onRefreshComplete();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                if (null != e) {
                    mLoadingView.showErrorView("网络不给力，点击重新加载");
                } else {
                    mLoadingView.showErrorView(failureInfo);
                }
            }
        });
        Logger.d(client.mParams.toString());
        client.sendPostRequest();
    }

    /**
     * Opens the map of the loaded stores. The paging helper is handed over through a global in
     * AppConstant, so the map shows the same pages; the base class handler for the first right
     * button runs afterwards.
     */
    @Override
    protected void btnright2Click() {
        if (!HTNetwork.isNetworkConnected(mContext)) {
            showToast("请连接网络后重试");
        } else {
            MobclickAgent.onEvent(mContext, "NearByShopMapClick");
            Intent mIntent = new Intent(mContext, BusinessListMapAct.class);
            AppConstant.mGlobalPagingUtlity = mPagingUtlity;
            startActivity(mIntent);
            super.btnright1Click();
        }
    }

    /**
     * List positions include header rows, so the header count is subtracted to index the adapter.
     * For example, with one header, a tap on position 1 opens the first store.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int dataPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
        IntentUtility.toBusinessDetail(mContext, ((Business) mAdapter.getItem(dataPosition)).store_id);
    }

    /**
     * Asks for confirmation, then sends the store id with act -1 to app.store.collect and reloads
     * page 1 on success. Failures are ignored. The dialog is created once and reused. Returning
     * true consumes the long press, so letting go does not also open the store.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Header rows are subtracted as in onItemClick; the adapter index is captured now but the
        // item is read only when the user confirms.
        final int dataPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
        if (null == mDialog) {
            mDialog = new FreeDialog(mContext);
        }
        mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
        mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
            @Override
            public void onCallBack() {
                HttpClent<Object> mClient = new HttpClent<Object>(mContext);
                mClient.setUrlPath("app.store.collect");
                mClient.addParam("store_id", String.valueOf(((Business) mAdapter.getItem(dataPosition)).store_id));
                mClient.addParam("act", String.valueOf(-1));
                mClient.setHttpCallBack(new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object m, Object newParam, Object... objects) {
                        getData(true);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(Throwable e, String failureInfo) {
                    }
                });
                mClient.sendPostRequest();
            }
        });
        mDialog.show();
        return true;
    }

    /**
     * Returns at once: true if a user is logged in, otherwise false after showing a dialog whose
     * confirm button opens the login screen. Callers must treat false as not logged in, since the
     * result does not wait for the login.
     */
    public static boolean checekUser(final Context mContext) {
        boolean result;
        if (null != AppContext.user) {
            result = true;
        } else {
            result = false;
            FreeDialog mLoginDialog = new FreeDialog(mContext);
            mLoginDialog.setMessage(mContext.getString(R.string.hint_are_you_sure_login));
            mLoginDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
                @Override
                public void onCallBack() {
                    LoginUtil.startLoginActivity(mContext);
                }
            });
            mLoginDialog.show();
        }
        return result;
    }

    /**
     * Tells requestRegion and the three-argument getData which request parameter the passed value
     * fills.
     */
    enum ParamsType {
        Cate, Region, Keyword
    }
}
