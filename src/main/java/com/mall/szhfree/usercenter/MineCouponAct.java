/*
 * Shows the user's coupons in two paged pull-to-refresh lists, usable and used/expired, switched
 * with tab buttons and a ViewFlipper. Each list has its own adapter, PagingUtlity pager and
 * LoadingView. The pager callbacks call getUnExpiredData or getExpiredData, which post to
 * app.user.mycoupons with expired 0 or 1 and a page number, then fill the pager and write the
 * total count into the tab text. Tapping a row opens TYHMyCouponActivity with the goods and a
 * status of 999 or -999. Long-pressing a row asks for confirmation and calls delGoodsCoupon, which
 * posts to app.goods.record, drops the goods from the adapters and lowers the matching tab count.
 */
package com.mall.szhfree.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.MineCouponAdapter;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpCallBackWithLocation;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.activity.TYHMyCouponActivity;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.PagingUtlity;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LoadingView;

import java.util.ArrayList;

/**
 * 优惠券
 */

public class MineCouponAct extends BaseActivity {

	/**
	 * The onClicK value is the method name onClickUnExpired as a string, so renaming that method
	 * means changing this value too.
	 */
	@ViewAnno(id = R.id.btn_unexpired, onClicK = "onClickUnExpired")
	public Button mTabUnExpired;

	/**
	 * The onClicK value must keep matching the method name onClickExpired.
	 */
	@ViewAnno(id = R.id.btn_expired, onClicK = "onClickExpired")
	public Button mTabExpired;

	/** 来回切换的动画 **/
	@ViewAnno(id = R.id.viewFlipper)
	public ViewFlipper mViewFlipper;
	/** 未过期清单 **/
	@ViewAnno(id = R.id.unexpiredList)
	public PullToRefreshListView mUnExpiredList;
	/** 已过期清单 **/
	@ViewAnno(id = R.id.expiredList)
	public PullToRefreshListView mExpiredList;
	/** 未过期视图 **/
	@ViewAnno(id = R.id.unexpiredLayout)
	public ViewGroup mUnExpiredLayout;
	/** 已过期视图 **/
	@ViewAnno(id = R.id.expiredLayout)
	public ViewGroup mExpiredLayout;

	/** 未过期加载控件 **/
	private LoadingView mUnExpiredLoading;
	/** 已过期加载控件 **/
	private LoadingView mExpiredLoading;

	/** 未过期实体集合 **/
	private PagingUtlity<Goods> mUnExpiredPager;
	/** 已过期实体集合 **/
	private PagingUtlity<Goods> mExpiredPager;
	/** 未过期数据适配器 **/
	private MineCouponAdapter mUnExpiredAdapter;
	/** 已过期数据适配器 **/
	private MineCouponAdapter mExpiredAdapter;

	/**可使用**/
	protected int keShiYongNum;
	/**已过期**/
	protected int oldCouponNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_mine_coupon);
		// init runs after addView because it looks up both LoadingViews with findViewById, which
		// finds them only once the layout has been added.
		init();
	}

	private void init() {
		setTitle(R.string.mine_coupon);
		// 已过期
		mExpiredAdapter = new MineCouponAdapter(this,
				new MineCouponAdapter.OnClickIconListener() {

					@Override
					public void onClickIcon(int position) {
						IntentUtility.toGoodsPreview(MineCouponAct.this,
								(Goods) mExpiredAdapter.getItem(position));
					}
				});
		// The -999 type matches the goodsstatus extra sent for expired rows below, and the
		// unexpired adapter uses 999 the same way.
		mExpiredAdapter.setType(-999);
		mExpiredList.setAdapter(mExpiredAdapter);
		mExpiredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's click positions count its header views, so the header count is
				// subtracted to get the adapter index; with one header, a tap at position 1 reads
				// item 0.
				int _position = position - mExpiredList.getRefreshableView().getHeaderViewsCount();
				Intent nextActivity = new Intent(MineCouponAct.this,
						TYHMyCouponActivity.class);
				Goods entity = (Goods) mExpiredAdapter.getItem(_position);
				nextActivity.putExtra("goods", entity);
				nextActivity.putExtra("goodsstatus", -999);
				MineCouponAct.this.startActivity(nextActivity);
			}
		});
		// The long-press listener goes on the inner ListView, so its position is also offset by
		// the header count.
		mExpiredList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						final int _position = position - mExpiredList.getRefreshableView().getHeaderViewsCount();

						FreeDialog mDialog = new FreeDialog(MineCouponAct.this);
						mDialog.setMessage(
								getString(R.string.hint_are_you_sure_delete));

						// On confirm the item is deleted with isEXPi 1, so the used/expired tab's
						// count is the one lowered.
						mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
							@Override
							public void onCallBack() {
								// 去删除
								delGoodsCoupon((Goods) mExpiredAdapter.getItem(_position),1);
							}
						});
						mDialog.show();
						// Returning true marks the long press as handled, so the dialog is not
						// followed by the row's click opening the detail screen.
						return true;
					}
				});
		// 未过期适配器
		mUnExpiredAdapter = new MineCouponAdapter(this,
				new MineCouponAdapter.OnClickIconListener() {

					@Override
					public void onClickIcon(int position) {
						IntentUtility.toGoodsPreview(MineCouponAct.this,
								(Goods) mUnExpiredAdapter.getItem(position));
					}
				});
		// 999 marks the usable list and is sent as goodsstatus when a usable row is opened.
		mUnExpiredAdapter.setType(999);
		mUnExpiredList.setAdapter(mUnExpiredAdapter);
		mUnExpiredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int _position = (position - mUnExpiredList.getRefreshableView().getHeaderViewsCount());
				Intent nextActivity = new Intent(MineCouponAct.this,
						TYHMyCouponActivity.class);
				Goods entity = (Goods) mUnExpiredAdapter.getItem(_position);
				nextActivity.putExtra("goods", entity);
				nextActivity.putExtra("goodsstatus", 999);
				MineCouponAct.this.startActivity(nextActivity);
			}
		});
		// Same confirm-then-delete flow as the expired list, but with isEXPi 0 so the usable count
		// is lowered.
		mUnExpiredList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							   View view, int position, long id) {

						final int _position = position - mUnExpiredList.getRefreshableView().getHeaderViewsCount();

						FreeDialog mDialog = new FreeDialog(MineCouponAct.this);
						mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));

						mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
							@Override
							public void onCallBack() {
								// 去删除
								delGoodsCoupon((Goods) mUnExpiredAdapter.getItem(_position),0);
							}
						});
						mDialog.show();
						return true;
					}
				});

		// Tapping the tip on a loading view retries with a full refresh from page 1.
		mUnExpiredLoading = (LoadingView) findViewById(R.id.unexpiredLoading);
		mUnExpiredLoading
				.setTouchTipListener(new LoadingView.OnTouchTipListener() {

					@Override
					public void onTouchTip() {
						getUnExpiredData(true);
					}
				});
		mExpiredLoading = (LoadingView) findViewById(R.id.expiredLoading);
		mExpiredLoading
				.setTouchTipListener(new LoadingView.OnTouchTipListener() {

					@Override
					public void onTouchTip() {
						getExpiredData(true);
					}
				});

		// Calling both tab handlers creates both pagers and starts both first-page requests,
		// ending with the usable tab selected and on screen.
		onClickExpired();
		onClickUnExpired();
	}

	public void onClickExpired() {
		mTabExpired.setSelected(true);
		mTabUnExpired.setSelected(false);
		// The pager is built only on the first visit, and that first visit is also the only place
		// the tab itself triggers a load; later taps just switch views.
		if (mExpiredPager == null) {
			// The page size of 12 is what getExpiredData sends as pagesize.
			mExpiredPager = new PagingUtlity<Goods>(this, mExpiredList,
					mExpiredAdapter, new PagingUtlity.PagingListener() {

						@Override
						public void onRefreshing() {
							getExpiredData(true);
						}

						@Override
						public void onMore() {
							getExpiredData(false);
						}

						@Override
						public void noMore() {
						}
					}, 12);
			getExpiredData(true);
		}
		// The flip runs only when the expired layout isn't already shown, so repeated taps on the
		// same tab don't animate.
		if (mViewFlipper.getCurrentView() != mExpiredLayout) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			mViewFlipper.showPrevious();
		}
	}

	public void onClickUnExpired() {
		mTabExpired.setSelected(false);
		mTabUnExpired.setSelected(true);
		if (mViewFlipper.getCurrentView() != mUnExpiredLayout) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			mViewFlipper.showNext();
		}
		// As with the expired tab, the pager and its first request are created once; the refresh
		// and more callbacks drive all later loads.
		if (mUnExpiredPager == null) {
			mUnExpiredPager = new PagingUtlity<Goods>(this, mUnExpiredList,
					mUnExpiredAdapter, new PagingUtlity.PagingListener() {

						@Override
						public void onRefreshing() {
							getUnExpiredData(true);
						}

						@Override
						public void onMore() {
							getUnExpiredData(false);
						}

						@Override
						public void noMore() {
						}
					}, 12);
			getUnExpiredData(true);
		}
	}

	/** 请求已过期数据 **/
	private void getExpiredData(final boolean isRefresh) {
		// The loading overlay appears only for a refresh of an empty list, so pull-to-refresh or
		// load-more over existing rows leaves the rows visible.
		if ((mExpiredAdapter == null || mExpiredAdapter.getCount() == 0)
				&& isRefresh) {
			mExpiredLoading.showLoadingView("数据加载中...");
		}
		HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(
				getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.user.mycoupons");
		client.addParam("expired", "1");
		// A refresh always asks for page 1; load-more asks the pager which page comes next.
		client.addParam("curpage",
				isRefresh ? "1" : String.valueOf(mExpiredPager
						.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mExpiredPager.getPageSize()));
		client.setGenericClass(Goods.class);
		client.setHttpCallBack(new HttpCallBackWithLocation<ArrayList<Goods>>() {

			@Override
			public void onSuccess(ArrayList<Goods> goodsList,
					Object newParam, Object... objects) {
				if(isRefresh){
					mExpiredPager.init();
				}
				// objects[2] is read as the total count and objects[0] as the total page count,
				// matching the order of the totalpage, curpage and totalnum nodes added below;
				// parseInt throws NumberFormatException if totalnum is not a plain integer.
				oldCouponNum = Integer.parseInt(objects[2].toString());
				String tabOldText = "已使用/已过期(" + oldCouponNum + ")";
				mTabExpired.setText(tabOldText);
				// An empty page shows the no-coupons message only when the list holds nothing, so
				// a load-more that returns no rows keeps the rows already shown.
				if (goodsList != null && goodsList.size() > 0) {
					if (isRefresh) {
						mExpiredLoading.showFinish();
						mExpiredPager.addData(goodsList);
						mExpiredPager.setTotalPage((Integer) objects[0]);
					} else {
						// Later pages are appended through addData2 and don't reset the total page
						// count.
						mExpiredPager.addData2(goodsList, true);
					}
				} else {
					if (mExpiredAdapter == null
							|| mExpiredAdapter.getCount() == 0) {
						mExpiredLoading.showMessageView("您没有过期的优惠券");
						mTabExpired.setText("已使用/已过期(0)");
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// Errors show only for refreshes; a non-null exception gets the network message,
				// otherwise the server's failureInfo is shown.
				if (isRefresh) {
					if (e != null) {
						mExpiredLoading.showErrorView("网络不给力，点击重新加载");
					} else {
						mExpiredLoading.showErrorView(failureInfo);
					}
				}
			}

			@Override
			public void onFinish() {
				// The pull-to-refresh indicator is stopped here rather than in onSuccess or
				// onFailure.
				mExpiredList.onRefreshComplete();
			}

			@Override
			public void onStateChage(int currentStatue) {
			}
		});
		// These nodes name the response fields to parse: the coupon list plus three integers that
		// onSuccess reads from objects.
		client.addNode("goods_list", Goods.class);
		client.addNode("totalpage", Integer.class);
		client.addNode("curpage", Integer.class);
		client.addNode("totalnum", Integer.class);
		client.sendPostRequest();
	}

	/** 请求未过期数据 **/
    private void getUnExpiredData(final boolean isRefresh) {
    	// Unlike the expired list, this overlay shows whenever the list is empty, for load-more
    	// requests as well as refreshes.
    	if ((mUnExpiredAdapter == null || mUnExpiredAdapter.getCount() == 0)) {
    		mUnExpiredLoading.showLoadingView("数据加载中...");
    	}
    	HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(
    			getApplicationContext());
    	client.setLogTag("lp");
    	client.setUrlPath("app.user.mycoupons");
    	client.addParam("expired", "0");
    	client.addParam("curpage",
    			isRefresh ? "1" : String.valueOf(mUnExpiredPager.getRequestPage()));
    	client.addParam("pagesize", String.valueOf(mUnExpiredPager.getPageSize()));
    	client.setGenericClass(Goods.class);
    	client.setHttpCallBack(new HttpCallBackWithLocation<ArrayList<Goods>>() {

    		@Override
    		public void onSuccess(ArrayList<Goods> goodsList, Object newParam, Object... objects) {
    			if (isRefresh){
    				mUnExpiredPager.init();
    			}
    			// As in getExpiredData, objects[2] gives the count shown in the usable tab.
    			keShiYongNum = Integer.parseInt(objects[2].toString());
    			String tabUnExpiredText = "可使用(" + keShiYongNum + ")";
    			mTabUnExpired.setText(tabUnExpiredText);
    			if (goodsList != null && goodsList.size() > 0) {
    				if (isRefresh) {
    					mUnExpiredPager.addData(goodsList);
    					mUnExpiredPager.setTotalPage((Integer) objects[0]);
    					mUnExpiredLoading.showFinish();
    				} else {
    					mUnExpiredPager.addData2(goodsList, true);
    				}
    			} else {
    				if (mUnExpiredAdapter == null
    						|| mUnExpiredAdapter.getCount() == 0) {
    					mUnExpiredLoading.showMessageView("您没有可用的优惠券");
    					mTabUnExpired.setText("可使用(0)");
    				}
    			}
    		}

    		@Override
    		public void onFailure(Throwable e, String failureInfo) {
    			// Load-more failures show nothing, so the rows already loaded stay on screen.
    			if (isRefresh && e != null) {
    				mUnExpiredLoading.showErrorView("网络不给力，点击重新加载");
    			} else if (isRefresh) {
    				mUnExpiredLoading.showErrorView(failureInfo);
    			}
    		}

    		@Override
    		public void onFinish() {
    			mUnExpiredList.onRefreshComplete();
    		}

    		@Override
    		public void onStateChage(int currentStatue) {
    		}
    	});
    	client.addNode("goods_list", Goods.class);
    	client.addNode("totalpage", Integer.class);
    	client.addNode("curpage", Integer.class);
    	client.addNode("totalnum", Integer.class);
    	client.sendPostRequest();
    }

	/**
	 * isEXPi picks which tab count to lower: 1 for used/expired, anything else for usable; with
	 * oldCouponNum at 5, deleting an expired coupon shows "已使用/已过期(4)".
	 */
	private void delGoodsCoupon(final Goods goods,final int isEXPi) {
    	Log.v("lp", "getData()");
        showWaitingDialog("正在删除优惠劵...");
        HttpClientByLoction<String> client = new HttpClientByLoction<String>(getApplicationContext());
        client.setLogTag("lp");
        client.setUrlPath("app.goods.record");
        client.addParam("goods_id",String.valueOf(goods.goods_id));
        client.setGenericClass(String.class);
        client.setHttpCallBack(new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result, Object newParam, Object... objects) {
                // An empty message is handled as a failed delete, so nothing is removed and the
                // counts stay as they were.
                if(TextUtils.isEmpty(result)){
                	showToast(result);
                }else{
                	// Removal is tried on both adapters, so the caller doesn't have to say which
                	// list holds the goods.
                	mExpiredAdapter.removeItem(goods);
        			mUnExpiredAdapter.removeItem(goods);
        			showToast("删除成功");
        			if(isEXPi==1){
        				oldCouponNum=oldCouponNum-1;
            			mTabExpired.setText("已使用/已过期("+oldCouponNum+")");
        			}else{
        				keShiYongNum=keShiYongNum-1;
            			mTabUnExpired.setText("可使用("+keShiYongNum+")");
        			}
                }
                // Both adapters are refreshed whatever the result, and each list left empty then
                // shows its no-coupons message.
                mExpiredAdapter.notifyDataSetChanged();
                mUnExpiredAdapter.notifyDataSetChanged();
                if (mUnExpiredAdapter == null || mUnExpiredAdapter.getCount() == 0) {
                    mUnExpiredLoading.showMessageView("您没有可用的优惠券");
                }
                if (mExpiredAdapter == null || mExpiredAdapter.getCount() == 0) {
                    mExpiredLoading.showMessageView("您没有过期的优惠券");
                }
            }
            @Override
            public void onFinish() {
                // The waiting dialog opened at the start of the delete is closed here, not in
                // onSuccess or onFailure.
                closeWaitingDialog();
            }
            @Override
            public void onFailure(Throwable e, String failureInfo) {
                showToast(failureInfo);
            }
        });
        // The message node is what arrives in onSuccess as result.
        client.addNode("message", String.class);
        client.sendPostRequest();
	}
	
}
