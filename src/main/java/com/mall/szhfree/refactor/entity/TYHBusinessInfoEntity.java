/*
 * Business info response: data holds attcount, isfriend and type as ints, the user or store
 * profile, and an act field. The act field's type is nested inside TYHShangjiadongtaiEntity.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHBusinessInfoEntity extends HTBaseEntity {
	public TYHBusinessInfoDataEntity data;

	public class TYHBusinessInfoDataEntity extends HTBaseEntity {
		public int attcount;
		public int isfriend;
		public int type;
		public TYHBusinessInfoUserAndStoreEntity user;
		/**
		 * The field is typed with TYHShangjiadongtaiEntity's activity entity, not with
		 * TYHBusinessInfoActEntity declared below.
		 */
		public TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity act;

		/**
		 * Describes a post with ids, type, content, a picture list, time and distance strings, a
		 * logo and a nested goods entry.
		 */
		public class TYHBusinessInfoActEntity extends HTBaseEntity {
			public String id;
			public String uid;
			public String cid;
			public String name;
			public int type;
			public String content;
			public ArrayList<String> piclist;
			public String stime;
			public String dist;
			public String ctime;
			public String logo;
			public TYHBusinessInfoGoodEntity good;

			public class TYHBusinessInfoGoodEntity extends HTBaseEntity {
				public String id;
				public String title;
				public String pic;
			}
		}

		public class TYHBusinessInfoUserAndStoreEntity extends HTBaseEntity {
			public int uid;
			public String name;
			public String desc;
			public String pic;
		}
	}
}
