/*
 * Shows the paged list of stores taking part in one activity, fetched by POST from
 * "app.activity.storelist". onCreate reads the activity id, wires the loading view, adapter and
 * paging helper in init, then requests the first page. Pull-to-refresh, a tap on the loading
 * view's tip, and the helper's "more" callback all lead to getData. getData resets the helper on a
 * refresh and appends each returned page. Tapping a row opens that store's detail screen.
 */
package com.mall.szhfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessAdapter;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.business.bean.Result_BusinessList;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.LoadingView;

/**
 * 适用优惠商家界面
 */
public class ActivityStoreAct extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays -1 when the intent has no id; unlike the detail screen, that value is still sent to
     * the server.
     */
    private int aac_id;

    @ViewAnno(id = R.id.list)
    public PullToRefreshListView mListView;
    public BusinessAdapter mAdapter;

    /**
     * Each instance of this screen keeps its own helper.
     */
    public PagingUtlity<Business> mPagingUtlity;

    public LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_activity_store);

        Intent intent = getIntent();
        aac_id = intent.getIntExtra("aac_id", -1);
        // init must run before getData, because getData reads mLoadingView, mAdapter and
        // mPagingUtlity.
        init();

        getData(true);
    }

    private void init() {
        btnLeft.setOnClickListener(this);
        setTitle(R.string.activity_store);

        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

            @Override
            public void onTouchTip() {
                getData(true);
            }
        });

        mAdapter = new BusinessAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The page size of 10 given here is read back through getPageSize() as the "pagesize"
        // parameter of every request.
        mPagingUtlity = new PagingUtlity<Business>(this,
                mListView, mAdapter, new PagingUtlity.PagingListener() {

                    @Override
                    public void onRefreshing() {
                        getData(true);
                    }

                    @Override
                    public void onMore() {
                        getData(false);
                    }

                    // Reaching the last page needs no action here.
                    @Override
                    public void noMore() {
                    }
                }, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /** 列表单击事件 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Header views of the pull-to-refresh list shift row positions; for example, with one
        // header, a tap at position 3 maps to adapter item 2.
        int _postition = position
                - mListView.getRefreshableView().getHeaderViewsCount();
        Business mBusiness = (Business) mAdapter.getItem(_postition);
        IntentUtility.toBusinessDetail(this, mBusiness.store_id);
    }

    /** 获取活动商家列表 */
    private void getData(final boolean isRefresh) {
        // The full-screen loading view appears only while the list is empty, so loading more pages
        // keeps the current rows visible.
        if (mAdapter == null || mAdapter.getCount() == 0)
            mLoadingView.showLoadingView("数据加载中...");

        HttpClientByLoction<Result_BusinessList> client = new HttpClientByLoction<Result_BusinessList>(
                getApplicationContext());
        client.setLogTag("lp");
        client.setUrlPath("app.activity.storelist");
        client.addParam("aac_id", String.valueOf(aac_id));
        // A refresh always asks for page 1; loading more asks for the page the helper reports
        // next.
        client.addParam("curpage",
                isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
        client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
        client.setHttpCallBack(new HttpCallBack<Result_BusinessList>() {

            @Override
            public void onSuccess(Result_BusinessList m, Object newParam, Object... objects) {
                // The helper is reset only once the refresh response arrives, so old rows stay on
                // screen until new data replaces them.
                if (isRefresh)
                    mPagingUtlity.init();
                // A null or empty page shows the closed-activity message only if nothing is listed
                // yet; an empty later page leaves existing rows untouched.
                if (m != null && m.store_list != null && !m.store_list.isEmpty()) {
                    mPagingUtlity.addData(m.store_list);
                    mPagingUtlity.setTotalPage(m.totalpage);
                    mLoadingView.showFinish();
                } else {
                    if (mAdapter == null || mAdapter.getCount() == 0)
                        mLoadingView.showMessageView("此活动不存在或已经关闭，请您谅解！");
                }
            }

            @Override
            public void onFinish() {
                // Stops the pull-to-refresh indicator and closes any loading dialog opened for the
                // request.
                mListView.onRefreshComplete();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A throwable gets a generic tap-to-retry network message; without one, the
                // server's failure text is shown as is.
                if (e != null) {
                    mLoadingView.showErrorView("网络不给力，点击重新加载");
                } else {
                    mLoadingView.showErrorView(failureInfo);
                }
            }
        });
        // The result class is passed explicitly because the generic type argument is erased at run
        // time.
        client.setGenericClass(Result_BusinessList.class);
        client.sendPostRequest();
    }
}
