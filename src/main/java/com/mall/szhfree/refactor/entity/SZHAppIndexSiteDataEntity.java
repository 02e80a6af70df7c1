/*
 * Site index response whose data groups a category tree, a zone tree and a distance block.
 * Categories and zones each nest one level of children that have their own id and name. The
 * distance block pairs a ut string with a list of id strings.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class SZHAppIndexSiteDataEntity extends HTBaseEntity {
	public DataEntity data;

	public class DataEntity extends HTBaseEntity {
		public ArrayList<DataCateEntity> cate;
		public ArrayList<DataZoneEntity> zone;
		public DataDistanceEntity dis;

		public class DataCateEntity extends HTBaseEntity {
			public String cid;
			public String name;
			public ArrayList<DataCateChildEntity> child;

			public class DataCateChildEntity extends HTBaseEntity {
				public String cid;
				public String name;
			}
		}

		public class DataZoneEntity extends HTBaseEntity {
			public String zid;
			public String name;
			public ArrayList<DataZoneChildEntity> child;

			public class DataZoneChildEntity extends HTBaseEntity {
				public String zid;
				public String name;
			}
		}

		public class DataDistanceEntity extends HTBaseEntity {
			public String ut;
			public ArrayList<String> id;
		}
	}
}
