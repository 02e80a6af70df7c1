/*
 * Models a friend-list response: data holds the friendlist entries with the ishave and count ints,
 * plus type constants matching TYHMyFriendsEntityFriend.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHMyFriendsEntity extends HTBaseEntity {
    public TYHMyFriendsEntityData data;

    /**
     * An inner class, so an instance needs an enclosing TYHMyFriendsEntity.
     */
    public class TYHMyFriendsEntityData extends HTBaseEntity {
        public ArrayList<TYHMyFriendsEntityFriend> friendlist;
        public int ishave;
        public int count;

        /**
         * These repeat the values of TYPE_FRINED and TYPE_GUIDE in TYHMyFriendsEntityFriend.
         */
        public static final int TYPE_FRINED = 1;
        public static final int TYPE_GUIDE = 0;
    }

}
