/*
 * Response whose data holds a single iscansend Integer value.
 */
package com.mall.szhfree.refactor.entity;

public class TYHFansSendMessageEntity extends HTBaseEntity {
	public TYHFansSendMessageDataEntity data;

	public class TYHFansSendMessageDataEntity extends HTBaseEntity {
		public Integer iscansend;
	}
}
