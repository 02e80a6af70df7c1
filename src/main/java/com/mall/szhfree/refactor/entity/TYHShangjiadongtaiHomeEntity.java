/*
 * Describes a home page of activity posts. Each post carries text, pictures, likes, an optional
 * goods object, and comments holding only content and author name.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHShangjiadongtaiHomeEntity extends HTBaseEntity {

    public TYHShangjiadongtaiHomeDataEntity data;

    public class TYHShangjiadongtaiHomeDataEntity extends HTBaseEntity {
        /**
         * Here nextpage is a String, while TYHShangjiadongtaiEntity uses Integer, so paging code
         * must handle the two differently.
         */
        public String nextpage;
        public ArrayList<TYHactlistEntity> actlist;

        public class TYHactlistEntity extends HTBaseEntity {
            public Integer type;
            public Integer id;
            public String logo;
            public String stime;
            public String ctime;
            public String name;
            public Integer cid;
            public Integer uid;
            public String dist;
            public String content;
            public ArrayList<String> piclist;
            public ArrayList<String> likelist;
            public TYHgoodEntity good;
            public ArrayList<TYHCommenEntity> comlist;

            public class TYHgoodEntity extends HTBaseEntity {
                /**
                 * The goods id is an Integer here but a String in TYHactlistEntity.
                 */
                public Integer id;
                public String pic;
                public String title;

            }

            public class TYHCommenEntity extends HTBaseEntity {
                public String content;
                public String uname;

            }

        }
    }
}
