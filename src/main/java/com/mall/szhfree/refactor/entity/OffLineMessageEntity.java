/*
 * Offline-message response: data holds a picture prefix string and a list of records, each with a
 * type string, a time stored as a Long, and text content.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * 
 * ClassName: OffLineMessageEntity <br/>
 * Description: 离线记录数据
 */
public class OffLineMessageEntity extends HTBaseEntity {
	public OffLineMessageDataEntity data;

	public static class OffLineMessageDataEntity extends HTBaseEntity {
		public String picPrefix;
		public ArrayList<OffLineMessage> mlist;

		public static class OffLineMessage extends HTBaseEntity {
			public String type;
			public Long time;
			public String content;
		}
	}
}
