/*
 * Describes a page of activity posts: data carries nextpage and actlist. Each post has location,
 * text, picture and like lists, an optional goods or activity object, comments, and like records.
 * Every nested class is a non-static inner class, so creating one with new needs the whole chain
 * of enclosing instances from the top. isLike starts false on each new post, and nothing here
 * derives it from likelist or likes.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHShangjiadongtaiEntity extends HTBaseEntity {

    public TYHShangjiadongtaiDataEntity data;

    public class TYHShangjiadongtaiDataEntity extends HTBaseEntity {
        /**
         * This is Integer, not int, so it may be null, and unboxing a null into an int throws
         * NullPointerException.
         */
        public Integer nextpage;

        public ArrayList<TYHactlistEntity> actlist;

        public class TYHactlistEntity extends HTBaseEntity {
            public Integer type;
            public Integer id;
            public String lat;
            public String lng;
            public String logo;
            public String stime;
            public String ctime;
            public String name;
            public Integer cid;
            public Integer uid;
            public String dist;

            public String addr;
            public String bright;
            public String content;

            public ArrayList<String> piclist;
            /**
             * There are two like collections: likelist holds plain strings and likes holds
             * records; this class keeps them independent.
             */
            public ArrayList<String> likelist;

            public TYHgoodEntity good;
            public TYHActivityEntity activity;
            public ArrayList<TYHCommenEntity> comlist;
            public ArrayList<TYHlikelistEntity> likes;

            public boolean isLike = false;

            public class TYHgoodEntity extends HTBaseEntity {
                public String pic;
                public String id;
                public String title;

            }

            public class TYHActivityEntity extends HTBaseEntity {
                public String etime;
                public String id;
                public String pic;
                public String stat;
                public String title;
            }

            public class TYHCommenEntity extends HTBaseEntity {
                public String ruid;
                public String uid;
                public String id;
                public String uname;
                public String runame;
                public String content;

            }

            public class TYHlikelistEntity extends HTBaseEntity {
                public String uid;
                public String id;
                public String uname;

            }

        }
    }
}
