/*
 * One contact row; type is compared against the two constants below.
 */
package com.mall.szhfree.refactor.entity;

public class TYHMyFriendsEntityFriend extends HTBaseEntity {
    public String fname;
    public String fpic;
    public int fid;

    public String first_letter;

    /**
     * An int defaults to 0, so a new object equals TYPE_GUIDE until type is set.
     */
    public int type;
    public static final int TYPE_FRINED = 1;
    public static final int TYPE_GUIDE = 0;

    public String id;
}
