/*
 * A standalone activity post with goods, comments, pictures, likes and a like flag; its nested
 * classes are inner, so they need a post instance.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHactlistEntity extends HTBaseEntity {
    public Integer id;
    public String logo;
    public Integer type;
    public String stime;
    public String ctime;
    public String name;
    public Integer cid;
    public Integer uid;
    public String content;
    public ArrayList<String> piclist;
    public ArrayList<String> likelist;
    public TYHgoodEntity good;
    public ArrayList<TYHCommenEntity> comlist;
    public String dist;
    public boolean isLike;
    public String addr;

    public class TYHgoodEntity extends HTBaseEntity {
        public String pic;
        public String id;
        public String title;
    }

    public class TYHCommenEntity extends HTBaseEntity {
        public String content;
        public String uname;
    }

    public class TYHlikelistEntity extends HTBaseEntity {

    }

    {
        // This instance initializer runs on every construction, before any constructor body, and
        // leaves isLike false on each new object, the same as a boolean's default.
        isLike = false;
    }
}
