package com.mall.szhfree.bean.impl;

import java.io.Serializable;

/**
 * 可轮播/全屏浏览的图片（活动焦点图、商户焦点图、产品图）。
 * 列表会放进 Intent 传给大图页，所以是 Serializable。
 */
public interface SwitchImage extends Serializable {

	/** 图片地址 */
	String getImageUrl();

	/** 图片标题，没有时为 null */
	String getImageTitle();
}
