/*
 * Screen titled for applying as a merchant that lists four city labels. Tapping one opens a
 * FreeDialog asking to call that city's number, and confirming dials it through IntentUtility.
 * onCreate binds the four labels and routes their clicks to this activity's onClick, which passes
 * the tapped label's own text to callService.
 */
package com.mall.szhfree.wode.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHCommentListEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;

import java.util.HashMap;

/**
 * 我的客服中心
 */
public class TYHApplyBusinessActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mListView;
	private TextView tv_tangshan, tv_hefei, tv_suzhou, tv_other;

	private HTBaseAdapter<String> mBaseAdapter = new HTBaseAdapter<String>() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("申请为商家");
		super.addView(R.layout.act_applybusiness);
		tv_tangshan = (TextView) findViewById(R.id.tv_tangshan);
		tv_hefei = (TextView) findViewById(R.id.tv_hefei);
		tv_suzhou = (TextView) findViewById(R.id.tv_suzhou);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_tangshan.setOnClickListener(this);
		tv_hefei.setOnClickListener(this);
		tv_suzhou.setOnClickListener(this);
		tv_other.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.tv_tangshan:
			callService(tv_tangshan.getText().toString());
			break;
		case R.id.tv_hefei:
			callService(tv_hefei.getText().toString());
			break;
		case R.id.tv_suzhou:
			callService(tv_suzhou.getText().toString());
			break;
		case R.id.tv_other:
			callService(tv_other.getText().toString());
			break;
		default:
			break;
		}
	}

	private void refreshData() {
		HashMap<String, String> params = new HashMap<String, String>();
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHCommentListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {

			}

			@Override
			public void onRequestFailure(HTError error) {

			}
		});
	}

	/**
	 * Nothing is dialed until the user confirms. The number is final so the anonymous callback can
	 * capture it, and it is also shown in the message after 呼叫电话.
	 */
	public void callService(final String service_phone) {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("客服电话");
		mDialog.setMessage("呼叫电话:" + service_phone);
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

			@Override
			public void onCallBack() {
				IntentUtility.toCallPhone(TYHApplyBusinessActivity.this,
						service_phone);

			}
		});
		mDialog.show();
	}

}
