/*
 * Describes a contact relative to the current user. type takes one of the four constants:
 * registered friend, registered but not a friend, not registered, or awaiting verification.
 */
package com.mall.szhfree.bean;

/**
 * 好友
 *
 */
public class Friend {
    /**
     * 已注册朋友
     */
    public static final int TYPE_REGISER_FRIEND = 1;
    /**
     * 注册 不是朋友
     */
    public static final int TYPE_REGISER_NO_FRIEND = 2;
    /**
     * 未注册
     */
    public static final int TYPE_NO_REGISER = 3;
    /**
     * 待验证
     */
    public static final int TYPE_WAIT_VERIFY = 4;
    public String friend_mobile;
    public String friend_name;
    public String portrait;
    public int user_id, type;
}
