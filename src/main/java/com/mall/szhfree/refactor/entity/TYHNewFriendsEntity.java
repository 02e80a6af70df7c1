/*
 * Wraps the new-friends list: data carries flist, whose entries hold an id, a picture and a name
 * as strings.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * 新的朋友Entity
 */
public class TYHNewFriendsEntity extends HTBaseEntity {

    public TYHNewFriendDataEntity data;

    public class TYHNewFriendDataEntity extends HTBaseEntity {
        public ArrayList<TYHNewFriendEntity> flist;
        
        /**
         * This is an inner class, not a static one, so new needs a TYHNewFriendDataEntity
         * instance.
         */
        public class TYHNewFriendEntity extends HTBaseEntity {
        	public String uid;
        	public String pic;
        	public String uname;
        }
    }
}
