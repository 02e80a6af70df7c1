/*
 * Wraps a user list: data carries list, where each entry has a numeric uid and type plus name,
 * logo and alisname strings.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * TYHUserListEntity
 */
public class TYHUserListEntity extends HTBaseEntity {

    public TYHUserEntityList data;

    public class TYHUserEntityList extends HTBaseEntity {
        public ArrayList<TYHUserEntity> list;

        public class TYHUserEntity extends HTBaseEntity {
            public int uid;
            public int type;
            public String name;
            public String logo;
            public String alisname;
        }
    }
}
