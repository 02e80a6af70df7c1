/*
 * Shows the user's recently viewed businesses and goods on two pages of a ViewFlipper, switched by
 * two tab buttons. Each tab sets up its adapter, PagingUtlity, item click and tap-to-retry overlay
 * only the first time it is selected, then requests "app.user.lastviews" (type 2 for businesses,
 * type 1 for goods). Later tab switches only flip pages. The business list only loads further
 * pages. The goods list also supports pull-to-refresh, which asks for page 1 and resets its pager
 * on success. Each list's LoadingView shows a spinner while the list is empty, a message when
 * nothing was returned, and an error that retries when tapped.
 */
package com.mall.szhfree.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessAdapter;
import com.mall.szhfree.adapter.GoodsAdapter;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.business.bean.Result_BusinessList;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.LoadingView;

import java.util.ArrayList;

public class BrowseRecordAct extends BaseActivity {

	@ViewAnno(id = R.id.btn_business, onClicK = "onClickBusiness")
	public View btn_business;

	@ViewAnno(id = R.id.btn_goods, onClicK = "onClickGoods")
	public View btn_goods;

	@ViewAnno(id = R.id.viewFlipper)
	public ViewFlipper viewFlipper;

	@ViewAnno(id = R.id.goodslist)
	public PullToRefreshListView mGoodslist;

	@ViewAnno(id = R.id.businesslist)
	public ListView businessListView;

	@ViewAnno(id = R.id.loadingview)
	public LoadingView mLoadingView;

	@ViewAnno(id = R.id.goodsLoading)
	public LoadingView mGoodsLoading;

	public PagingUtlity<Goods> mGoodsPager;

	public GoodsAdapter mGoodsAdapter;

	public BusinessAdapter mBusinessAdapter;

	public PagingUtlity<Business> mPagingUtlity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_browserecord);
		setTitle("最近浏览");
		// onClickBusiness only does its setup while btn_business is unselected, so it has to run
		// before anything marks that button selected; it builds the business list and sends the
		// first request.
		onClickBusiness();
		btn_business.setSelected(true);
	}

	public void onClickBusiness() {
		// Tapping the tab that is already selected does nothing.
		if (!btn_business.isSelected()) {
			btn_business.setSelected(true);
			btn_goods.setSelected(false);
			// A null pager means this is the first visit, so everything is built here; on later
			// visits the else branch only flips back to this page.
			if (mPagingUtlity == null) {
				mBusinessAdapter = new BusinessAdapter(this);
				businessListView.setAdapter(mBusinessAdapter);
				businessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The position goes to the adapter unchanged, unlike the goods list, which
						// first subtracts header views.
						IntentUtility.toBusinessDetail(BrowseRecordAct.this, ((Business) mBusinessAdapter.getItem(arg2)).store_id);

					}
				});
				// No page size is passed, so PagingUtlity uses its own default. Only onMore
				// triggers a load, because this list has no pull-to-refresh.
				mPagingUtlity = new PagingUtlity<Business>(this, businessListView,
						mBusinessAdapter, new PagingUtlity.PagingListener() {
							@Override
							public void onRefreshing() {

							}

							@Override
							public void onMore() {
								getBusinessDate();
							}

							@Override
							public void noMore() {

							}
						});
				// Tapping the overlay's error retries the request.
				mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

					@Override
					public void onTouchTip() {
						getBusinessDate();
					}
				});
				getBusinessDate();
			} else {
				// The business page is the child before the goods page, so coming back uses
				// showPrevious with the push-right animations.
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				viewFlipper.showPrevious();
			}
		}
	}

	private void getBusinessDate() {
		// The spinner covers the list only while nothing is shown yet, so loading a later page
		// does not hide rows already listed.
		if (mBusinessAdapter == null
				|| (mBusinessAdapter != null && mBusinessAdapter.getCount() == 0)) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		HttpClent<Result_BusinessList> client = new HttpClent<Result_BusinessList>(getApplicationContext());
		client.setGenericClass(Result_BusinessList.class);
		client.setUrlPath("app.user.lastviews");
		client.addParam("type", String.valueOf(2));
		// Page size and page number both come from mPagingUtlity, which moves the requested page
		// forward as data is added.
		client.addParam("pagesize",
				String.valueOf(mPagingUtlity.getPageSize()));
		client.addParam("curpage",
				String.valueOf(mPagingUtlity.getRequestPage()));

		client.setHttpCallBack(new HttpCallBack<Result_BusinessList>() {

			@Override
			public void onSuccess(Result_BusinessList m, Object newParam, Object... objects) {

				// A non-empty page is appended and sets the total page count. An empty reply shows
				// the "nothing viewed" message only if the list is still empty, so an empty later
				// page leaves existing rows as they are.
				if (m != null && m.store_list != null && !m.store_list.isEmpty()) {
					mPagingUtlity.addData(m.store_list);
					mPagingUtlity.setTotalPage(m.totalpage);
					mLoadingView.showFinish();
				} else {
					if (mBusinessAdapter == null || mBusinessAdapter.getCount() == 0) {
						mLoadingView.showMessageView("您最近没有浏览过任何商户");
					}
				}
			}


			@Override
			public void onFinish() {
				closeLoadingDialog();

			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// A Throwable means the request itself failed, and a generic network text is
				// shown; otherwise the server's failure text is shown. Tapping the error calls
				// getBusinessDate again.
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
			}
		});

		client.sendPostRequest();
	}

	public void onClickGoods() {
		if (!btn_goods.isSelected()) {
			btn_business.setSelected(false);
			btn_goods.setSelected(true);
			// The goods page is built on first selection only, but unlike the business branch the
			// flip below runs every time, including the first.
			if (mGoodsPager == null) {
				mGoodsAdapter = new GoodsAdapter(this);
				mGoodslist.setAdapter(mGoodsAdapter);
				mGoodslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The pull-to-refresh list's inner ListView counts header views in
						// position; for example, position 1 with one header maps to adapter item
						// 0.
						int i = position - mGoodslist.getRefreshableView().getHeaderViewsCount();
						IntentUtility.toGoodsDetail(BrowseRecordAct.this, mGoodsAdapter.getItem(i));
					}
				});
				// Pages of 12 goods. Pull-to-refresh reloads from page 1, and reaching the end
				// loads the next page.
				mGoodsPager = new PagingUtlity<Goods>(this, mGoodslist,
						mGoodsAdapter, new PagingUtlity.PagingListener() {
					@Override
					public void onRefreshing() {
						getGoodssDate(true);
					}

					@Override
					public void onMore() {
						getGoodssDate(false);
					}

					@Override
					public void noMore() {

					}
				}, 12);

				mGoodsLoading.setTouchTipListener(new LoadingView.OnTouchTipListener() {

					@Override
					public void onTouchTip() {
						getGoodssDate(true);
					}
				});
				getGoodssDate(true);
			}
			// The business page shows first, so showNext moves to the goods page with the
			// push-left animations.
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			viewFlipper.showNext();
		}

	}

	private void getGoodssDate(final boolean isRefresh) {
		if (mGoodsAdapter == null
				|| (mGoodsAdapter != null && mGoodsAdapter.getCount() == 0)) {
			mGoodsLoading.showLoadingView("数据加载中...");
		}

		HttpClent<ArrayList<Goods>> client = new HttpClent<ArrayList<Goods>>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.user.lastviews");
		client.addParam("type", String.valueOf(1));
		client.addParam("pagesize", String.valueOf(mGoodsPager.getPageSize()));
		// A refresh always asks for page 1, whatever the pager holds; for example, after pages 1
		// to 3 are loaded, a pull still sends curpage 1.
		client.addParam("curpage", isRefresh ? "1" : String.valueOf(mGoodsPager.getRequestPage()));

		client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {

			@Override
			public void onSuccess(ArrayList<Goods> m, Object newParam, Object... objects) {
				// The pager is reset only when the refresh succeeds, so the new first page
				// replaces the old rows. On failure the old rows stay.
				if (isRefresh)
					mGoodsPager.init();
				if (m != null && m.size() > 0) {
					mGoodsPager.addData(m);
					// The first extra callback argument is cast to Integer and used as the total
					// page count.
					mGoodsPager.setTotalPage((Integer) objects[0]);
					mGoodsLoading.showFinish();
				} else {
					if (mGoodsAdapter == null
							|| mGoodsAdapter.getCount() == 0) {
						mGoodsLoading.showMessageView("您最近没有浏览过任何优惠");
					}
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure. It hides the overlay once there are rows and
				// always ends the pull-to-refresh indicator.
				if (mGoodsAdapter != null && !mGoodsAdapter.isEmpty()) {
					mGoodsLoading.showFinish();
				}
				mGoodslist.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// With rows already shown, a failure is only toasted so the list stays visible.
				// With an empty list, the error overlay appears, and tapping it refreshes from
				// page 1.
				if (mGoodsAdapter != null && !mGoodsAdapter.isEmpty()) {
					if (e != null) {
						showToast("网络不给力");
					} else {
						showToast(failureInfo);
					}
				} else {
					if (e != null) {
						mGoodsLoading.showErrorView("网络不给力，点击重新加载");
					} else {
						mGoodsLoading.showErrorView(failureInfo);
					}
				}

			}
		});

		// These parsing settings are made after the callback is set but must stay before
		// sendPostRequest.
		client.setGenericClass(Goods.class);
		client.addNode("goods_list", Goods.class);
		client.addNode("totalpage", Integer.class);
		client.addNode("curpage", Integer.class);
		client.addNode("totalnum", Integer.class);
		client.sendPostRequest();
	}

}
