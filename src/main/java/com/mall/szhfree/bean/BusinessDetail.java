/*
 * Groups everything a store detail screen needs: the store itself, totals for pictures, goods and
 * comments, and lists of focus images, goods, pictures, comments and nearby stores. The store and
 * every list start as empty objects, so they are non-null until a field is overwritten.
 */
package com.mall.szhfree.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BusinessDetail implements Serializable {

	public int  product_pic_totalnum,goods_totalnum,comment_totalnum;
	
	public Business store_list = new Business();
	public ArrayList<BusinessDetail_Focus> focus_list = new ArrayList<BusinessDetail_Focus>();
	public ArrayList<BusinessDetail_Goods> goods_list = new ArrayList<BusinessDetail_Goods>();
	public ArrayList<BusinessDetail_ProductPic> product_pic_list = new ArrayList<BusinessDetail_ProductPic>();
	public ArrayList<BusinessDetail_Comment> comment_list = new ArrayList<BusinessDetail_Comment>();
	public ArrayList<Business> around_list = new ArrayList<Business>();
	
}
