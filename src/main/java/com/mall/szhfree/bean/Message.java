/*
 * Plain message record with a title, content, icon URL, id and type.
 */
package com.mall.szhfree.bean;

/**
 * 消息
 *
 */
public class Message {
	public String title ,content,icon_url;
	
	public int id,type;
}
