/*
 * Shows the user's membership cards in a pull-to-refresh list, paged ten at a time through
 * PagingUtlity. getData posts "app.user.mycard" with the page number; on success the rows go to
 * MineCardAdapter and LoadingView shows the loading, empty or error state. Tapping a row opens the
 * card detail, tapping a row's icon opens a goods preview, and a long press asks for confirmation
 * before delGoodsCard removes the card on the server and in the adapter.
 */
package com.mall.szhfree.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.MineCardAdapter;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LoadingView;

import java.util.ArrayList;

/**
 * 会员卡列表页
 * */
public class MineCardAct extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mCardListView;
	private MineCardAdapter mCardAdapter;
	/**
	 * Tracks page state for the list. Its refresh and load-more callbacks call getData with true
	 * and false respectively.
	 */
	private PagingUtlity<Goods> mPagingUtlity;
	public LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_mine_card);
		init();
		// The first load is a refresh, so it asks for page 1.
		getData(true);
	}

	private void init() {
		setTitle(R.string.mine_card);
		mCardAdapter = new MineCardAdapter(this,
				new MineCardAdapter.OnClickIconListener() {

					@Override
					public void onClickIcon(int position) {
						IntentUtility.toGoodsPreview(MineCardAct.this,
								(Goods) mCardAdapter.getItem(position));
					}

				});
		mCardListView.setAdapter(mCardAdapter);
		mCardListView.setOnItemClickListener(this);
		mCardListView.getRefreshableView().setOnItemLongClickListener(this);
		// The trailing 10 is the page size that getData sends as "pagesize".
		mPagingUtlity = new PagingUtlity<Goods>(this, mCardListView,
				mCardAdapter, new PagingUtlity.PagingListener() {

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
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows. With one pull-to-refresh header, a tap at position 3
		// maps to adapter item 2.
		int _position = position
				- mCardListView.getRefreshableView().getHeaderViewsCount();
		IntentUtility.toMyMembershipCardDetail(this,
				mCardAdapter.getItem(_position));
	}

	private void getData(final boolean isRefresh) {
		// The full-screen loading view appears only while the list is empty, so refreshing or
		// paging an existing list keeps the rows visible.
		if (mCardAdapter == null || mCardAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		Log.v("lp", "getData()");
		HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(
				getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.user.mycard");
		// A refresh always asks for page 1; load-more asks PagingUtlity for its next page number.
		client.addParam("curpage",
				isRefresh ? "1" : String.valueOf(mPagingUtlity
						.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
		client.setGenericClass(Goods.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {

			@Override
			public void onSuccess(ArrayList<Goods> m, Object newParam,
					Object... objects) {
				// On refresh, the paging state is reset before new rows are added, so page 1
				// replaces the old data instead of being appended to it.
				if (isRefresh) {
					mPagingUtlity.init();
				}
				if (m != null && m.size() > 0) {
					mPagingUtlity.addData(m);
					// objects[0] is cast to Integer and used as the total page count, which lets
					// PagingUtlity decide whether more pages remain.
					mPagingUtlity.setTotalPage((Integer) objects[0]);
					mLoadingView.showFinish();
				} else {
					// An empty reply shows the "no cards" message only when nothing is listed yet.
					// An empty later page leaves the existing rows alone.
					if (mCardAdapter == null || mCardAdapter.getCount() == 0) {
						mLoadingView.showMessageView("您还没有获取过会员卡");
					}
				}
			}

			@Override
			public void onFinish() {
				mCardListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// A thrown error gets a tap-to-retry network message. A server-side failure shows
				// its own text instead.
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
			}
		});
		client.addNode("goods_list", Goods.class);
		client.addNode("totalpage", Integer.class);
		client.addNode("curpage", Integer.class);
		client.addNode("totalnum", Integer.class);
		client.sendPostRequest();
	}

	/**
	 * Posts the card's goods_id to "app.goods.record" and reads back a single "message" string
	 * node.
	 */
	private void delGoodsCard(final Goods goods) {
		showWaitingDialog("正在删除会员卡...");
		HttpClientByLoction<String> client = new HttpClientByLoction<String>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.goods.record");
		client.addParam("goods_id", String.valueOf(goods.goods_id));
		client.setGenericClass(String.class);
		client.setHttpCallBack(new HttpCallBack<String>() {

			@Override
			public void onSuccess(String m, Object newParam, Object... objects) {
				// An empty message counts as failure; any non-empty text counts as success.
				if (TextUtils.isEmpty(m)) {
					showToast("删除失败");
				} else {
					// Removes the row locally without reloading. If it was the last one, the empty
					// message is shown.
					mCardAdapter.removeItem(goods);
					showToast("删除成功");
					if (mCardAdapter == null || mCardAdapter.getCount() == 0) {
						mLoadingView.showMessageView("您还没有获取过会员卡");
					}
				}
			}

			@Override
			public void onFinish() {
				closeWaitingDialog();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(failureInfo);
			}
		});
		client.addNode("message", String.class);
		client.sendPostRequest();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Applies the same header offset as onItemClick. It is final so the dialog callback can
		// use it later.
		final int _position = position
				- mCardListView.getRefreshableView().getHeaderViewsCount();
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			
			@Override
			public void onCallBack() {
				delGoodsCard((Goods) mCardAdapter.getItem(_position));
			}
		});
		mDialog.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
}
