/*
 * Shows the activity feed for the user's followed business zone in a pull-to-refresh list, and
 * switches one content view built in onCreate between that list, a setup panel, a no-result text
 * and a loading overlay. Rows come from the "core.action.myzone" POST request. requestDataList
 * replaces the held response and the adapter rows with one page, while pullUpToRefreshData fetches
 * the next page and prepends the rows already held, so the list grows. The zone id, page counter
 * and page size are shared fields reused by pull gestures, broadcasts and network callbacks. A
 * receiver registered in onCreate reloads after publish, delete and like broadcasts, and a
 * listener attached between onResume and onPause shows the setup panel on logout.
 */
package com.mall.szhfree.refactor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHAllZoneCityEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.view.LoadingView;
import com.mall.szhfree.wode.activity.TYHWodeGuanZhuShangQuanActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/****** 好友圈——我的商圈--Fragment ******/
public class TYHHaoyouQuanMyShangquanFragment extends Fragment {
    /**
     * Zone id of the last request. requestDataList compares a new id against it to decide whether
     * to restart at page 1, and it is null after resetMyShangquanFieldsWithNoZoneFoucs.
     */
    private String curZid;
    /**
     * Hosting activity captured in onCreate, used for views, intents and receiver registration, so
     * nothing else may run before onCreate.
     */
    private Context mContext;
    // --logic
    private ArrayList<TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity> mZonelist;
    /**
     * Latest feed response whose actlist backs the adapter. A pull-up builds a new merged response
     * on top of it and stores that here.
     */
    private  TYHShangjiadongtaiEntity mHaoyouquanDongtaiEntity;
    // --UI
    private RelativeLayout mContentView;
    /**
     * Setup panel shown in place of the list when no zone is followed; every display method
     * toggles it against the list.
     */
    private LinearLayout mSettingZoneLayout;
    private TextView mSettingTextView;

    public PullToRefreshListView mPullToRefreshListView;
    private TextView mNoResultTextView;// 无关注商圈动态时的空白提示框
    private LoadingView mLoadingView;// 加载

    // 列表适配器
    private HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> mNearbyAdapter = new HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity>() {
        // Builds or reuses a row view, then rebinds it to the entity at this position on every
        // call, because recycled views still hold the previous row's data.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 初始化视图
            if (convertView == null) {
                // A cell model is built only for a fresh row view and stored as its tag, so
                // recycled views skip construction and reuse the model's view holder.
                TYHCellForActionStatusModel cellModel = new TYHCellForActionStatusModel(mContext, null, null);
                convertView = cellModel.getContentView();
                convertView.setTag(cellModel);
            }

            //获取动态实体
            TYHCellForActionStatusModel cellModel = (TYHCellForActionStatusModel) convertView.getTag();
            // The adapter returns a plain Object, so the item is cast back to the feed row type it
            // was filled with.
            TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity entity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) getItem(position);
            // A new wrapper is made on each bind to carry the row entity, and setCellEntity
            // redraws the cell from it.
            TYHCellForActionStatusModel.EntityForCellStandard cellentity = new TYHCellForActionStatusModel.EntityForCellStandard();
            cellentity.homeActionEntity = entity;
            cellModel.setCellEntity(cellentity);

            // 特殊处理——隐藏“距离”和“商家地理位置”
            cellModel.getViewHolder().storedistance.setVisibility(View.INVISIBLE);
            cellModel.getViewHolder().storelocation.setVisibility(View.INVISIBLE);
            // Ellipsis and the three-line cap are set on every bind, not just at creation, so
            // recycled cells always get the same description limits.
            cellModel.getViewHolder().storedescription.setIsEndEllipsable(true);
            cellModel.getViewHolder().storedescription.setMaxLines(3);

            return convertView;
        }
    };

    // 获取动态数（默认每次获取20条） pagesize
    private int countsPerPage = 20;
    // 当前获取第几页数据 curpage
    private int curRequestPage = 1;
    private boolean isDisnl;

    // 登出时显示设置视图
    private final LoginStateManager.LonginListener mLonginListener = new LoginStateManager.LonginListener() {
        // Only fires while the fragment is resumed, since the listener is added in onResume and
        // removed in onPause; it also clears the stored zone through displaySettingLayout.
        @Override
        public void onLogout() {
            displaySettingLayout();
        }

        @Override
        public void onLogin(User user) {

        }
    };

    // 创建时注册的登录登出监听，销毁时移除
    private LoginStateManager.LonginListener mCreateLoginListener;

    // Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are built here rather than in onCreateView, so they outlive view recreation and
        // onCreateView only hands them back.
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // 内容试图加载
        mContentView = (RelativeLayout) View.inflate(mContext, R.layout.fragment_haoyouquan_guanzhushangquan, null);
        // 关注商圈动态——无数据情况文本加载
        mNoResultTextView = new TextView(mContext);
        // The same placeholder text is set again in displayNoResult, because the offline check
        // below may replace it.
        mNoResultTextView.setText("\u6682\u65e0\u52a8\u6001");
        mNoResultTextView.setTextColor(Color.rgb(85, 85, 85));
        mNoResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mNoResultTextView.setGravity(Gravity.CENTER);

        //设置zone布局,进行关注城市的商圈设置
        mSettingZoneLayout = (LinearLayout) mContentView.findViewById(R.id.fragment_guanzhushangquan_ll_settinglayout);
        mSettingTextView = (TextView) mContentView.findViewById(R.id.fragment_guanzhushangquan_tv_shezhi);
        mSettingTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started for the result that onActivityResult reads; logged out, login comes first.
                if (LoginUtil.isLogin()) {
                    startActivityForResult(new Intent(mContext, TYHWodeGuanZhuShangQuanActivity.class), 0x1234);
                } else {
                    LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, TYHWodeGuanZhuShangQuanActivity.class));
                }
            }
        });
        // 下拉刷新列表
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.fragment_guanzhushangquan_ptrlv_listview);
        // 是否启用上拉和下拉
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter is attached once; its rows change only through notifyDataSetChanged(list) in
        // the request callbacks.
        mPullToRefreshListView.setAdapter(mNearbyAdapter);
        // OnRefreshListener2 separates the gestures: a pull down reloads page 1, and a pull up
        // appends the next page.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 刷新
                if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                    AppContext.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    // With no request to wait on, the header is closed by a posted task 500 ms
                    // later so the gesture still ends.
                    mContentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 500);

                } else {
                    // Resets the page to 1 and reloads the current zone without the loading
                    // overlay.
                    pullDownToRefreshData(refreshView);
                }
            }

            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 加载
                if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                    AppContext.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    mContentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 500);

                } else {
                    // Asks for curRequestPage + 1 and merges it under the rows already shown.
                    pullUpToRefreshData(refreshView);
                }
            }
        });

        //注册登录登出监听
        mCreateLoginListener = new LoginStateManager.LonginListener() {
            @Override
            public void onLogin(User user) {

            }

            @Override
            public void onLogout() {

            }
        };
        // Registered for the fragment's whole lifetime and removed in onDestroy, unlike
        // mLonginListener, which only lives from onResume to onPause.
        LoginStateManager.getInstance().addListener(mCreateLoginListener);

        // 检测网络是否可用
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            // If offline at creation, the list is hidden and the placeholder's text is replaced
            // with the same text the offline toasts use.
            mPullToRefreshListView.setVisibility(View.GONE);
            mNoResultTextView.setVisibility(View.VISIBLE);
            mNoResultTextView.setText("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }

        // 注册广播
        registBroadcastReceiver();
    }

    /**
     * A view can have only one parent, so the view kept from onCreate is detached from its old
     * container before being returned again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 复用已创建的内容视图，先从旧的父视图中移除
        if (mContentView != null) {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
            return mContentView;
        } else {
            return mContentView;
        }
    }

    // ==============================   请求数据, 三个功能    ==============================
    // 1、加载关注商圈和商家动态列表
    // 2、下拉刷新
    // 3、上拉加载
    // ==============================   请求数据, 三个功能    ==============================

    /**
     * 获取关注商圈的商家动态数据并填充到列表 - 请求数据
     * @param zoneid 关注商圈的id
     * @param isrefresh
     * @param refreshView
     */
    public void requestDataList(String zoneid, boolean isrefresh, final PullToRefreshBase<ListView> refreshView) {
        // Only non-refresh loads show the overlay and switch to the list; a pull-down keeps the
        // library's own header instead.
        if (!isrefresh) {
            showLoadingView();
            displayListView();
        }

        // A different zone restarts at page 1, while the same zone keeps the counter. For example,
        // with curZid "12" on page 3, requestDataList("12") asks for page 3 but
        // requestDataList("15") asks for page 1.
        if (!TextUtils.equals(curZid, zoneid)) {
            curRequestPage = 1;
        }
        curZid = zoneid;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.action.myzone"); // 调用我的商圈接口

        // 获取用户id uid
        if (checkIsLogin()) {
            // The uid is sent only when AppContext.user is set; otherwise the key is left out of
            // the request.
            String uid = AppContext.user.user_id;
            params.put("uid", "" + uid);
        }
        // A null or empty zone is sent as an empty zoneid, so later reloads can pass curZid even
        // after it has been cleared.
        if (TextUtils.isEmpty(zoneid)) {
            params.put("zoneid", "");// 商圈id
        } else {
            params.put("zoneid", "" + zoneid);
        }
        // Both numbers are sent as strings; countsPerPage may have been widened by the like-status
        // broadcast.
        params.put("curpage", "" + curRequestPage);//获取页的数据
        params.put("pagesize", "" + countsPerPage);//每页显示数据条数

        SZHTTPRequestTask httpRequest = new SZHTTPRequestTask(params, TYHShangjiadongtaiEntity.class);
        SZHTTPRequestMethod httpRequestMethod = new SZHTTPRequestMethod();
        httpRequestMethod.sendHTPostRequest(httpRequest);
        httpRequestMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {

                // Replaces the whole held response, so pages merged earlier by pull-up are dropped
                // and the list shrinks back to this single page.
                mHaoyouquanDongtaiEntity = (TYHShangjiadongtaiEntity) resultEntity;
                // A null response, data or actlist, or an empty actlist, all count as no result.
                if (mHaoyouquanDongtaiEntity != null && mHaoyouquanDongtaiEntity.data != null && mHaoyouquanDongtaiEntity.data.actlist != null && !mHaoyouquanDongtaiEntity.data.actlist.isEmpty()) {
                    mNearbyAdapter.notifyDataSetChanged(mHaoyouquanDongtaiEntity.data.actlist);
                    // Only non-refresh loads scroll back to the top; a pull-down keeps the current
                    // scroll position.
                    if (!isrefresh) {
                        if (mPullToRefreshListView == null) {
                            return;
                        }
                        mPullToRefreshListView.getRefreshableView().setSelection(0);
                    }
                    displayListView();
                } else {
                    displayNoResult();
                }
                // The overlay is removed one second later by hideLoadingView, and only if one is
                // attached.
                hideLoadingView();
                // 刷新完毕
                if (refreshView != null) {
                    // The header is closed after 1000 ms on success, on failure and on both pull
                    // paths, so a refresh always ends the same way.
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                // Any failure switches to the no-result view, even if rows from an earlier page
                // were showing.
                hideLoadingView();
                displayNoResult();
                // 刷新完毕
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * 下拉刷新数据（refresh）
     */
    private void pullDownToRefreshData(PullToRefreshBase<ListView> refreshView) {
        // A null refreshView, as broadcasts and onNetworkAvailable pass, means no header is closed
        // when the reload ends.
        curRequestPage = 1;
        requestDataList(curZid, true, refreshView);
    }

    /**
     * 上拉加载数据
     */
    private void pullUpToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        // Builds the same request as requestDataList but does not go through it, so curZid and the
        // page counter are not reset here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.action.myzone");
        if (checkIsLogin()) {
            String uid = AppContext.user.user_id;
            params.put("uid", "" + uid);
        }
        if (TextUtils.isEmpty(curZid)) {
            params.put("zoneid", "");
        } else {
            params.put("zoneid", "" + curZid);
        }
        // The page is raised before sending; it is lowered again on failure but not on an empty page.
        params.put("curpage", "" + (++curRequestPage));
        params.put("pagesize", "" + countsPerPage);

        SZHTTPRequestTask httpRequest = new SZHTTPRequestTask(params, TYHShangjiadongtaiEntity.class);
        SZHTTPRequestMethod httpRequestMethod = new SZHTTPRequestMethod();
        httpRequestMethod.sendHTPostRequest(httpRequest);
        httpRequestMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                // The new page is read into its own response before merging, so an empty page
                // leaves the held data untouched.
                TYHShangjiadongtaiEntity temp = (TYHShangjiadongtaiEntity) resultEntity;
                if (temp != null && temp.data != null && temp.data.actlist != null && !temp.data.actlist.isEmpty()) {
                    // 上拉加载更多
                    if (mHaoyouquanDongtaiEntity != null && mHaoyouquanDongtaiEntity.data != null
                            && mHaoyouquanDongtaiEntity.data.actlist != null) {
                        // Rows already held are inserted at index 0 of the new page, so older
                        // pages stay first. For example, 20 held plus 20 new gives 40 rows, with
                        // the new page at positions 20 to 39.
                        temp.data.actlist.addAll(0, mHaoyouquanDongtaiEntity.data.actlist);
                    }
                    // The merged response becomes the held state, so the next pull-up prepends all
                    // 40 rows to its page.
                    mHaoyouquanDongtaiEntity = temp;
                    // 更新动态数据
                    mNearbyAdapter.notifyDataSetChanged(mHaoyouquanDongtaiEntity.data.actlist);
                    displayListView();
                } else {
                    // The existing rows stay on screen and only a toast is shown.
                    AppContext.showToast("\u5df2\u52a0\u8f7d\u5168\u90e8\u52a8\u6001");
                }
                // 刷新完毕
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                // Undoes the increment made before sending, so the next pull-up asks for the same
                // page again.
                curRequestPage--;
                // 刷新完毕
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }

                if (error != null) {
                    String message = error.message;
                    if (!TextUtils.isEmpty(message)) {
                        // A message containing the fixed substring gets a fixed toast in its
                        // place; any other non-empty message is shown as it is.
                        if (message.indexOf("\u670d\u52a1\u5668\u5fd9") >= 0) {
                            AppContext.showToast("\u5df2\u52a0\u8f7d\u5168\u90e8\u5173\u6ce8\u5546\u5708\u52a8\u6001");
                        } else {
                            AppContext.showToast("" + message);
                        }
                    } else {
                        // Without a message, or with no error object, the view switches to
                        // no-result even though earlier pages were loaded.
                        displayNoResult();
                        AppContext.showToast("\u83b7\u53d6\u5173\u6ce8\u5546\u5708\u52a8\u6001\u5931\u8d25");
                    }
                } else {
                    displayNoResult();
                    AppContext.showToast("\u83b7\u53d6\u5173\u6ce8\u5546\u5708\u52a8\u6001\u5931\u8d25");
                }
            }
        });
    }

    // ==============================   展示视图, 四个功能    ==============================
    // 1、展示设置视图
    // 2、隐藏设置视图
    // 3、展示列表视图
    // 4、展示无结果列表视图
    // ==============================   展示视图, 四个功能    ==============================
    /**
     * 展示设置视图
     */
    public void displaySettingLayout() {
        // Both views are set in onCreate, so this guard only matters for calls made before that.
        if (mPullToRefreshListView != null && mSettingZoneLayout != null) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mSettingZoneLayout.setVisibility(View.VISIBLE);
            mNoResultTextView.setVisibility(View.GONE);
            // The placeholder is detached so it does not cover the panel.
            if (mContentView.indexOfChild(mNoResultTextView) >= 0) {
                mContentView.removeView(mNoResultTextView);
            }
        }
        // Runs even when the views are null, so the stored zone is always cleared and the next
        // request starts at page 1.
        resetMyShangquanFieldsWithNoZoneFoucs();
    }

    /**
     * 隐藏设置视图-显示商圈动态视图
     */
    public void hideSettingLayout(ArrayList<TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity> zlist) {
        // zlist must hold at least one zone, since get(0) throws on an empty list and a null list
        // fails before that; only the first zone's feed is loaded.
        mZonelist = zlist;
        TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity zone = mZonelist.get(0);
        String zid = zone.zid;
        // A non-refresh load, so the overlay shows and the list replaces the setup panel before
        // the response arrives.
        requestDataList(zid, false, null);
    }

    /**
     * Once curZid is null, the next requestDataList with a non-null zone fails the
     * TextUtils.equals check and resets the page to 1.
     */
    public void resetMyShangquanFieldsWithNoZoneFoucs() {
        curZid = null;
        mZonelist = null;
    }

    /**
     * 显示列表视图
     */
    public void displayListView() {
        // Only detaches the placeholder; the loading overlay is left to hideLoadingView.
        if (mPullToRefreshListView != null && mSettingZoneLayout != null) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mSettingZoneLayout.setVisibility(View.GONE);
            if (mContentView.indexOfChild(mNoResultTextView) >= 0) {
                mContentView.removeView(mNoResultTextView);
            }
        }
    }

    /**
     * 暂无动态
     */
    private void displayNoResult() {
        // Visibility changes at once, but the placeholder is attached to mContentView only by the
        // task posted one second later.
        if (mPullToRefreshListView != null && mSettingZoneLayout != null) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mSettingZoneLayout.setVisibility(View.GONE);
            mNoResultTextView.setVisibility(View.VISIBLE);
            mNoResultTextView.setText("\u6682\u65e0\u52a8\u6001");
            // The delay gives a success callback in the meantime the chance to show the list,
            // which the check inside then respects.
            mContentView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A list shown in the meantime is not covered.
                    if (mPullToRefreshListView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // The placeholder is removed before being added, because adding a view that
                    // already has a parent throws.
                    if (mContentView.indexOfChild(mNoResultTextView) >= 0) {
                        mContentView.removeView(mNoResultTextView);
                    }
                    // Added last with full-size params, so it is drawn above the list and panel
                    // inside the RelativeLayout.
                    mContentView.addView(mNoResultTextView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeLoginLis in onPause, so the logout handler can only touch views while
        // the fragment is in the foreground.
        addLoginLis();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeLoginLis();
    }

    private void addLoginLis() {
        LoginStateManager.getInstance().addListener(mLonginListener);
    }

    private void removeLoginLis() {
        LoginStateManager.getInstance().removeListener(mLonginListener);
    }

    /**
     * Callback for the host; onActivityResult fires it after the zone settings activity reports a
     * change.
     */
    public interface onSettingZoneChangedListener {
        /**
         * 当在【设置】里改变了关注商圈，通知首页去改变数据加载等
         */
        public void onSettingZoneChanged();
    }

    /**
     * May return null; onActivityResult checks for that before calling.
     */
    public onSettingZoneChangedListener getSettingZoneChangedLis() {
        return SettingZoneChangedLis;
    }

    public void setSettingZoneChangedLis(onSettingZoneChangedListener settingZoneChangedLis) {
        SettingZoneChangedLis = settingZoneChangedLis;
    }

    /**
     * 在【设置】里改变了关注商圈，通知首页去改变数据加载等监听器
     */
    private onSettingZoneChangedListener SettingZoneChangedLis;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result for request code 0x1234, the code the setup button uses.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x1234) {
            // The flag is a boolean extra keyed by the interface's simple name,
            // "onSettingZoneChangedListener", and defaults to false when absent.
            boolean isEmpty = data.getBooleanExtra(onSettingZoneChangedListener.class.getSimpleName(), false);
            onSettingZoneChangedListener lis = getSettingZoneChangedLis();
            // The listener fires only when the flag is true; a false or missing flag leaves the
            // host untouched.
            if (lis != null && isEmpty) {
                lis.onSettingZoneChanged();
            }
        }
    }

    // ==============================   加载视图view, 两个功能    ==============================
    // 1、加载视图
    // 2、隐藏视图
    // ==============================   加载视图view, 两个功能    ==============================
    private void showLoadingView() {
        // The overlay is created and added only while none is attached; hideLoadingView
        // removes it.
        if (mLoadingView == null || mContentView.indexOfChild(mLoadingView) < 0) {
            try {
                // A new overlay is built on each call and the reference to any earlier one is
                // dropped.
                mLoadingView = new LoadingView(getActivity());
                if (mContentView.indexOfChild(mLoadingView) >= 0) {
                    mContentView.removeView(mLoadingView);
                }
                // The no-result text is detached so it is not left under the overlay when the
                // request ends.
                if (mContentView.indexOfChild(mNoResultTextView) >= 0) {
                    mContentView.removeView(mNoResultTextView);
                }
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                mContentView.addView(mLoadingView, rllp);
                // bringToFront keeps the overlay above the list and panel that were added to the
                // layout earlier.
                mLoadingView.bringToFront();
                mLoadingView.showLoadingView("\u52a0\u8f7d\u4e2d...");
            } catch (Exception ex) {
                // A failure while building or adding the overlay is only logged, and the request
                // goes on without it.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless an overlay is attached; the removal is posted one second later, so the
     * overlay stays on screen briefly after the data arrives.
     */
    private void hideLoadingView() {
        if (mLoadingView != null && mContentView.indexOfChild(mLoadingView) >= 0) {
            mContentView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // showFinish runs on the overlay after it has been detached.
                    mContentView.removeView(mLoadingView);
                    mLoadingView.showFinish();
                }
            }, 1000);
        }
    }

    // ===========================   关注商圈动态列表-广播接收者     ===========================
    private IntentFilter minIntentFilter = new IntentFilter();
    /**
     * Handles the five actions added in registBroadcastReceiver; every delivery first resets
     * isReceivedLikeStautsChanged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            isReceivedLikeStautsChanged = false;
            if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.SelectTYHCityChanged")) {
                // 关注的商圈改变

            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.PublishActionComplete")) {
                // 成功发布了动态
                curRequestPage = 1;
                // Empty and null zones are both sent as an empty zoneid, because requestDataList
                // maps an empty id to "".
                if (!TextUtils.isEmpty(curZid)) {
                    requestDataList(curZid, false, null);
                } else {
                    requestDataList("", false, null);
                }
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionComplete")) {
                // 成功删除了动态
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionCommentComplete")) {
                // 成功删除了动态回复
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.ActionLikeStatusChanged")) {
                isReceivedLikeStautsChanged = true;
                // When rows are shown, the page size becomes their number, so the page-1 reload
                // brings them all back; e.g. 3 pages of 20 reload as one page of 60. The value stays
                // in effect for later requests.
                if (mNearbyAdapter.getCount() > 0) {
                    countsPerPage = mNearbyAdapter.getCount();
                }
                // Resets the page to 1 with the widened page size, so every row shown is fetched
                // again in one request.
                pullDownToRefreshData(null);
            }
        }
    };
    private boolean isReceivedLikeStautsChanged;

    /**
     * Registers on the activity context from onCreate; onDestroy must unregister it, since an
     * unregistered receiver throws IllegalArgumentException on unregister.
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
        // Must run at most once after registration; a second call throws IllegalArgumentException.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistBroadcastReceiver();
        // Removes only the listener added in onCreate; mLonginListener is removed separately in
        // onPause.
        LoginStateManager.getInstance().removeListener(mCreateLoginListener);
    }

    private boolean checkIsLogin() {
        // Being logged in here means AppContext.user is set; both request builders read user_id
        // from it only after this check.
        if (AppContext.user == null) {
            return false;
        }
        return true;
    }

    /**
     * Called from outside the fragment; it reloads page 1 of curZid only when the app-wide zone
     * list is non-empty and the fragment has been created.
     */
    public void onNetworkAvailable() {
        // 网络可用时，如已有商圈数据则刷新列表
        if (mContext != null) {
            // The cast requires the application object to be AppContext.
            AppContext app = (AppContext) mContext.getApplicationContext();
            if (app.mAllZoneCityEntity != null && app.mAllZoneCityEntity.data != null
                    && app.mAllZoneCityEntity.data.zlist != null && !app.mAllZoneCityEntity.data.zlist.isEmpty()) {
                pullDownToRefreshData(null);
            }
        }
    }

    public void onNetworkUnAvailable() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 清空子Fragment管理器，避免分离后再次附加时出错
        try {
            // Reflection relies on the support library's private field name; if the field is
            // missing or cannot be set, the checked exception is rethrown as a RuntimeException
            // during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
