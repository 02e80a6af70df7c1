/*
 * Wraps a friend list response. data holds a count, an ishave flag and the friends, each with a
 * picture, name, first letter, id and a type that starts as the friend constant of the enclosing
 * data class.
 */
package com.mall.szhfree.bean;

import com.mall.szhfree.refactor.entity.HTBaseEntity;

import java.util.ArrayList;

/**
 * 好友
 * 
 */
public class FreeFriendNew extends HTBaseEntity {


    public FreeFriendNewData data;

    public class FreeFriendNewData extends HTBaseEntity{

        /**
         * 导购
         */
        public static final int TYPE_GUIDE = 0;
        /**
         * 朋友
         */
        public static final int TYPE_FRINED = 1;

        public int count,ishave;

        public ArrayList<FreeFriendNewDataFriend> friendlist;


        public class FreeFriendNewDataFriend extends HTBaseEntity {
            public String fpic, fname, first_letter;
            public int fid,type = TYPE_FRINED;

        }

    }


}
