/*
 * Lists the shops the current user follows, loading them once in onCreate behind a waiting dialog
 * and again on pull-down refresh. Both loads post the same core.user.attstore request. Each
 * non-null response is cached under the key "myShangJias" in the app cache, and a failed request
 * falls back to that cached copy. A broadcast receiver listening for the fansCountsChange action
 * triggers the pull-down refresh path; it is registered in onCreate and unregistered in onDestroy.
 * Tapping a row opens that shop's detail by its sid.
 */
package com.mall.szhfree.wode.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHFocusBusinessEntity;
import com.mall.szhfree.refactor.entity.TYHFocusBusinessEntity.GuanzhushangjiaDataEntity.GuanzhuEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.util.IntentUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我关注的商家
 */
public class TYHWoguanzhudeshangjiaActivity extends BaseActivity {

    /**
     * Only pull-from-start is enabled, so the empty pull-up handler is never called.
     */
    private PullToRefreshListView mListView;
    private LibImageLoader libImageLoaderStoreStatus;
    private DisplayImageOptions mImageOptionsStoreStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle("关注商家");
        super.addView(R.layout.act_woguanzhudeshangjia);

        mListView = (PullToRefreshListView) findViewById(R.id.pulltofreshlistview);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDownToRefreshData(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so they are subtracted to get the adapter
                // index; with one header, tapping the first row gives 1 - 1 = 0.
                position = position - mListView.getRefreshableView().getHeaderViewsCount();
                GuanzhuEntity entity = (GuanzhuEntity) mAdapter.getItem(position);
                // The sid string is parsed to an int, so a non-numeric sid throws
                // NumberFormatException.
                IntentUtility.toBusinessDetail(mContext, Integer.parseInt(entity.sid));
            }
        });
        libImageLoaderStoreStatus = LibImageLoader.getInstance();
        mImageOptionsStoreStatus = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small).showImageOnLoading(R.drawable.icon_pic_small).build();
        // The action is added to the filter before registering; the receiver stays registered
        // until onDestroy unregisters it.
        requestData();
        minIntentFilter.addAction("com.mall.szhfree.fansCountsChange");
        mContext.registerReceiver(mBroadcastReceiver, minIntentFilter);
    }

    /**
     * Initial load. The waiting dialog is closed on both the success and failure paths.
     */
    private void requestData() {
        hideNoResultPromptView();
        showWaitingDialog("加载关注商家列表中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.user.attstore");
        String uid = AppContext.user.user_id;
        params.put("uid", "" + uid);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHFocusBusinessEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                closeWaitingDialog();
                TYHFocusBusinessEntity entity = (TYHFocusBusinessEntity) resultEntity;
                // A null entity changes nothing and caches nothing. An empty list still gets
                // cached, so a later failure shows the same empty prompt from the cache.
                if (entity != null) {
                    if (entity.data != null && entity.data.slist != null && !entity.data.slist.isEmpty()) {
                        mAdapter.notifyDataSetChanged(entity.data.slist);
                    } else {
                        displayNoResultPromptView("暂无关注商家");
                    }
                    cacheShangJias("myShangJias", entity);
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                getCacheShangJias("myShangJias");
                closeWaitingDialog();
            }
        });
    }

    /**
     * Removes any existing entry and then puts the new one, so the key always holds the latest
     * response.
     */
    private void cacheShangJias(String key, TYHFocusBusinessEntity entity) {
        if (AppContext.getInstance().mCache.getAsObject(key) != null) {
            AppContext.getInstance().mCache.remove(key);
        }
        AppContext.getInstance().mCache.put(key, entity);
    }

    /**
     * There are three outcomes: a cached non-empty list fills the adapter, a cached empty list
     * shows the "no followed shops" text, and no cache at all shows the default prompt.
     */
    private void getCacheShangJias(String key) {
        if (AppContext.getInstance().mCache.getAsObject(key) != null) {
            TYHFocusBusinessEntity mCacheEntity = (TYHFocusBusinessEntity) AppContext.getInstance().mCache.getAsObject(key);
            if (mCacheEntity.data != null && mCacheEntity.data.slist != null && !mCacheEntity.data.slist.isEmpty()) {
                mAdapter.notifyDataSetChanged(mCacheEntity.data.slist);
            } else {
                displayNoResultPromptView("暂无关注商家");
            }
        } else {
            displayNoResultPromptView();
        }
    }

    /**
     * Same request as requestData, but with no dialog. The refresh indicator is stopped 1000 ms
     * after either reply, using rootLayout.postDelayed.
     */
    private void pullDownToRefreshData(PullToRefreshBase<ListView> refreshView) {
        hideNoResultPromptView();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.user.attstore");
        String uid = AppContext.user.user_id;
        params.put("uid", "" + uid);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHFocusBusinessEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                rootLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 1000);
                TYHFocusBusinessEntity entity = (TYHFocusBusinessEntity) resultEntity;
                if (entity != null) {
                    if (entity.data != null && entity.data.slist != null && !entity.data.slist.isEmpty()) {
                        mAdapter.notifyDataSetChanged(entity.data.slist);
                    } else {
                        // An empty result clears the adapter with an empty list so stale rows
                        // disappear; requestData does not do this because its list starts out
                        // empty.
                        mAdapter.notifyDataSetChanged(new ArrayList<GuanzhuEntity>());
                        displayNoResultPromptView("暂无关注商家");
                    }
                    cacheShangJias("myShangJias", entity);
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                getCacheShangJias("myShangJias");
                rootLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Holds a row's child views, stored in the row's tag so recycled rows skip findViewById.
     */
    class viewholder {
        public ImageView icon;
        public TextView name;
        public RatingBar ratingbar;
        public TextView fans;
    }

    private HTBaseAdapter<GuanzhuEntity> mAdapter = new HTBaseAdapter<GuanzhuEntity>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and builds a holder only when there is no recycled view; otherwise the tag
            // set here earlier is reused.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.cell_for_guanzhushangjia, null);
                viewholder hodler = new viewholder();
                hodler.icon = (ImageView) convertView.findViewById(R.id.icon);// 头像
                hodler.name = (TextView) convertView.findViewById(R.id.name);// 名称
                hodler.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);// 评分
                hodler.fans = (TextView) convertView.findViewById(R.id.fans);// 多少关注
                convertView.setTag(hodler);
            }
            viewholder hodler = (viewholder) convertView.getTag();
            GuanzhuEntity entity = (GuanzhuEntity) getItem(position);
            String icon = entity.logo;// 头像
            libImageLoaderStoreStatus.displayImage(icon, hodler.icon, mImageOptionsStoreStatus);
            String name = entity.sname;// 名称
            hodler.name.setText("" + name);
            String rating = entity.score;// 评分
            // A null or non-numeric score makes the parse throw, the exception is caught, and the
            // rating stays 0; for example, "4.5" gives 4.5 and "abc" gives 0.
            float rat = 0;
            try {
                rat = Float.parseFloat(rating);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hodler.ratingbar.setRating(rat);
            String fans = entity.attcount;// 多少关注
            hodler.fans.setText(fans + "人关注");

            return convertView;
        }
    };
    private IntentFilter minIntentFilter = new IntentFilter();
    /**
     * Reacts only to the fansCountsChange action and reloads through the pull-down path, passing
     * mListView as the view to stop refreshing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.mall.szhfree.fansCountsChange")) {// 关注人数改变了
                pullDownToRefreshData(mListView);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, on the same mContext.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

}
