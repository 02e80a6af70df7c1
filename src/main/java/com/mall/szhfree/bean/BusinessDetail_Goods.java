/*
 * Holds a store's goods entry: its id, type and name.
 */
package com.mall.szhfree.bean;

public class BusinessDetail_Goods {
	
	public int  goods_id,type;
	
	public String goods_name;

}
