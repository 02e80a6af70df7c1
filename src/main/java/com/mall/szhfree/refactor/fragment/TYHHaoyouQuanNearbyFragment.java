/*
 * Shows a pull-to-refresh list of nearby activity posts, loaded page by page with POST requests to
 * "core.action.nearlist" that send curpage, pagesize and, when logged in, uid. A pull-down, the
 * first load, a login change, onNetworkAvailable and each listened broadcast all request page 1
 * and replace the stored result. A pull-up requests the next page and stores a new result made of
 * the old rows followed by the new ones. Both paths share curRequestPage, countsPerPage and
 * mHaoyouquanDongtaiEntity. onCreate builds the view and starts the first request, so it must run
 * before onCreateView or any refresh.
 */
package com.mall.szhfree.refactor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.TYHNotLoginPromptView;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.view.LoadingView;

/**
 * 好友圈 -  附近  分页
 */
public class TYHHaoyouQuanNearbyFragment extends Fragment {
    /**
     * Set to the hosting activity in onCreate and used for inflation, receiver registration, HTTP
     * clients and overlay views; the adapter reads it only after the list gets rows.
     */
    private Context mContext;

    /**
     * Inflated once in onCreate with no parent. onCreateView returns this same instance, and the
     * loading and not-logged-in overlays are added to it as full-size children.
     */
    private RelativeLayout mContentView;
    private TextView mNoResultTextView;
    private LoadingView mLoadingView;// 加载进度条页面
    private TYHNotLoginPromptView mNotLoginPromptView;// 未登录界面
    private LoginStateManager.LonginListener mLoginListener;// onDestroy 时注销
    /**
     * getView reads the inner ListView of this widget for every row it binds.
     */
    public PullToRefreshListView mPullToRefreshListView;

    /**
     * Holds every row currently shown. A page-1 success replaces it outright. A pull-up success
     * replaces it with the new page's entity after the old rows are inserted at the front of that
     * entity's list.
     */
    private TYHShangjiadongtaiEntity mHaoyouquanDongtaiEntity;// 好友圈 -  附近 数据

    /**
     * 好友圈 -  附近 adapter
     */
    private HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> mNearbyAdapter
            = new HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity>() {
        // Rows are recycled: a cell model is created only when no convertView is given and is kept
        // in the view's tag. Each call still wraps the item at this position in a new
        // EntityForCellStandard and rebinds it.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TYHCellForActionStatusModel cellModel = new TYHCellForActionStatusModel(mContext, null, null);
                convertView = cellModel.getContentView();
                convertView.setTag(cellModel);
            }
            TYHCellForActionStatusModel cellModel = (TYHCellForActionStatusModel) convertView.getTag();

            TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity entity = getItem(position);
            TYHCellForActionStatusModel.EntityForCellStandard cellentity = new TYHCellForActionStatusModel.EntityForCellStandard();
            cellentity.homeActionEntity = entity;
            cellModel.setCellEntity(cellentity);
            // The description is capped at three lines, with the end-expansion text turned on.
            cellModel.getViewHolder().storedescription.setIsEndEllipsable(true);// 设置末尾展开文字有效性
            cellModel.getViewHolder().storedescription.setMaxLines(3);
            // Each bind gives the cell the inner ListView and this adapter.
            cellModel.setlListView(mPullToRefreshListView.getRefreshableView());
            cellModel.setAdapter(mNearbyAdapter);
            return convertView;
        }
    };

    /**
     * Sent as pagesize. It defaults to 20, the like-status broadcast sets it to the current row
     * count, and the page-1 request's onFinish sets it back to 20.
     */
    private int countsPerPage = 20;// 分页每页数据项
    /**
     * A page number that starts at 1. Pull-down resets it to 1, and pull-up pre-increments it
     * before sending.
     */
    private int curRequestPage = 1;// 分页请求页码

    /**
     * 判断是否接收到有“点赞” 事件 的处理 --- 处理当前列表适配层的数据
     */
    private boolean isReceivedLikeStautsChanged = false;

    private IntentFilter minIntentFilter = new IntentFilter();// 广播intent
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action in the filter leads to a page-1 reload with no pull view. Completion
            // therefore hides the loading overlay instead of ending a pull animation.
            String action = intent.getAction();
            // Cleared before dispatch, so only the like-status branch leaves it true.
            isReceivedLikeStautsChanged = false;
            if (!TextUtils.isEmpty(action) && (TextUtils.equals(action, "com.mall.szhfree.SelectTYHCityChanged"))) {
                /**
                 * 城市变化
                 */
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.PublishActionComplete")) {
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionComplete")) {
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionCommentComplete")) {
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.ActionLikeStatusChanged")) {
                isReceivedLikeStautsChanged = true;
                // Like-status changes reload every row already shown in one page-1 request by
                // using the current row count as the page size. For example, 3 loaded pages of 20
                // give pagesize 60 and curpage 1, so the list keeps its length. The size stays 60
                // after a success, so the next pull-up asks for page 2 of 60, the rows after them.
                countsPerPage = mNearbyAdapter.getCount();
                pullDownToRefreshData(null);
            }
        }
    };

    /**
     * The view tree, refresh listener, broadcast receiver and first request are set up once per
     * fragment instance here, not in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mContentView = (RelativeLayout) View.inflate(mContext, R.layout.fragment_haoyouquan_nearby,
                null);
        mNoResultTextView = (TextView) mContentView.findViewById(R.id.fragment_nearby_tv_noresultprompt);
        mPullToRefreshListView = (PullToRefreshListView) mContentView
                .findViewById(R.id.fragment_nearby_ptrlv_listview);
        // BOTH turns on pull-down and pull-up. OnRefreshListener2 sends each gesture to its own
        // method, and both pass the pull view so the animation can be ended later.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setAdapter(mNearbyAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullDownToRefreshData(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpToRefreshData(refreshView);
            }
        });
        // Every action added here must have a branch in mBroadcastReceiver, or it would arrive and
        // do nothing.
        minIntentFilter.addAction("com.mall.szhfree.SelectTYHCityChanged");
        minIntentFilter.addAction("com.mall.szhfree.PublishActionComplete");// 发布动态成功
        minIntentFilter.addAction("com.mall.szhfree.DeleteActionComplete");// 删除动态成功
        minIntentFilter.addAction("com.mall.szhfree.DeleteActionCommentComplete");// 删除评论动态成功
        minIntentFilter.addAction("com.mall.szhfree.ActionLikeStatusChanged");// 点赞 取消点赞
        // Registered on the activity context until onDestroy. Broadcasts keep reloading the data
        // while the fragment exists, even when its view is not attached.
        mContext.registerReceiver(mBroadcastReceiver, minIntentFilter);
        // With no network at creation, no request is sent and the login listener is not
        // registered.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mNoResultTextView.setVisibility(View.VISIBLE);
            mNoResultTextView.setText("网络异常，请稍后重试");
        } else {
            // The first load passes no pull view, so its success and failure paths both hide this
            // overlay.
            showLoadingView();
            requestNearbyList(null);

            // Login and logout change whether uid is sent, so both reload page 1. Only login shows
            // the loading overlay first.
            mLoginListener = new LoginStateManager.LonginListener() {
                @Override
                public void onLogout() {
                    pullDownToRefreshData(null);
                }

                @Override
                public void onLogin(User user) {
                    showLoadingView();
                    pullDownToRefreshData(null);
                }
            };
            LoginStateManager.getInstance().addListener(mLoginListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate. If it is not registered, unregisterReceiver
        // throws IllegalArgumentException, which is ignored here.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // 未注册广播时忽略
        }
        LoginStateManager.getInstance().removeListener(mLoginListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The reused content view may still have the parent from a previous onCreateView. A view
        // can have only one parent, so it is detached before being returned.
        ViewParent vp = mContentView.getParent();
        if (vp != null && (vp instanceof ViewGroup)) {
            ViewGroup vg = (ViewGroup) vp;
            vg.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * 获取附近动态列表
     *
     * @param refreshView 下拉刷新use
     */
    private void requestNearbyList(final PullToRefreshBase<ListView> refreshView) {
        // Offline: show a toast, end any pull animation at once and send nothing. Page number and
        // page size stay unchanged.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            AppContext.showToast("网络异常，请稍后重试");
            if (refreshView != null) {
                refreshView.onRefreshComplete();
            }
            return;
        }
        // Sends the current curRequestPage and countsPerPage as they are. Pull-down sets the page
        // to 1, and the first load relies on its starting value of 1.
        HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
        client.setUrlPath("core.action.nearlist");
        client.addParam("curpage", "" + curRequestPage);
        client.addParam("pagesize", "" + countsPerPage);
        if (LoginUtil.isLogin()) {
            client.addParam("uid", AppContext.user.user_id);
        }
        // The normal callback is left empty, and results are handled by the custom callback below.
        // That callback reads newParam cast to the entity type rather than m.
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
                // Replacing the stored result drops any pages that pull-ups appended earlier.
                mHaoyouquanDongtaiEntity = (TYHShangjiadongtaiEntity) newParam;
                // A null result, missing data, or a null or empty list hides the list and shows
                // the no-result text. The adapter is not given new rows.
                if (mHaoyouquanDongtaiEntity == null// 请求结果无数据
                        || mHaoyouquanDongtaiEntity.data == null || mHaoyouquanDongtaiEntity.data.actlist == null || mHaoyouquanDongtaiEntity.data.actlist.isEmpty()) {
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mNoResultTextView.setVisibility(View.VISIBLE);
                    String cityname = AppContext.mCurrCity.name;
                    String s = cityname + "暂无附近商家动态";
                    mNoResultTextView.setText("暂无动态");
                } else {
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mNoResultTextView.setVisibility(View.GONE);
                    // The adapter receives the full stored list, not just this page.
                    mNearbyAdapter.notifyDataSetChanged(mHaoyouquanDongtaiEntity.data.actlist);
                    if (refreshView != null) {
                        refreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    }else {
                        hideLoadingView();
                    }
                }
                // On a pull, onRefreshComplete runs after 1000 ms, so the pull header stays up for
                // at least a second after data arrives.
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
                // hideLoadingView does nothing unless the overlay is attached, so this call is
                // harmless after a pull.
                hideLoadingView();
            }

            @Override
            public void onFinish() {
                // Runs only after a failure: on success the client calls the custom callback's
                // onFinish only when no normal callback is set. It restores the default page size
                // of 20.
                isReceivedLikeStautsChanged = false;
                countsPerPage = 20;
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A toast appears only when the failure text is non-empty. The list and stored
                // result keep their old state.
                if (!TextUtils.isEmpty(failureInfo)) {
                    AppContext.showToast(failureInfo + "");
                }
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }else {
                    // Only the first load or a reload without a pull view has the overlay to
                    // remove.
                    hideLoadingView();
                }
            }
        });
        client.sendPostRequest();
    }

    /**
     * 下拉访问网络
     */
    private void pullDownToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        // Offline: show a toast and end the pull animation after 500 ms. curRequestPage is not
        // reset, so the page number is unchanged.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            AppContext.showToast("网络异常，请稍后重试");
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshView != null) {
                        refreshView.onRefreshComplete();
                    }
                }
            }, 500);
            return;
        }
        // Reset before the request so that it asks for page 1 and the next pull-up asks for page
        // 2.
        curRequestPage = 1;// 分页请求页码
        requestNearbyList(refreshView);
    }

    /**
     * 上拉访问网络
     */
    private void pullUpToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            AppContext.showToast("网络异常，请稍后重试");
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        // Uses the same endpoint and parameters as the page-1 request. No onFinish here resets
        // countsPerPage, so a pull-up sends whatever size the last reload left.
        HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
        client.setUrlPath("core.action.nearlist");
        // Pre-incremented: after a page-1 load this sends page 2. requestedPage keeps the number
        // this request used, so the failure handler can tell whether another request has changed
        // curRequestPage since.
        final int requestedPage = ++curRequestPage;
        client.addParam("curpage", "" + requestedPage);
        client.addParam("pagesize", "" + countsPerPage);
        if (LoginUtil.isLogin()) {
            client.addParam("uid", AppContext.user.user_id);
        }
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
                TYHShangjiadongtaiEntity temp = (TYHShangjiadongtaiEntity) newParam;
                if (temp == null// 请求结果无数据
                        || mHaoyouquanDongtaiEntity == null
                        || temp.data == null || temp.data.actlist == null || temp.data.actlist.size() <= 0) {
                    // This branch is also taken when no earlier result is stored. An empty page
                    // only shows the toast and leaves curRequestPage at the incremented value.
                    AppContext.showToast("已加载附近全部动态信息");
                } else {
                    // Old rows go in front of the new ones. For example, 20 stored rows plus a new
                    // page of 20 give a 40-row list in display order, which becomes the stored
                    // result.
                    temp.data.actlist.addAll(0, mHaoyouquanDongtaiEntity.data.actlist);// 本地保存的分页数据
                    mHaoyouquanDongtaiEntity = temp;
                    mNearbyAdapter.notifyDataSetChanged(mHaoyouquanDongtaiEntity.data.actlist);
                }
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
            public void onFinish() {
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // 此处不作提示
                if (curRequestPage == requestedPage) {
                    curRequestPage = requestedPage - 1;
                }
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
        client.sendPostRequest();
    }

    /**
     * The overlay is created lazily once and reused.
     */
    private void showLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(mContext);
        }
        // Removed before being added again so the same view is not attached twice. Re-adding
        // places it last, and bringToFront raises it above the list.
        if (mContentView.indexOfChild(mLoadingView) > 0) {
            mContentView.removeView(mLoadingView);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentView.addView(mLoadingView, rllp);
        mLoadingView.bringToFront();
        mLoadingView.showLoadingView("加载中...");
    }

    /**
     * Only acts when the overlay is currently a child. Removal and showFinish run 1000 ms later on
     * the content view's queue.
     */
    private void hideLoadingView() {
        if (mLoadingView != null
                && mContentView.indexOfChild(mLoadingView) > 0) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.removeView(mLoadingView);
                    mLoadingView.showFinish();
                }
            }, 1000);
        }
    }

    /**
     * 是否登录
     *
     * @return 是否登录标志位 true 已登录  false 未登录
     */
    private boolean checkIsLogin() {
        // Logged in means AppContext.user is non-null. The request methods instead ask
        // LoginUtil.isLogin() whether to add uid.
        return AppContext.user == null ? false : true;// 确定是否登录
    }

    /**
     * 显示未登录提示界面
     */
    private void showNotLoginPromptView() {
        // Created lazily and re-added after removal, like the loading overlay, but it is not
        // brought to front.
        if (mNotLoginPromptView == null) {
            mNotLoginPromptView = new TYHNotLoginPromptView(mContext);
        }
        if (mContentView.indexOfChild(mNotLoginPromptView) > 0) {
            mContentView.removeView(mNotLoginPromptView);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentView.addView(mNotLoginPromptView, rllp);
    }

    /**
     * 隐藏未登录提示界面
     */
    private void hideNotLoginPromptView() {
        // Removal is delayed 1000 ms and happens only when the prompt is a child of the content
        // view.
        if (mNotLoginPromptView != null && mContentView.indexOfChild(mNotLoginPromptView) >= 0) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.removeView(mNotLoginPromptView);
                }
            }, 1000);
        }
    }

    /**
     * 网络连接时作的操作
     */
    public void onNetworkAvailable() {
        // Reloads page 1 with no pull view, so the result replaces all rows and hides any loading
        // overlay.
        pullDownToRefreshData(null);
    }

    /**
     * 网络断开时作的操作
     */
    public void onNetworkUnAvailable() {

    }

}
