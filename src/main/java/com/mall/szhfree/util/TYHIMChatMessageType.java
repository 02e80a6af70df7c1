/*
 * Gives each kind of chat message a string code, held in type.
 */
package com.mall.szhfree.util;

/** 标识发送的消息的类型 */
public enum TYHIMChatMessageType {
	login("1"),
	logout("2"),
	textmessage("21"),
	serverconfrim_textmessage("41"),
	imagemessage("22"),
	serverconfrim_imagemessage("42"),
	// 12345
	friend_text("12345"),
	// 999
	friend_image("999"),
	// 31
	add_friend_client("31"),
	// 51
	add_friend_server("51"),
	// 23
	group_im("23"),
	unknow_type("-1");

	private String type;

	TYHIMChatMessageType(String type) {
		this.type = type;
	}

	/**
	 * Returns that code, for example "21" for textmessage or "-1" for unknow_type.
	 */
	public String getTypeCode() {
		return type;
	}

}
