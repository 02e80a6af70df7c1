/*
 * Carries a store's data and builds two colored labels from it, the opening hours and the average
 * spend per person. Each label is a Spannable whose value part takes a color from the app
 * resources.
 */
package com.mall.szhfree.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.mall.szhfree.R;

import java.io.Serializable;

/**
 * 商家
 * 
 */
public class Business implements Serializable {

	public int store_id;

	public String store_name;

	public String open_time;

	public float capita;

	public float score;

	public int supply_card;

	public String tel;

	public String pic_url;

	public float lng;

	public float lat;

	public String address;

	public String description;

	public int is_collected;

	public String distance = "";
	
	public int state;
	
	public int enter_type;
	
	public float store_score;

	public Spannable getOpenTime(Context mContext) {
		Spannable sp2 = new SpannableStringBuilder("营业时间:" + open_time);
		// Index 5 is the length of the prefix "营业时间:", so the span colors only open_time.
		sp2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.btn_bule_normal)), 5, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp2;
	}

	public Spannable getCapita(Context mContext) {
		// The spend is made positive and cut to a whole number, so -35.9 and 35.9 both show as
		// "人均:￥35". The span from index 3 colors the currency sign and the number.
		int valu = (int) Math.abs(capita);
		Spannable sp;
		sp = new SpannableStringBuilder("人均:￥" + valu);
		sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.btn_yellow_normal)), 3, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

}
