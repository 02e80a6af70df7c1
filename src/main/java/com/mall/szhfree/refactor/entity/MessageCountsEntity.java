/*
 * Response wrapper whose data object holds a single message count alongside the base result
 * fields.
 */
package com.mall.szhfree.refactor.entity;

/**
 * 
 * ClassName: MessageCountsEntity <br/>
 * Description: 消息数量获取
 */
public class MessageCountsEntity extends HTBaseEntity {
	public MessageCountsDataEntity data;

	public class MessageCountsDataEntity extends HTBaseEntity {
		public Integer count;
	}
}
