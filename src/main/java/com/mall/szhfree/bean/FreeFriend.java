/*
 * Serializable friend entry with contact and display fields. type starts at the friend value, not
 * the guide value.
 */
package com.mall.szhfree.bean;

import java.io.Serializable;

public class FreeFriend implements Serializable {
	/**
	 * 导购
	 */
	public static final int TYPE_GUIDE = 0;
	/** 朋友 */
	public static final int TYPE_FRINED = 1;
	public String user_id, real_name, portrait, first_letter, mobile;
	public int type = TYPE_FRINED;

}
