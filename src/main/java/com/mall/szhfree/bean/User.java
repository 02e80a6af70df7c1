/*
 * Holds a user's id, mobile, portrait, name, role, gender and token, and builds a display name
 * from the gender code.
 */
package com.mall.szhfree.bean;

import com.mall.szhfree.refactor.entity.HTBaseEntity;

/**
 * 用户
 * 
 */
public class User extends HTBaseEntity{

    /** 1 男*/
    public static final int genter_man = 1;
    /** 2 女 */
    public static final int genter_woman = 2;
    /** 0 未知 */
    public static final int genter_unknow = 0;
	
	public String user_id, mobile, portrait, real_name, sso_token;

    public int role;

	public int gender;

	/**
	 * Gender 1 and gender 2 each append a fixed suffix to real_name; 0 and any other value return
	 * real_name unchanged.
	 */
	public String getUserName(){
		String name;
		switch (gender) {
		case genter_unknow:
			name = real_name;
			break;
		case genter_man:
			name = real_name+"(高富帅)";
			break;
		case genter_woman:
			name = real_name+"(白富美)";
			break;
		default:
			name = real_name;
			break;
		}
		return name;
	}

}
