/*
 * Base activity screen whose only setup, after base creation, is setting the title 好友消息.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.os.Bundle;

import com.mall.szhfree.impl.BaseActivity;

public class TYHHaoYouQuanMsgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("好友消息");
	}

}
