/*
 * Carries a message list: data wraps mlist, which has one entry per friend with a content object
 * mess, counters, and chatRecords made of TYHIMChatEntity items.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHMessageListEntity extends HTBaseEntity {
    public TYHMessageListDataEntity data;

    /**
     * The nested classes here are static, so each level can be created on its own without an outer
     * instance.
     */
    public static class TYHMessageListDataEntity extends HTBaseEntity {
        public ArrayList<TYHMessageListFriendEntity> mlist;

        public static class TYHMessageListFriendEntity extends HTBaseEntity {
            public TYHMessageListContentEntity mess;
            public int fid;
            public String fname;
            public String fpic;
            public int count;
            /**
             * Starts at zero and is kept apart from count; nothing in this class keeps the two in
             * step.
             */
            public int unreadMsgCounts = 0;
            public ArrayList<TYHIMChatEntity> chatRecords;

            public static class TYHMessageListContentEntity extends HTBaseEntity {
                public String type;
                public String time;
                public String content;

            }
        }
    }
}
