/*
 * Circular avatar view that inherits all of TYHCircularImage's drawing unchanged.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（我的、新的好友、粉丝、消息等列表用），画法同TYHCircularImage。
 */
public class TYHCricleImageView extends TYHCircularImage {

	public TYHCricleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
