/*
 * Wraps a User object directly as data, with no further nesting.
 */
package com.mall.szhfree.refactor.entity;

import com.mall.szhfree.bean.User;

/**
 * 用户角色Entity
 */
public class TYHUserRoleEntity extends HTBaseEntity {

    public User data;
}
