/*
 * Lists entries that each pair an sname string with zlist, a list of strings; the inner classes
 * need enclosing instances to be created.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * 区域列表
 *
 */
public class TYHZoneCityListEntity extends HTBaseEntity {

    public TYHZoneCityListDataEntity data;

    public class TYHZoneCityListDataEntity extends HTBaseEntity {
        public ArrayList<TYHCityAndAreaEntity> list;
        
        public class TYHCityAndAreaEntity extends HTBaseEntity {
        	public String sname;
        	public ArrayList<String> zlist;
        }
    }
}
