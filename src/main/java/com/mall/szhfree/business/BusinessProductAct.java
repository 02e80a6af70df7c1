/*
 * Shows a store's product pictures in a paged grid and opens a tapped picture in a full-screen
 * image viewer. onCreate wires the adapter and a PagingUtlity, then loads the first page, and the
 * paging helper calls onMore to load each later page. getData posts the store id with the helper's
 * page size and requested page. The response feeds back into the same helper, which holds the list
 * that the click handler reads.
 */
package com.mall.szhfree.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessProductAdapter;
import com.mall.szhfree.bean.BusinessDetail_ProductPic;
import com.mall.szhfree.bean.impl.SwitchImage;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.PagingUtlity;

import java.util.ArrayList;

public class BusinessProductAct extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String PRODUCTS = "Products";
	
	@ViewAnno(id = R.id.list) public GridView mListView;

	private Context mContext;
	private BusinessProductAdapter mAdapter;
	/**
	 * Holds the loaded pictures and the page counters; getData reads it for every request, so it
	 * must exist before the first call.
	 */
	public PagingUtlity<BusinessDetail_ProductPic> mPagingUtlity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		addView(R.layout.act_businessproducts);
		setTitle("产品图册");

		mAdapter = new BusinessProductAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Created before the first getData call, because that call reads the page size and
		// requested page from it.
		mPagingUtlity = new PagingUtlity<BusinessDetail_ProductPic>(mContext,
				mListView, mAdapter, new PagingUtlity.PagingListener() {

					@Override
					public void onRefreshing() {

					}

					@Override
					public void onMore() {
						// Loading more reuses getData, and the helper's requested page decides
						// which page is fetched.
						getData();
					}

					@Override
					public void noMore() {

					}
				});
		getData();
	}

	public void getData() {
		showLoadingDialog();
		HttpClent<ArrayList<BusinessDetail_ProductPic>> client = new HttpClent<ArrayList<BusinessDetail_ProductPic>>(
				getApplicationContext());
		client.setUrlPath("app.store.productpiclist");
		// The store id comes from the launching intent's "id" extra; without that extra, -1 is
		// sent.
		client.addParam("store_id",
				String.valueOf(getIntent().getIntExtra("id", -1)));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
		client.addParam("curpage",
				String.valueOf(mPagingUtlity.getRequestPage()));
		client.addNode("product_pic_list", BusinessDetail_ProductPic.class);
		client.addNode("curpage", Integer.class);
		client.addNode("totalpage", Integer.class);
		Logger.d(client.mParams.toString());
		client.setHttpCallBack(new HttpCallBack<ArrayList<BusinessDetail_ProductPic>>() {

			@Override
			public void onSuccess(ArrayList<BusinessDetail_ProductPic> data,
					Object mewParam, Object... objects) {
				// Appends this page to the helper's list, then parses the second extra response
				// value as the total page count; a non-numeric value there throws
				// NumberFormatException.
				mPagingUtlity.addData(data);
				mPagingUtlity
						.setTotalPage(Integer.parseInt(objects[1].toString()));

			}

			@Override
			public void onFinish() {
				closeLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
		client.sendPostRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes every loaded picture plus the tapped position, so the viewer opens at that
		// picture and can move through the rest. The copy into an ArrayList<SwitchImage> compiles
		// only because each product picture is a SwitchImage.
		Intent mIntent = new Intent(mContext, BusinessFocusImageAct.class);
		ArrayList<SwitchImage> imageList = new ArrayList<SwitchImage>();
		imageList.addAll(mPagingUtlity.getList());
		mIntent.putExtra(BusinessFocusImageAct.FOCUSES, imageList);
		mIntent.putExtra(BusinessFocusImageAct.INDEX, position);
		startActivity(mIntent);
	}
}
