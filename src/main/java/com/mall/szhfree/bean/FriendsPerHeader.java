/*
 * Serializable header entry with a name, a description, an icon URL and a type.
 */
package com.mall.szhfree.bean;

import java.io.Serializable;

public class FriendsPerHeader implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String name ,desc,icon_url;
	
	public int type;
	
	
	

}
