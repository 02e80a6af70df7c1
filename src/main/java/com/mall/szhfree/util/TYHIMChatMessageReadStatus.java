package com.mall.szhfree.util;

// 标识消息的已读状态
public enum TYHIMChatMessageReadStatus {
	
	// 已读的消息
	readed,
	// 未读的消息
	unread
	
}
