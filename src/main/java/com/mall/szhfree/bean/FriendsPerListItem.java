/*
 * Holds one post on a friend's page in six string fields; time and pic_url have getters only, and
 * the other four have getters and setters.
 */
package com.mall.szhfree.bean;

/**
 * 好友个人主页的一条动态
 */
public class FriendsPerListItem {

	private String name, content, time, distance, positon, pic_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/** 位置 */
	public String getPositon() {
		return positon;
	}

	public void setPositon(String positon) {
		this.positon = positon;
	}

	/** 头像地址 */
	public String getPic_url() {
		return pic_url;
	}
}
