/*
 * Groups zone entries by key: list is a sequence of maps, each mapping a string to a list of zone
 * entries.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHSettingAllZoneCityEntity extends HTBaseEntity {
    public TYHSettingAllCircleZoneCityDataEntity data;

    public class TYHSettingAllCircleZoneCityDataEntity extends HTBaseEntity {
        public int size;

        public ArrayList<HashMap<String, ArrayList<TYHSettingCircleEntityQu>>> list;

        public class TYHSettingCircleEntityQu extends HTBaseEntity {
            /**
             * These int fields read as 0 whenever no value was set.
             */
            public int zoneOf;
            public String name;
            public int zid;
            public String zname;
            public int att;

        }

    }

}
