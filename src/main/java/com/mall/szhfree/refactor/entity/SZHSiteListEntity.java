/*
 * Holds a site list response and copies its sites into City beans through convertCityEntity, which
 * getmCityList then exposes.
 */
package com.mall.szhfree.refactor.entity;

import com.mall.szhfree.bean.City;

import java.util.ArrayList;

/**
 * 
 * ClassName: SZHSiteListEntity <br/>
 * Description: 城市列表Model
 */
public class SZHSiteListEntity extends HTBaseEntity {
	public SZHSiteListDataEntity data;

	private ArrayList<City> mCityList = new ArrayList<City>();

	public ArrayList<City> getmCityList() {
		return mCityList;
	}

	/**
	 * Appends to mCityList without clearing it first, so a second call adds every site again.
	 * Nothing is added when data or site is null or empty. Each site's sname becomes City.code,
	 * and lat and lon are copied unchanged as strings.
	 */
	public void convertCityEntity() {
		if (data != null && data.site != null && data.site.size() > 0) {
			City c = null;
			for (SZHSiteListDataEntity.SZHSiteListDataSiteEntity entity : data.site) {
				c = new City();
				c.name = entity.name;
				c.code = entity.sname;
				c.lat = entity.lat;
				c.lon = entity.lon;
				mCityList.add(c);
			}
		}
	}

	public class SZHSiteListDataEntity extends HTBaseEntity {
		public ArrayList<SZHSiteListDataSiteEntity> site;

		public class SZHSiteListDataSiteEntity extends HTBaseEntity {
			public String site_id;
			public String name;
			public String sname;
			public String lat;
			public String lon;
		}
	}
}
