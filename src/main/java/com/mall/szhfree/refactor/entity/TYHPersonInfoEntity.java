/*
 * Pairs a person's profile with one post: data has relation flags and counts, a user object, and
 * an act object with a picture list and place text.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHPersonInfoEntity extends HTBaseEntity {
    public TYHPersonInfoDataEntity data;

    public class TYHPersonInfoDataEntity extends HTBaseEntity {
        public int isfriend;
        public int type;
        public int attcount;
        public TYHPersonInfoUserEntity user;
        public TYHPersonInfoActEntity act;

        public class TYHPersonInfoUserEntity extends HTBaseEntity {
            public int uid;
            public String desc;
            public String pic;
            public String name;
        }

        /**
         * The id types differ here: act.uid and id are strings while user.uid is an int, so
         * comparing them needs a conversion.
         */
        public class TYHPersonInfoActEntity extends HTBaseEntity {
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
        }
    }

}
