/*
 * Wraps zlist, a list of zone entries with a string zid and name; the nested classes are static,
 * so each can be built on its own.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * 区域列表
 *
 */
public class TYHZoneMyListEntity extends HTBaseEntity {

    public TYHZoneMyListDataEntity data;

    public static class TYHZoneMyListDataEntity extends HTBaseEntity {
        public ArrayList<TYHZoneEntity> zlist;

        public static class TYHZoneEntity extends HTBaseEntity {
            public String zid;
            public String name;
        }
    }
}
