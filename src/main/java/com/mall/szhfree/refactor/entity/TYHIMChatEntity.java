/*
 * Represents one chat message. The constructor fixes its type, the sender fields come from the
 * logged-in user at creation time, and every other field is left for the caller to set.
 */
package com.mall.szhfree.refactor.entity;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.util.TYHIMChatMessageReadStatus;
import com.mall.szhfree.util.TYHIMChatMessageStatus;
import com.mall.szhfree.util.TYHIMChatMessageType2;

public class TYHIMChatEntity extends HTBaseEntity {

	public TYHIMChatEntity(String type) {
		this.t = type;
	}

	private static final long serialVersionUID = -3988094228809907105L;

	public String p = "2";// 聊天模式
	/**
	 * This is read once, when the object is built. With no logged-in user it stays an empty
	 * string, and it does not follow a later login.
	 */
	public String s = AppContext.user == null ? "" : AppContext.user.user_id;// 发送人id
	public String r;// 接收人id
	public String t;// 消息类型
	public String c;// 发送消息的内容
	public Long time;// 聊天时间
	public String u = AppContext.user==null?"":AppContext.user.user_id; // 发出消息的用户id
	public String filePath; // 文件路径
	public String errorMessage; // 错误信息
	public String sname;// 聊天人名字
	public String d;
	public String url;// 图片、语音url
	public String displaytime;
	public String mMsgDisplayTime;

	public TYHIMChatMessageReadStatus readstatus;
	public TYHIMChatMessageStatus status;
	public TYHIMChatMessageType2 type2;
}
