/*
 * Lighter store record with coordinates and distance kept as strings.
 */
package com.mall.szhfree.bean;

public class Store {
	
	public int store_id,store_score,supply_card;
	
	public float capita;
	
	public String pic_url,address,store_name,lat,lng,distance;

}
