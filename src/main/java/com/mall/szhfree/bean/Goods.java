/*
 * Holds a coupon or membership card offer and drives its claim button. The button field is the
 * state shared by the button methods: getEnabled and getButtonText read it, and setButtonStatus
 * moves it to a new state and returns the message for that change. getGoodsName joins the name
 * pieces into one string.
 */
package com.mall.szhfree.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int goods_id,sales,stock,type,store_id;
	
	public int is_pic ;
	
	public ArrayList<String> goods_name;
	
	public String pic_url,expire_start,expire_end,use_num,is_multi,description,distance,cate_ico,store_name,code,show_url;
	
	public String time_limit;
	
	/**
	 * 领取按钮状态（1可领取+，2即将开始，3已结束，4重新获取，5领取成功）<br>
	 * ＠see {@link #setButtonStatus}<br>
	 * <br>5领取成功传要变成的状态，保存返回的描述
	 * */
	public int button;
	
	/** 领取按钮是否能用 */
	public boolean getEnabled(){
		// 1 4 才是可以点的 其他都不可以点击
		return button==1 || button==4;
	}
	
	/**
	 * Type 1 means coupon and picks the coupon text for state 1. Any state outside 1 to 5 returns
	 * null, so callers must handle a null label.
	 */
	public String getButtonText(){
		switch (button) {
		case 1:
			if (type == 1) {
				// 优惠券
				return "+ 添加至我的优惠劵";
			}
			//会员卡
			return "+ 添加至我的会员卡";
		case 2:
			return "即将开始";
		case 3:
			return "已结束";
		case 4:
			return "重新获取";
		case 5:
			if (type == 1) {
				// 优惠券
				return "√ 已获取";
			}
			return "√ 已获取";
		default:
			break;
		}
		return null;
	}
	
	/**
	 * 设置按钮此时的状态，返回状态对应的提示
	 * @see #button
	 * */
	public String setButtonStatus(int result){
		// The message is chosen from the old button value before button is overwritten. For
		// example, with button 1, type 1 and result 5 it returns the coupon added text and leaves
		// button at 5. A result other than 5 or 3 returns a text with both values and still sets
		// button.
		String msg = null;
		// 获取成功
		if (result == 5) {
			if (button == 1) {
				// 获取
				if (type == 1) {
					// 优惠券
					msg = "获取成功，已为您添加至我的优惠券！" ;
				}else{
					// 店铺 获取
					msg = "获取成功，已为您添加至我的会员卡！";
				}
			}
			else if (button == 4) {
				// 重新获取
				msg = "重新获取成功！" ;
			} 
		}else if(result == 3){//状态改变为 3：已结束
			msg ="已结束";
		}else{
			msg ="逻辑错误 button : " + button + "  result : "+ result;
		}
				
		button = result;
		return msg;
	}
	
	
	public String getGoodsName(){
		// Pieces are joined with no separator; a null list gives an empty string.
		StringBuffer name = new StringBuffer();
		if(goods_name!=null){
			final int size = goods_name.size();
			for (int i = 0; i < size; i++) {
				name.append(goods_name.get(i));
			}
		}
		return name.toString();
	}
	
	
	
	
}
