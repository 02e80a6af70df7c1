/*
 * Response model whose data lists entries in slist, each holding sid, sname, logo, uid and
 * string-valued score fields.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHFocusBusinessEntity extends HTBaseEntity {
	public GuanzhushangjiaDataEntity data;

	public class GuanzhushangjiaDataEntity extends HTBaseEntity {
		/**
		 * slist is null when not set.
		 */
		public ArrayList<GuanzhuEntity> slist;

		public class GuanzhuEntity extends HTBaseEntity {
			public String sid;
			public String sname;
			public String logo;
			public String uid;
			/**
			 * score and attcount are strings, so numeric use needs parsing.
			 */
			public String score;
			public String attcount;

		}
	}
}
