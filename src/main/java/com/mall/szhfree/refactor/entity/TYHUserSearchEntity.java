/*
 * Search results come in two lists, ulist and slist, that share one entry type. That type holds
 * both the uname, uid and upic fields and the sid, sname and logo fields; nothing here says which
 * ones are filled for which list.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * 好友搜索Entity
 *
 */
public class TYHUserSearchEntity extends HTBaseEntity {

    public TYHUserSearchDataEntity data;

    public class TYHUserSearchDataEntity extends HTBaseEntity {
        public ArrayList<TYHFriendEntity> ulist;
        public ArrayList<TYHFriendEntity> slist;

        public class TYHFriendEntity extends HTBaseEntity {
            public String uname;
            public String uid;
            public String sid;
            public String upic;
            public String logo;
            public String sname;
        }
    }
}
