/*
 * Shows discounts for the current city as a paged pull-to-refresh list. onCreate wires the
 * adapter, the PagingUtlity (page size 10) and the loading view, then loads the first page.
 * Refresh, load-more and tap-to-retry all end in getData, which posts core.action.storelist with
 * the page and size that PagingUtlity reports. A successful reply is appended through PagingUtlity
 * and sets its total page count. mCityCode records the city each request was made for, so onResume
 * can tell that Main2Activity switched cities and reload.
 */
package com.mall.szhfree;

import java.util.ArrayList;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.adapter.GoodsAdapter;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.LoadingView;

/**
 * 优惠：当前城市的优惠券和会员卡，分页加载，点一行进详情。作为主界面的标签时不显示返回键，
 * 城市换了回到本页时重新加载。
 */
public class GoodsAct extends BaseActivity {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mGoodsListView;

	@ViewAnno(id = R.id.loadingview)
	public LoadingView mLoadingView;

	private GoodsAdapter mGoodsAdapter;
	private PagingUtlity<Goods> mPagingUtlity;
	/** 当前列表所属的城市 */
	private String mCityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_goods);
		setTitle("优惠");
		if (getIntent().getBooleanExtra("istab", false)) {
			btnLeft.setVisibility(View.INVISIBLE);
		}
		// The guide image needs the hosting Main2Activity, so it is skipped when this screen runs
		// outside it; isFirstShow is keyed on "GoodsAct".
		if (AppContext.isFirstShow(this, "GoodsAct") && Main2Activity.getInstance() != null) {
			Main2Activity.getInstance().showGuide(R.drawable.guide_goods);
		}
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
		mGoodsAdapter = new GoodsAdapter(this);
		mGoodsListView.setAdapter(mGoodsAdapter);
		mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the parent rather than the adapter so that any header
				// rows the list adds are accounted for; the instanceof check ignores rows that are
				// not Goods.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Goods) {
					IntentUtility.toGoodsDetail(mContext, (Goods) item);
				}
			}
		});
		mPagingUtlity = new PagingUtlity<Goods>(this, mGoodsListView, mGoodsAdapter,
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
		getData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when an earlier request recorded a city and the current one differs. For
		// example, "" recorded while no city was known, followed by a current city code, triggers
		// a reload.
		if (mCityCode != null && AppContext.mCurrCity != null && !TextUtils.equals(mCityCode, AppContext.mCurrCity.code)) {
			getData(true);
		}
	}

	private void getData(final boolean isRefresh) {
		if (isRefresh) {
			// Paging state is reset before the page number is read below, so a refresh asks for
			// the first page again.
			mPagingUtlity.init();
		}
		// The full-screen loading view is shown only for an empty list; otherwise existing rows
		// stay visible during the request.
		if (mGoodsAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		// Stored as "" when no city is known, so onResume reloads once a city is set.
		mCityCode = AppContext.mCurrCity == null ? "" : AppContext.mCurrCity.code;
		HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(getApplicationContext());
		client.setUrlPath("core.action.storelist");
		client.addParam("curpage", String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
		client.setGenericClass(Goods.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {
			@Override
			public void onSuccess(ArrayList<Goods> m, Object newParam, Object... objects) {
				if (m != null && m.size() > 0) {
					mPagingUtlity.addData(m);
					// objects[0] is the value registered below as the Integer totalpage node.
					mPagingUtlity.setTotalPage((Integer) objects[0]);
					mLoadingView.showFinish();
				} else if (mGoodsAdapter.getCount() == 0) {
					mLoadingView.showMessageView("没有找到合适的优惠 \n请更改筛选条件");
				}
			}

			@Override
			public void onFinish() {
				mGoodsListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// With an exception the generic network text is shown; otherwise the server's
				// failure text is shown.
				mLoadingView.showErrorView(e != null ? "网络不给力，点击重新加载" : failureInfo);
			}
		});
		// The nodes describe the reply fields to parse and must be added before sendPostRequest.
		client.addNode("goods_list", Goods.class);
		client.addNode("totalpage", Integer.class);
		client.addNode("curpage", Integer.class);
		client.addNode("totalnum", Integer.class);
		client.sendPostRequest();
	}
}
