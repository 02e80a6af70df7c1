/*
 * A three-level holder for a like list: data wraps ulist, a page of users, together with the
 * nextpage and total counters.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

/**
 * 点赞Entity
 */
public class TYHLikeListEntity extends HTBaseEntity {

    public TYHLikeListDataEntity data;

    /**
     * This is a non-static inner class, so creating one with new needs an enclosing
     * TYHLikeListEntity instance.
     */
    public class TYHLikeListDataEntity extends HTBaseEntity {
        public ArrayList<TYHLikeListDataulistEntity> ulist;

        public Integer nextpage;
        public Integer total;

        public class TYHLikeListDataulistEntity extends HTBaseEntity {
            public String logo;
            public String name;
            public String uid;
        }
    }
}
