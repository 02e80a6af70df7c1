/*
 * Home index response: data holds focus items as Activity beans, goods as Goods beans, and quan
 * entries that each carry their own extends_info block.
 */
package com.mall.szhfree.refactor.entity;

import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.Goods;

import java.util.ArrayList;

public class TYHHomeIndexEntity extends HTBaseEntity {
	public TYHHomeIndexDataEntity data;

	public class TYHHomeIndexDataEntity extends HTBaseEntity {
		public ArrayList<Activity> focus;
		public ArrayList<Goods> goods_list;
		public ArrayList<TYHHomeIndexQuanEntity> quan;

		/**
		 * Each quan entry pairs fid, name, fidpic_url, type, extid and list_id with an
		 * extends_info block holding id, code_x, code_y and share name and logo.
		 */
		public class TYHHomeIndexQuanEntity extends HTBaseEntity {
			public String fid;
			public String name;
			public String fidpic_url;
			public String type;
			public String extid;
			public String list_id;
			public TYHHomeIndexQuanExtendsEntity extends_info;

			public class TYHHomeIndexQuanExtendsEntity extends HTBaseEntity {
				public String id;
				public String code_x;
				public String code_y;
				public String share_name;
				public String share_logo;
			}
		}

		/**
		 * This class mirrors the quan entry and adds pic_url, but the focus list above is typed as
		 * Activity, not as this class.
		 */
		public class TYHHomeIndexFocusEntity extends HTBaseEntity {
			public String pic_url;
			public String fid;
			public String name;
			public String type;
			public String extid;
			public String list_id;
			public TYHHomeIndexFocusExtendsEntity extends_info;

			public class TYHHomeIndexFocusExtendsEntity extends HTBaseEntity {
				public String id;
				public String code_x;
				public String code_y;
				public String share_name;
				public String share_logo;
			}
		}
	}
}
