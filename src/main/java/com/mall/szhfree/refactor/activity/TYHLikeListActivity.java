/*
 * Shows the users who liked one activity in a pull-to-refresh list, loaded page by page with the
 * "core.like.list" POST request. onCreate reads the activity entity from the intent, loads page 1,
 * and wires pulling down to a page-1 reload that replaces the list and pulling up to a next-page
 * load that appends to it. Both paths store the full loaded list in mLikeListEntity, which the
 * adapter shows and the item-click handler indexes into. curRequestPage holds the last page asked
 * for and is stepped back when a pull-up fails or returns no rows, and the title shows the
 * server's total.
 */
package com.mall.szhfree.refactor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.mall.szhfree.refactor.entity.TYHLikeListEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.util.IntentUtility;

import java.util.HashMap;

public class TYHLikeListActivity extends BaseActivity {
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Row adapter for the like list; it shows whatever list was last handed to
     * notifyDataSetChanged, so its rows and mLikeListEntity.data.ulist stay the same list.
     */
    private HTBaseAdapter<TYHLikeListEntity.TYHLikeListDataEntity.TYHLikeListDataulistEntity> mHtBaseAdapter = new HTBaseAdapter<TYHLikeListEntity.TYHLikeListDataEntity.TYHLikeListDataulistEntity>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and looks up child views only for a new row; recycled rows reuse the holder
            // stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.cell_modelstandard_icon_label_arrow, null);

                ViewholderForLikeList holder = new ViewholderForLikeList();
                holder.icon = (ImageView) convertView.findViewById(R.id.cell_modle_icon_label_arrow_iv_icon);
                holder.label = (TextView) convertView.findViewById(R.id.cell_modle_icon_label_arrow_tv_lable);

                convertView.setTag(holder);
            }
            ViewholderForLikeList holder = (ViewholderForLikeList) convertView.getTag();
            // Each row binds the user's logo URL and name from the entry at this position.
            TYHLikeListEntity.TYHLikeListDataEntity.TYHLikeListDataulistEntity entity = getItem(position);
            String icon = entity.logo;
            // An empty logo shows the default photo instead of a recycled row's picture.
            mLikeItemImageLoader.displayImage(icon, holder.icon, mLikeItemDisplayImageOptions);
            String name = entity.name;
            holder.label.setText(name);
            return convertView;
        }

        class ViewholderForLikeList {
            ImageView icon;
            TextView label;
        }

    };
    private TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity actEntity;
    /**
     * One-based page number sent as "curpage"; pull-up raises it before sending and lowers it
     * again when that page brings nothing.
     */
    private int curRequestPage = 1;
    /**
     * Sent as "pagesize" on every request, so each page holds up to 20 users.
     */
    private int countsPerPage = 20;
    private DisplayImageOptions mLikeItemDisplayImageOptions;
    private LibImageLoader mLikeItemImageLoader;
    /**
     * Latest result, holding every row loaded so far after pull-ups; item clicks read users from
     * it by position.
     */
    private TYHLikeListEntity mLikeListEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.addView(R.layout.act_likelist_forlike);

        setTitle("喜欢");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_likelist_pulllistview);

        // BOTH enables pull-down and pull-up, which call the two methods of the OnRefreshListener2
        // below.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setAdapter(mHtBaseAdapter);
        // The activity whose likes are listed; its cid is sent as "actid" on every request.
        actEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) super.getIntent().getSerializableExtra("TYHactlistEntity");

        // Passing null means there is no pull indicator to close when this first page-1 load
        // finishes.
        refreshData(null);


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
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted to get the ulist
                // index; e.g. with one header, tapped position 3 maps to index 2.
                int index = (int) (position - ((ListView) (mPullToRefreshListView.getRefreshableView())).getHeaderViewsCount());
                TYHLikeListEntity.TYHLikeListDataEntity.TYHLikeListDataulistEntity entity = mLikeListEntity.data.ulist.get(index);
                IntentUtility.toInformationActivity(mContext, entity.uid + "");
            }
        });

        // Every placeholder (loading, empty URL, failure) is the same default photo, and images
        // are cached both in memory and on disk.
        mLikeItemImageLoader = LibImageLoader.getInstance();
        mLikeItemDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.mine_photo)
                .showImageOnFail(R.drawable.mine_photo)
                .showImageOnLoading(R.drawable.mine_photo)
                .build();
    }

    /**
     * Loads the page in curRequestPage and replaces the whole list with it, so it is only used for
     * page 1 (first load and pull-down).
     */
    private void refreshData(final PullToRefreshBase<ListView> refreshView) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.like.list");
        String actid = actEntity.cid + "";
        params.put("actid", actid);
        String uid = AppContext.user.user_id;
        params.put("uid", uid + "");
        params.put("curpage", curRequestPage + "");
        params.put("pagesize", countsPerPage + "");

        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHLikeListEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                // The new response replaces the old one outright; rows from earlier pull-ups are
                // dropped.
                mLikeListEntity = (TYHLikeListEntity) resultEntity;

                int lc = 0;
                // A missing total counts as 0; with total 37 the title becomes 喜欢(37).
                if (mLikeListEntity.data.total != null) {
                    lc = mLikeListEntity.data.total;
                }
                setTitle("喜欢(" + lc + ")");
                mHtBaseAdapter.notifyDataSetChanged(mLikeListEntity.data.ulist);
                if (refreshView != null) {
                    // The pull indicator is closed one second after the data is shown.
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
                // On failure the current list and title stay as they were; only the indicator is
                // closed.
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

    private void pullDownToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        // Resetting to page 1 first makes refreshData request the first page and restarts paging
        // from there.
        curRequestPage = 1;
        refreshData(refreshView);
    }

    private void pullUpToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.like.list");
        String actid = actEntity.cid + "";
        params.put("actid", actid);
        String uid = AppContext.user.user_id;
        params.put("uid", uid + "");
        // The page number is raised before it is sent; e.g. after page 1 is shown, this request
        // asks for page 2.
        params.put("curpage", (++curRequestPage) + "");
        params.put("pagesize", countsPerPage + "");

        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHLikeListEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                TYHLikeListEntity temp = (TYHLikeListEntity) resultEntity;
                if (temp != null && temp != null && temp.data.ulist != null && temp.data.ulist.size() > 0) {
                    // append the new page after the items already loaded
                    if (mLikeListEntity != null && mLikeListEntity.data != null && mLikeListEntity.data.ulist != null) {
                        // Old rows go in front of the new page, so 20 loaded rows plus 20 new ones
                        // give a 40-row list in server order, and the merged response becomes
                        // mLikeListEntity.
                        temp.data.ulist.addAll(0, mLikeListEntity.data.ulist);
                    }
                    mLikeListEntity = temp;
                    int lc = 0;
                    if (mLikeListEntity.data.total != null) {
                        lc = mLikeListEntity.data.total;
                    }
                    setTitle("喜欢(" + lc + ")");
                    mHtBaseAdapter.notifyDataSetChanged(mLikeListEntity.data.ulist);
                } else {
                    // An empty page means no more users, so the page number goes back and the next
                    // pull-up asks for the same page again.
                    curRequestPage--;
                    showToast("已加载全部喜欢列表");
                }

                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 0);
                }

            }

            @Override
            public void onRequestFailure(HTError error) {
                // Undoing the increment lets the next pull-up retry the page that failed.
                curRequestPage--;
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
}
