/*
 * Paged comment list response: data gives nextpage and total plus the comments. Each comment has
 * an id, time, content, uid, uname and ulogo fields, and ruid and runame fields.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHCommentListEntity extends HTBaseEntity {
	public TYHCommentListDataEntity data;

	public class TYHCommentListDataEntity extends HTBaseEntity {
		public Integer nextpage;
		public Integer total;
		public ArrayList<TYHCommentEntity> clist;

		public class TYHCommentEntity extends HTBaseEntity {
			public String id;
			public String ctime;
			public String content;
			public String uid;
			public String uname;
			public String ulogo;
			public String ruid;
			public String runame;

		}
	}

}
