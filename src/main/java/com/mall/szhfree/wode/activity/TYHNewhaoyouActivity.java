/*
 * Shows incoming friend requests and lets the user accept or ignore each one. refreshData posts
 * core.user.newfriends for the logged-in user and loads the returned flist into mHtBaseAdapter,
 * which fills the ListView. Tapping a row's add text accepts, and long-pressing a row opens a
 * dialog whose confirm button ignores. Both paths call handleNewFriendEvent, which posts
 * core.user.agrfriends or core.user.delfriends. On success it clears the stored request and its
 * notification, then calls refreshData again 350 ms later so the handled request leaves the list.
 */
package com.mall.szhfree.wode.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.leju.library.LibImageLoader;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHNewFriendsEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.HTNotifiaction;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.TYHCricleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHNewhaoyouActivity extends BaseActivity {

    private ListView mPullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.addView(R.layout.act_newhaoyou);
        setTitle("新的好友");

        mPullToRefreshListView = (ListView) findViewById(R.id.act_newhaoyou_pulllistview);
        // mHtBaseAdapter is set by a field initializer, so it already exists when onCreate runs
        // and the list never gets a null adapter.
        mPullToRefreshListView.setAdapter(mHtBaseAdapter);
        mPullToRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity is final so the dialog's confirm handler can still read its uid after
                // this method returns.
                final TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity entity = (TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity) mHtBaseAdapter.getItem(position);
                final FreeDialog dialog = new FreeDialog(mContext);
                dialog.message.setText("忽略此好友的请求");
                dialog.confim.setText("忽略");
                dialog.confim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Passing false sends core.user.delfriends, so the request is ignored
                        // rather than accepted.
                        handleNewFriendEvent(entity.uid, false);
                    }
                });
                dialog.cancle.setText("取消");
                dialog.cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // Initial load; refreshData never reads its argument, so null is fine.
        refreshData(null);
    }

    LibImageLoader imageLoader = LibImageLoader.getInstance();
    private HTBaseAdapter<TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity> mHtBaseAdapter = new HTBaseAdapter<TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are cached in a holder stored as the view's tag, so a recycled row skips
            // findViewById.
            ViewHolderNewHaoyou holder = null;
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.cell_newhaoyou, null);
                holder = new ViewHolderNewHaoyou();
                holder.cell_newhaoyou_iv_icon = (TYHCricleImageView) convertView.findViewById(R.id.cell_newhaoyou_iv_icon);
                holder.cell_newhaoyou_tv_lable = (TextView) convertView.findViewById(R.id.cell_newhaoyou_tv_lable);
                holder.cell_newhaoyou_tv_sublable = (TextView) convertView.findViewById(R.id.cell_newhaoyou_tv_sublable);
                holder.cell_newhaoyou_tv_add = (TextView) convertView.findViewById(R.id.cell_newhaoyou_tv_add);
                convertView.setTag(holder);
            }
            // Reads the holder back from the tag for both new and recycled rows, so holder is
            // never null here.
            holder = (ViewHolderNewHaoyou) convertView.getTag();
            final TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity entity = (TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity) this.getItem(position);
            String pic = entity.pic;
            // Concatenating with "" turns a null pic into the string "null" instead of passing
            // null to the loader.
            imageLoader.displayImage("" + pic,holder.cell_newhaoyou_iv_icon);
            String name = entity.uname;
            holder.cell_newhaoyou_tv_lable.setText(name);
            holder.cell_newhaoyou_tv_sublable.setText("请求添加你为好友");
            // Listeners are set on every call, not only when inflating, because a recycled row
            // must act on the entity now at this position, not the one it showed before.
            holder.cell_newhaoyou_iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtility.toInformationActivity(TYHNewhaoyouActivity.this, entity.uid + "");
                }
            });
            holder.cell_newhaoyou_tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true sends core.user.agrfriends, which accepts the request from this
                    // row's uid.
                    handleNewFriendEvent(entity.uid, true);
                }
            });
            return convertView;
        }

        // Holds one row's child views, so getView looks them up only once per inflated row.
        class ViewHolderNewHaoyou {
            TYHCricleImageView cell_newhaoyou_iv_icon;
            TextView cell_newhaoyou_tv_lable;
            TextView cell_newhaoyou_tv_sublable;
            TextView cell_newhaoyou_tv_add;
        }
    };
    private void refreshData(PullToRefreshBase<ListView> refreshView) {
        // Hides any earlier empty prompt before loading, so it does not stay over new results.
        hideNoResultPromptView();
        showWaitingDialog("加载中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.user.newfriends");
        String uid = AppContext.user.user_id;
        // uid + "" gives "null" if user_id is null, and the request is still sent.
        params.put("uid", uid + "");
        SZHTTPRequestTask httpRequestTask = new SZHTTPRequestTask(params, TYHNewFriendsEntity.class);
        SZHTTPRequestMethod httpRequestMethod = new SZHTTPRequestMethod();
        httpRequestMethod.sendHTPostRequest(httpRequestTask);
        httpRequestMethod.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {

                closeWaitingDialog();
                TYHNewFriendsEntity newFriends = (TYHNewFriendsEntity)resultEntity;
                // A missing response, a missing data or flist, or an empty list all count as
                // having no requests.
                if (newFriends == null
                        || newFriends.data == null
                        || newFriends.data.flist == null
                        || newFriends.data.flist.isEmpty()){
                    // An empty list replaces the old rows, so requests handled earlier disappear
                    // instead of staying on screen.
                    mHtBaseAdapter.notifyDataSetChanged(new ArrayList<TYHNewFriendsEntity.TYHNewFriendDataEntity.TYHNewFriendEntity>());
                    displayNoResultPromptView("暂无新的好友");
                } else {
                    mHtBaseAdapter.notifyDataSetChanged(newFriends.data.flist);
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                closeWaitingDialog();
                // On failure the prompt is shown, but the adapter keeps whatever rows it already
                // had.
                displayNoResultPromptView("暂无新的好友");

            }
        });
    }

    /**
     * id is the requester's uid and is sent as fid; isAgree picks accept when true and ignore when
     * false.
     */
    private void handleNewFriendEvent(String id, final boolean isAgree) {
        if (isAgree) {
            showWaitingDialog("加载中...");
        } else {
            showWaitingDialog("加载中...");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Picks the endpoint: core.user.agrfriends to accept or core.user.delfriends to ignore.
        params.put("method", "" + (isAgree ? "core.user.agrfriends" : "core.user.delfriends"));
        String uid = AppContext.user.user_id;
        params.put("uid", uid + "");
        final String fid = id;
        params.put("fid", fid + "");
        SZHTTPRequestTask httpRequestTask = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod httpRequestMethod = new SZHTTPRequestMethod();
        httpRequestMethod.sendHTPostRequest(httpRequestTask);
        httpRequestMethod.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                closeWaitingDialog();
                // The toast and the reload run 350 ms later, after the waiting dialog has been
                // closed.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAgree) {
                            showToast("添加好友成功");
                        }
                        refreshData(null);
                    }
                }, 350);
                // Runs for both accept and ignore, so the stored request for fid and the
                // new-friend notification are cleared once the server has taken either action.
                HTSharedPreferenceManager.getSharedPreferenceManagerInstance(TYHNewhaoyouActivity.this).removeReceivedAddFriendRequest(fid);
                HTNotifiaction.getInstance().cancelNewFriendRequestNotification();
            }

            @Override
            public void onRequestFailure(final HTError error) {
                closeWaitingDialog();
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed accept with a non-empty server message shows a toast. A
                        // failed ignore ends silently, and the list is not reloaded after any
                        // failure.
                        if (isAgree && error != null && !TextUtils.isEmpty(error.message)) {
                            AppContext.showToast(error.message);
                        }
                    }
                }, 350);
            }
        });
    }

}
