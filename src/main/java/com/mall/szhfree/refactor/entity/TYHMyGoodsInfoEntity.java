/*
 * Carries one goods record under data, with a store object and a history object nested inside it.
 * Almost every value, prices and counters included, is kept as a String. Callers therefore parse
 * numbers themselves and must handle null or non-numeric text. The store and history classes are
 * non-static inner classes of the data class. Building them with new needs an existing data
 * instance, which in turn needs an outer TYHMyGoodsInfoEntity.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHMyGoodsInfoEntity extends HTBaseEntity {

    public TYHMyGoodsInfoDataEntity data;

    public class TYHMyGoodsInfoDataEntity extends HTBaseEntity {
        public String goods_id;
        public String store_id;
        public String type;
        public String cate_id;
        public String goods_name;
        public String description;

        public String code_num;
        public String state;
        public String closed;
        public String add_time;
        public String last_update;
        public String price;
        public String market_price;
        public String recommended;
        public String if_show;
        public String close_reason;
        public String brand;
        public String cate_name;
        public String tags;
        public String views;
        public String collects;
        public String carts;
        public String orders;
        public String default_spec;
        public String default_image;
        public String sales;
        public String spec_qty;
        /**
         * The five spec name slots are fixed fields, not a list, so a sixth slot would need a new
         * field.
         */
        public String spec_name_1;
        public String spec_name_2;
        public String spec_name_3;
        public String spec_name_4;
        public String spec_name_5;
        public String comments;
        public String eval_desp;
        public String cate_id_1;
        public String cate_id_2;
        public String cate_id_3;
        public String cate_id_4;
        public String sort;
        public String search_update_time;
        public String pos_code;
        public String is_multi;
        public String multi_num;
        public String promotion_type;
        public String cate_ico;

        public TYHMyGoodsInfoDataStoreEntity store;

        public class TYHMyGoodsInfoDataStoreEntity extends HTBaseEntity {
            public String store_id;
            public String cate_id;
            public String address;
            public String code_x;
            public String code_y;
            public String region_id;
            public String region_name;
            public String store_name;
            public String share_logo;
        }

        public TYHMyGoodsInfoDataHistoryEntity history;

        public class TYHMyGoodsInfoDataHistoryEntity extends HTBaseEntity {
            /**
             * totalRows is text and separate from list.size(); nothing here ties the two together.
             */
            public String totalRows;
            public ArrayList<String> list;
        }
    }
}
