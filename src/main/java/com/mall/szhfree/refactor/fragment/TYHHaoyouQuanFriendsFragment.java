/*
 * Shows a pull-to-refresh, paged list of friends' activity posts fetched by POST from
 * "core.action.friend", passing the user id when someone is logged in. The content view is
 * inflated once in onCreate and handed back by every onCreateView. Pulling down resets
 * curRequestPage to 1 and replaces the list. Pulling up asks for the next page and puts the
 * earlier items in front of it. curRequestPage, countsPerPage and mHaoyouquanDongtaiEntity are
 * shared by both paths, as are the broadcast receiver and login listener that trigger reloads.
 * Both are registered in onCreate and must be removed in onDestroy.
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
import android.widget.ScrollView;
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
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.TYHNotLoginPromptView;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.view.LoadingView;

public class TYHHaoyouQuanFriendsFragment extends Fragment {

    /**
     * Set to the hosting activity in onCreate. It is used for inflation, HTTP clients, cell
     * construction and receiver registration.
     */
    private Context mContext;
    /**
     * Built once in onCreate rather than in onCreateView, so the list, its adapter and any
     * overlays persist when the fragment's view is recreated.
     */
    private RelativeLayout mContentView;
    public PullToRefreshListView mPullToRefreshListView;
    private TextView mNoResultTextView;
    /**
     * Holds the last response whose actlist the adapter shows. A page-1 load replaces it, and a
     * non-empty pull-up result replaces it with a merged list.
     */
    private TYHShangjiadongtaiEntity mHaoyouquanDongtaiEntity;
    private LoadingView mLoadingView;
    private TYHNotLoginPromptView mNotLoginPromptView;
    private LoginStateManager.LonginListener mLoginListener;
    /**
     * Each row owns one TYHCellForActionStatusModel, stored as the row view's tag and rebound on
     * every getView call.
     */
    private HTBaseAdapter<TYHactlistEntity> mAdapter = new HTBaseAdapter<TYHactlistEntity>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell model is built only when there is no recycled row, so recycled rows skip
            // construction and only rebind.
            if (null == convertView) {
                TYHCellForActionStatusModel tyhCellForActionStatusModel = new TYHCellForActionStatusModel(mContext, null, null);
                convertView = tyhCellForActionStatusModel.getContentView();
                convertView.setTag(tyhCellForActionStatusModel);
            }
            TYHCellForActionStatusModel tyhCellForActionStatusModel = (TYHCellForActionStatusModel) convertView.getTag();
            TYHactlistEntity entity = (TYHactlistEntity) getItem(position);
            // A fresh wrapper is made per bind. The cell then hides the distance, caps the
            // description at three lines with an end ellipsis, and gets the inner ListView and
            // this adapter.
            TYHCellForActionStatusModel.EntityForCellStandard cellentity = new TYHCellForActionStatusModel.EntityForCellStandard();
            cellentity.homeActionEntity = entity;
            tyhCellForActionStatusModel.setCellEntity(cellentity);
            tyhCellForActionStatusModel.getViewHolder().storedistance.setVisibility(View.GONE);
            tyhCellForActionStatusModel.getViewHolder().storedescription.setIsEndEllipsable(true);
            tyhCellForActionStatusModel.getViewHolder().storedescription.setMaxLines(3);
            tyhCellForActionStatusModel.setlListView(mPullToRefreshListView.getRefreshableView());
            tyhCellForActionStatusModel.setAdapter(mAdapter);
            return convertView;
        }
    };
    /**
     * Page size sent with every request, 20 by default. The like-status broadcast raises it
     * temporarily, and the request's onFinish puts it back to 20.
     */
    private int countsPerPage = 20;
    /**
     * One-based page number. Pull-down resets it to 1, pull-up increments it before sending, and a
     * pull-up failure decrements it again.
     */
    private int curRequestPage = 1;
    private boolean isReceivedLikeStautsChanged = false;              //是点赞状态改变了
    private IntentFilter minIntentFilter = new IntentFilter();
    /**
     * Every handled action reloads from the current page state with a null refresh view, so no
     * pull indicator needs completing. Unknown or empty actions are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            isReceivedLikeStautsChanged = false;
            // A friend added or removed shows the loading overlay and calls the request directly.
            // Unlike the other actions, this skips the network check and the page reset done in
            // pullDownToRefreshData.
            if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.AddNewFriendOrDeleteSuccess")) {
                showLoadingView();
                requestHaoyoudongtaiList(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.PublishActionComplete")) {
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionComplete")) {
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.DeleteActionCommentComplete")) {
                pullDownToRefreshData(null);
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.ActionLikeStatusChanged")) {
                isReceivedLikeStautsChanged = true;
                // Refetches page 1 with as many items as are shown, so loaded pages survive the
                // refresh. Example: three pages of 20 gives pagesize 60. The size stays 60 after a
                // success, so the next pull-up asks for page 2 of 60, the items after them.
                countsPerPage = mAdapter.getCount();
                pullDownToRefreshData(null);
            }
        }
    };

    /**
     * Runs before onCreateView, which is why the whole view tree, the adapter wiring and the first
     * request all live here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mContentView = (RelativeLayout) View.inflate(mContext, R.layout.fragment_haoyouquan_nearby, null);
        mNoResultTextView = (TextView) mContentView.findViewById(R.id.fragment_nearby_tv_noresultprompt);
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.fragment_nearby_ptrlv_listview);
        // BOTH enables pulling down and pulling up, which OnRefreshListener2 routes to the two
        // refresh methods.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDownToRefreshData(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpToRefreshData(refreshView);
            }
        });
        // With no connection at startup, no request is made and the network error text replaces
        // the list. onNetworkAvailable can later trigger the load.
        if (HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            showLoadingView();
            requestHaoyoudongtaiList(null);
        } else {
            mPullToRefreshListView.setVisibility(View.GONE);
            mNoResultTextView.setVisibility(View.VISIBLE);
            mNoResultTextView.setText("网络异常，请稍后重试");
        }
        // Logout hides the list behind the empty prompt; login reloads with the new user's id.
        // onDestroy removes the listener again.
        mLoginListener = new LoginStateManager.LonginListener() {
            @Override
            public void onLogout() {
                mPullToRefreshListView.setVisibility(View.GONE);
                mNoResultTextView.setVisibility(View.VISIBLE);
                mNoResultTextView.setText("暂无好友动态");
            }

            @Override
            public void onLogin(User user) {
                showLoadingView();
                pullDownToRefreshData(null);
            }
        };
        LoginStateManager.getInstance().addListener(mLoginListener);
        // The receiver is registered on the activity context for these five actions. It stays
        // registered until onDestroy, so broadcasts arrive even while the fragment's view is
        // detached.
        minIntentFilter.addAction("com.mall.szhfree.AddNewFriendOrDeleteSuccess");
        minIntentFilter.addAction("com.mall.szhfree.PublishActionComplete");    //发朋友圈动态发表成功
        minIntentFilter.addAction("com.mall.szhfree.DeleteActionComplete");     //发朋友圈动态删除成功
        minIntentFilter.addAction("com.mall.szhfree.DeleteActionCommentComplete");
        minIntentFilter.addAction("com.mall.szhfree.ActionLikeStatusChanged");
        mContext.registerReceiver(mBroadcastReceiver, minIntentFilter);
    }

    /**
     * The same view instance is returned each time. It is first removed from any previous parent,
     * because adding a view that already has a parent throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewParent vp = mContentView.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vp;
            vg.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * A null refreshView means the load came from code, so the loading overlay is hidden.
     * Otherwise the pull indicator is completed. curpage and pagesize are read from the fields at
     * call time.
     */
    private void requestHaoyoudongtaiList(final PullToRefreshBase<ListView> refreshView) {
        HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<>(mContext);
        client.setUrlPath("core.action.friend");
        // When logged out, the request is sent without a uid parameter, not skipped.
        if (checkIsLogin()) {
            String uid = AppContext.user.user_id;
            client.addParam("uid", "" + uid);
        }
        client.addParam("curpage", "" + curRequestPage);          //页码
        client.addParam("pagesize", "" + countsPerPage);          //每页显示的数量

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
        // The parsed response is read from newParam; the first argument is ignored.
        client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {
            @Override
            public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam, Object... objects) {
                mHaoyouquanDongtaiEntity = (TYHShangjiadongtaiEntity) newParam;
                // Only a non-null response with a non-empty actlist counts as data. The adapter
                // then gets the whole list, replacing earlier rows rather than appending.
                if (null != mHaoyouquanDongtaiEntity && null != mHaoyouquanDongtaiEntity.data && null != mHaoyouquanDongtaiEntity.data.actlist && !mHaoyouquanDongtaiEntity.data.actlist.isEmpty()) {       //请求结果是有好友动态的数据
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mNoResultTextView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged(mHaoyouquanDongtaiEntity.data.actlist);
                    if (null != refreshView) {
                        // The indicator closes after a one-second delay. In the else branch, with
                        // no indicator, the overlay is hidden instead.
                        refreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    } else {
                        hideLoadingView();
                    }
                } else {       //请求结果是无好友动态的数据
                    // An empty or missing list hides the ListView and shows the prompt. The
                    // indicator is completed at once, without the delay used on the data path.
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mNoResultTextView.setVisibility(View.VISIBLE);
                    mNoResultTextView.setText("暂无好友动态");
                    if (null != refreshView) {
                        refreshView.onRefreshComplete();
                    }
                }
                // Runs on both success branches, so the overlay is dismissed even when the result
                // was empty.
                hideLoadingView();
            }

            @Override
            public void onFinish() {
                // Runs only after a failure: on success the client calls the custom callback's
                // onFinish only when no normal callback is set. It restores the default page size.
                isReceivedLikeStautsChanged = false;
                countsPerPage = 20;
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                if (null != refreshView) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    hideLoadingView();
                }
            }
        });
        client.sendPostRequest(false);
    }

    private void pullDownToRefreshDatasv(final PullToRefreshBase<ScrollView> refreshView) {
        curRequestPage = 1;
    }

    /**
     * Entry point for every page-1 reload: manual pulls, broadcasts, login and onNetworkAvailable.
     * Most of these pass null, hence the null check before completing.
     */
    private void pullDownToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            AppContext.showToast("网络异常，请稍后重试");
            // Offline, no request is made. The pull indicator is released after 500 ms so it does
            // not stay stuck open.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != refreshView) {
                        refreshView.onRefreshComplete();
                    }
                }
            }, 500);
        } else {
            // The reset must come before the request because requestHaoyoudongtaiList reads
            // curRequestPage when it builds its parameters.
            curRequestPage = 1;
            requestHaoyoudongtaiList(refreshView);
        }
    }

    /**
     * Called only from the pull-up listener, which always supplies the refresh view, so this
     * method dereferences it without a null check.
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
        } else {
            HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<>(mContext);
            client.setUrlPath("core.action.friend");
            if (checkIsLogin()) {
                String uid = AppContext.user.user_id;
                client.addParam("uid", "" + uid);
            }
            // The page is advanced before sending. Example: with page 1 shown, this asks for
            // curpage 2; if that fails, onFailure steps back to 1, so the next pull asks for 2
            // again.
            client.addParam("curpage", "" + ++curRequestPage);          //页码
            client.addParam("pagesize", "" + countsPerPage);                 //每页显示的数量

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
                    // Merging needs both a non-empty new page and an earlier response to take the
                    // old items from.
                    if (temp != null && mHaoyouquanDongtaiEntity != null
                            && temp.data != null && temp.data.actlist != null && temp.data.actlist.size() > 0) {
                        // Earlier rows go first, then the new page. Example: 20 shown plus 20
                        // returned gives a 40-item list in the new entity, which becomes the
                        // stored one.
                        temp.data.actlist.addAll(0, mHaoyouquanDongtaiEntity.data.actlist);
                        mHaoyouquanDongtaiEntity = temp;
                        mAdapter.notifyDataSetChanged(mHaoyouquanDongtaiEntity.data.actlist);
                    } else {
                        // An empty page leaves curRequestPage advanced. Example: after page 3
                        // returns nothing, the next pull-up asks for page 4.
                        AppContext.showToast("已加载全部好友动态信息");
                    }
                    if (null != refreshView) {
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
                    if (null != refreshView) {
                        refreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onFailure(Throwable e, String failureInfo) {
                    // Undoes the pre-increment so a failed page is requested again on the next
                    // pull-up.
                    curRequestPage--;
                }
            });
            client.sendPostRequest(false);
        }

    }

    /**
     * Created lazily and reused. Removing and re-adding it with match-parent size, then calling
     * bringToFront, places the overlay above the list before its text is shown.
     */
    private void showLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(mContext);
        }
        if (mContentView.indexOfChild(mLoadingView) > 0) {
            mContentView.removeView(mLoadingView);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentView.addView(mLoadingView, rllp);
        mLoadingView.bringToFront();
        mLoadingView.showLoadingView("加载中...");
    }

    /**
     * The removal and showFinish run one second later through postDelayed on the content view. The
     * check is made when this is called, not when the runnable runs.
     */
    private void hideLoadingView() {
        if (mLoadingView != null && mContentView.indexOfChild(mLoadingView) > 0) {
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
     * Logged in means only that AppContext.user is non-null; user_id is not checked here.
     */
    private boolean checkIsLogin() {
        if (AppContext.user != null) {
            return true;
        } else {
            return false;
        }
    }

    private void showNotLoginPromptView() {
        if (mNotLoginPromptView == null) {
            mNotLoginPromptView = new TYHNotLoginPromptView(mContext);
        }
        if (mContentView.indexOfChild(mNotLoginPromptView) > 0) {
            mContentView.removeView(mNotLoginPromptView);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentView.addView(mNotLoginPromptView, rllp);
    }

    private void hideNotLoginPromptView() {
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
     * Both registrations from onCreate are removed here. Otherwise the receiver and listener would
     * outlive the fragment and keep driving requests and view changes on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mBroadcastReceiver);
        LoginStateManager.getInstance().removeListener(mLoginListener);
    }

    /**
     * Public hook that reloads page 1 with no indicator, as the pull-down path does when called
     * with null.
     */
    public void onNetworkAvailable() {
        pullDownToRefreshData(null);
    }

    public void onNetworkUnAvailable() {
    }

}
