/*
 * Pairs a person's profile with one post. data carries relation flags and counts as ints, plus a
 * user object and an act object. The act can in turn carry an activity with its own title,
 * picture, end time and state. The structure matches TYHPersonInfoEntity, with that extra activity
 * level added.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHPersonInfoActivityEntity extends HTBaseEntity {
    public TYHPersonInfoActivityDataEntity data;

    public class TYHPersonInfoActivityDataEntity extends HTBaseEntity {
        /**
         * Plain ints default to 0 when no value is set, so a missing value cannot be told apart
         * from a real zero.
         */
        public int isfriend;
        public int type;
        public int attcount;
        public TYHPersonInfoActivityUserEntity user;
        public TYHPersonInfoActivityActEntity act;

        public class TYHPersonInfoActivityUserEntity extends HTBaseEntity {
            public int uid;
            public String desc;
            public String pic;
            public String name;
        }

        public class TYHPersonInfoActivityActEntity extends HTBaseEntity {
            public int cid;
            public String uid;
            public String logo;
            public int type;
            public String stime;
            public String ctime;
            public String name;
            public String dist;
            public String addr;
            public ArrayList<String> piclist;
            public String id;
            public String content;
            public TYHPersonInfoActivityHuoDongEntity activity;

            public class TYHPersonInfoActivityHuoDongEntity extends HTBaseEntity {
                public String stat;
                public int id;
                public String etime;
                public String pic;
                public String title;
            }
        }
    }

}
