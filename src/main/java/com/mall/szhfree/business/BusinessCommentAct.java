/*
 * Lists comments in one of two modes chosen by the ACTION extra. Requests go through HttpClent,
 * and paging goes through PagingUtlity with a page size of 10. A refresh resets the paging state
 * only when its reply succeeds. Deleting a comment first asks for confirmation, then posts
 * app.comment.delete and removes the row locally. A broadcast sent after a comment is written
 * triggers a refresh.
 */
package com.mall.szhfree.business;

import java.util.ArrayList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessCommentAdapter;
import com.mall.szhfree.bean.BusinessDetail_Comment;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LoadingView;

/**
 * 点评列表。ACTION 0：商户（extra id）的全部点评，可去写点评；ACTION 1：我的点评，可删除。
 */
public class BusinessCommentAct extends BaseActivity implements BusinessCommentAdapter.DeleteListener {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mListView;
	@ViewAnno(id = R.id.loadingview)
	public LoadingView mLoadingView;

	private int action;
	private int storeId;
	private BusinessCommentAdapter mAdapter;
	private PagingUtlity<BusinessDetail_Comment> mPagingUtlity;

	/** 写点评成功后（BusinessSendCommentAct 发出）刷新列表 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getData(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ACTION defaults to 0, the store mode; -1 marks a missing store id.
		action = getIntent().getIntExtra("ACTION", 0);
		storeId = getIntent().getIntExtra("id", -1);
		// Store mode cannot request without an id, so the screen closes before layout, init and
		// receiver registration.
		if (action == 0 && storeId == -1) {
			showToast(getString(R.string.hint_business_error));
			finish();
			return;
		}
		addView(R.layout.act_business_commentlist);
		init();
		// Registration happens after init has set mAdapter, which is the condition onDestroy uses
		// to decide whether to unregister.
		registerReceiver(mReceiver, new IntentFilter("com.mall.szhfree.AddComment2Business"));
		getData(true);
	}

	private void init() {
		mAdapter = new BusinessCommentAdapter(this, action);
		// Only in "my comments" mode does the adapter get a delete listener, so onDel can fire
		// only for the user's own comments.
		if (action == 1) {
			setTitle(R.string.title_business_mycomment);
			mAdapter.setDelListener(this);
		} else {
			setTitle(R.string.title_business_comment);
			setButtonText(btnRight2, "写点评");
		}
		mListView.setAdapter(mAdapter);
		mPagingUtlity = new PagingUtlity<BusinessDetail_Comment>(this, mListView, mAdapter,
				new PagingUtlity.PagingListener() {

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
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// onCreate may have finished before registering (no store id)
		if (mAdapter != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/** 写点评（需登录） */
	@Override
	protected void btnright2Click() {
		// The composer opens only when checekUser returns true.
		if (BusinessListAct.checekUser(mContext)) {
			Intent mIntent = new Intent(mContext, BusinessSendCommentAct.class);
			mIntent.putExtra("id", storeId);
			startActivity(mIntent);
		}
	}

	private String emptyText() {
		return action == 1 ? "您还没有点评过商户" : "暂无点评，快来写第一条点评吧";
	}

	/** 商户点评 app.comment.list，我的点评 app.user.mycomments；按页取 */
	private void getData(final boolean isRefresh) {
		// The full-screen loading view appears only when no rows are shown yet.
		if (mAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		HttpClent<ArrayList<BusinessDetail_Comment>> client = new HttpClent<ArrayList<BusinessDetail_Comment>>(
				getApplicationContext());
		if (action == 1) {
			client.setUrlPath("app.user.mycomments");
		} else {
			client.setUrlPath("app.comment.list");
			client.addParam("store_id", String.valueOf(storeId));
		}
		// A refresh asks for page "1" directly, because paging is reset only after a successful
		// reply; a failed refresh therefore keeps the old rows.
		client.addParam("curpage", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
		client.addNode("comment_list", BusinessDetail_Comment.class);
		client.addNode("totalpage", Integer.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<BusinessDetail_Comment>>() {

			@Override
			public void onSuccess(ArrayList<BusinessDetail_Comment> m, Object newParam, Object... objects) {
				// Resetting before adding lets the refreshed page replace the old rows instead of
				// being appended to them.
				if (isRefresh) {
					mPagingUtlity.init();
				}
				if (m != null && !m.isEmpty()) {
					mPagingUtlity.addData(m);
					// toString then parseInt accepts the total page whether the parser produced an
					// Integer or another type.
					mPagingUtlity.setTotalPage(Integer.parseInt(objects[0].toString()));
				}
				// Covers empty replies in both modes; for example, a refresh that returns no
				// comments shows the empty-state text.
				if (mAdapter.getCount() == 0) {
					mLoadingView.showMessageView(emptyText());
				} else {
					mLoadingView.showFinish();
				}
			}

			@Override
			public void onFinish() {
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// An exception or a blank server message gets the generic retry text; otherwise
				// the server's text is shown.
				if (e != null || TextUtils.isEmpty(failureInfo)) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
			}
		});
		client.sendPostRequest();
	}

	/** 删除我的点评，先确认 */
	@Override
	public void onDel(final String aaId) {
		// delComment runs only from the confirm button.
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

			@Override
			public void onCallBack() {
				delComment(aaId);
			}
		});
		mDialog.show();
	}

	/** app.comment.delete，成功后从列表中移除 */
	private void delComment(final String aaId) {
		showWaitingDialog("正在删除点评...");
		HttpClent<Object> client = new HttpClent<Object>(getApplicationContext());
		client.setMode(HttpClent.MODE_NO_DATANODE);
		client.setUrlPath("app.comment.delete");
		client.addParam("aa_id", aaId);
		client.setHttpCallBack(new HttpCallBack<Object>() {

			@Override
			public void onSuccess(Object m, Object newParam, Object... objects) {
				// Only the first row with a matching aa_id is removed, and nothing is reloaded, so
				// paging counts stay as they were.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (TextUtils.equals(aaId, mAdapter.getItem(i).aa_id)) {
						mAdapter.removeItem(mAdapter.getItem(i));
						break;
					}
				}
				showToast("删除成功");
				// Deleting the last row switches to the empty-state text.
				if (mAdapter.getCount() == 0) {
					mLoadingView.showMessageView(emptyText());
				}
			}

			@Override
			public void onFinish() {
				closeWaitingDialog();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(e != null || TextUtils.isEmpty(failureInfo) ? "删除失败" : failureInfo);
			}
		});
		client.sendPostRequest();
	}
}
