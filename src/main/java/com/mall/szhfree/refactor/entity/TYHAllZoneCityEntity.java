/*
 * Holds a zone-list response: data carries a size and zone entries, both as one flat list and as
 * grouped lists.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHAllZoneCityEntity extends HTBaseEntity {
	public TYHAllZoneCityDataEntity data;
	public String requestSite;

	public class TYHAllZoneCityDataEntity extends HTBaseEntity {
		/**
		 * size is a primitive int, so it reads 0 when not set.
		 */
		public int size;
		public ArrayList<TYHCityZoneEntity> zlist;
		/**
		 * A list of lists, kept apart from the flat zlist.
		 */
		public ArrayList<ArrayList<TYHCityZoneEntity>> list;

		public class TYHCityZoneEntity extends HTBaseEntity {
			public String zid;
			public String zname;
			public String name;
			public String att;
		}
	}
}
