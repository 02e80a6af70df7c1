/*
 * Deprecated web screen that sets the friends-circle title and loads Constants.FRIENDS_CIRCLE_URL.
 * It logs each URL handed to onHandleUrl and returns the base class's decision unchanged.
 */
package com.mall.szhfree.usercenter;

import android.os.Bundle;

import com.leju.library.util.Logger;
import com.mall.szhfree.Constants;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.WebViewActivity;

@Deprecated
public class FriendsCircleAct extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_friendscircle);
		webLoadUrl(Constants.FRIENDS_CIRCLE_URL);
	}

	@Override
	public boolean onHandleUrl(String url) {
		Logger.v("lp  url : "+url);
		return super.onHandleUrl(url);
	}
}
