/*
 * Counters for the user's own page: comments, goods, friends, collections, cards, friend updates
 * and new records.
 */
package com.mall.szhfree.bean;

public class MineData {
	
	public int comments_sum,goods_sum,friends_sum,collects_sum,cards_sum,friends_dyn_sum,newrecord;

}
