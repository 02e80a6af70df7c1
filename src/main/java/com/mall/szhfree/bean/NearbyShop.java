/*
 * Holds three public strings with matching getters.
 */
package com.mall.szhfree.bean;

/**
 * 附近的商户（商户图标、名称、距离）
 */
public class NearbyShop {

	public String logo, name, dist;

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	/** 距离，按原样显示，如 "0.5km" */
	public String getDist() {
		return dist;
	}
}
