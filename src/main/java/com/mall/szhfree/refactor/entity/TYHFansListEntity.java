/*
 * Fans list response: data holds a count and entries with uid, rel and type ints plus name, logo
 * and description. Each entry also carries tag, checkBoxState and isFansManage, which track its
 * checkbox handling on the list screen.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHFansListEntity extends HTBaseEntity {
	public TYHFansListEntityData data;

	public class TYHFansListEntityData extends HTBaseEntity {
		public int count;
		public ArrayList<TYHFansEntity> list;

		public class TYHFansEntity extends HTBaseEntity {
			public int uid;
			public int rel;
			public int type;
			public String uname;
			public String ulogo;
			public String desc;
			/**
			 * 记录CheckBox是否被点击。true:被点击，不显示；false:未被点击，显示
			 */
			public boolean tag = false;
			/** 记录CheckBox的状态 **/
			public int checkBoxState;
			/**
			 * 是否是粉丝管理进来的，true:是，false:不是
			 */
			public boolean isFansManage;
		}
	}
}
