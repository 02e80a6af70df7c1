package com.mall.szhfree.util;

/** 对要收到的消息进行的分类 */
public enum TYHIMChatMessageType2 {
	
	/**
	 * Declared first, so unkown has ordinal 0.
	 */
	unkown,
	
	// 自己发送的文本或者图片
	mine,
	
	// 朋友发送的文本或者图片
	friend,
	
	// 系统发送的文本或者图片
	system
	
}
