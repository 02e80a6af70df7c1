/*
 * Holds one page of a store list result: total count, total pages, current page number, and that
 * page's stores.
 */
package com.mall.szhfree.business.bean;

import com.mall.szhfree.bean.Business;

import java.io.Serializable;
import java.util.ArrayList;

public class Result_BusinessList implements Serializable{

	private static final long serialVersionUID = -6293164852276813995L;
	public int totalnum;
	public int totalpage;
	public int curpage;
	public ArrayList<Business> store_list;
	
}
