/*
 * Holds one store comment and decides which user name it shows.
 */
package com.mall.szhfree.bean;

import android.text.TextUtils;

public class BusinessDetail_Comment {

	public int comment_id , user_id; 

	public int anonymous ; //1# =匿名显示

	public String user_name ,add_time,store_name, uavatar,aa_id;
	
	public String store_id ;

	public float score;
	
	public String comment;

	/**
	 * Anonymous comments show a fixed name. An all-digit name of 11 or more characters has indexes
	 * 4 to 6 masked, so 13812345678 becomes 1381****5678.
	 */
	public String getUser_name() {
		if(anonymous == 1)return "泰优惠用户";
		if(TextUtils.isDigitsOnly(user_name)&&user_name.length() >=11){
			String _ts= user_name.substring(4, 7);
			return  user_name.replace(_ts, "****");
		}
		return  user_name;
	}


}
