package com.mall.allevik.refactor.entity;

import com.mall.allevik.bean.User;

/**
 * 用户角色Entity
 */
public class TYHUserRoleEntity extends HTBaseEntity {

    /**
     * data is the User bean itself, not a nested data class.
     */
    public User data;
}
