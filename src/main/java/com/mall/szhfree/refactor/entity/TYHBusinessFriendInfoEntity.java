/*
 * Models a response whose data holds int flags, a user record and an act entry; the nested classes
 * are inner, not static, so each needs an enclosing instance to be created.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHBusinessFriendInfoEntity extends HTBaseEntity {
	public TYHBusinessFriendInfoDataEntity data;

	public class TYHBusinessFriendInfoDataEntity extends HTBaseEntity {
		/**
		 * Primitive ints read as 0 when not set.
		 */
		public int attcount;
		public int isfriend;
		public int isremark;
		public int type;
		public TYHBusinessFriendInfoDataUserEntity user;
		/**
		 * act uses the activity type from TYHShangjiadongtaiEntity, not TYHInfoDataActEntity
		 * declared below.
		 */
		public TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity act;

		public class TYHBusinessFriendInfoDataUserEntity extends HTBaseEntity {
			/**
			 * uid is an int, so it reads 0 when not set, unlike the string fields beside it.
			 */
			public int uid;
			public String alisname;
			public String name;
			public String desc;
			public String pic;
		}

		public class TYHInfoDataActEntity extends HTBaseEntity {
			public String id;
			public String uid;
			/**
			 * cid is an int here but a String in TYHBusinessInfoEntity's act class.
			 */
			public int cid;
			public String name;
			public int type;
			public String content;
			/**
			 * piclist is null when not set, so check it before iterating.
			 */
			public ArrayList<String> piclist;
			public String stime;
			public String dist;
			public String addr;
			public String ctime;
			public String logo;
			public String bright;
			/**
			 * good and activity are separate nested objects, and either may be null.
			 */
			public TYHInfoDataGoodEntity good;
			public TYHInfoDataActivityEntity activity;

			public class TYHInfoDataGoodEntity extends HTBaseEntity {
				public String id;
				public String title;
				public String pic;
			}

			public class TYHInfoDataActivityEntity extends HTBaseEntity {
				/**
				 * id is an int here, while TYHInfoDataGoodEntity.id is a String.
				 */
				public int id;
				public String etime;
				public String stat;
				public String title;
				public String pic;

			}
		}
	}
}
