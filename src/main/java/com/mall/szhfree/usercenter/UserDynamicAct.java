/*
 * Opens the web page of one friend's dynamic feed. It appends the "friend_id" intent extra to
 * Constants.DYNAMIC_URL, and when that extra is missing or empty, nothing is loaded here.
 */
package com.mall.szhfree.usercenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.mall.szhfree.Constants;
import com.mall.szhfree.impl.WebViewActivity;

public class UserDynamicAct extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String friend_id = getIntent().getStringExtra("friend_id");
		if(!TextUtils.isEmpty(friend_id))
			webLoadUrl(Constants.DYNAMIC_URL + "&friend_id=" + friend_id);
	}
}
