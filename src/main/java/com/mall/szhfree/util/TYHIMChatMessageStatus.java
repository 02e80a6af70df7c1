/*
 * Sending state of a chat message: unknown, sending, sent or failed.
 */
package com.mall.szhfree.util;

// 标识消息的状态
public enum TYHIMChatMessageStatus {
	
	unkown,                                   
	// 发送中
	sending,                                   									//1
	sended,                                     								//2
	error
	
}
