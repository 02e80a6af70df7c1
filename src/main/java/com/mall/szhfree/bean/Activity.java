/*
 * Holds one promotion entry whose picture feeds a SwitchImage consumer: getImageUrl returns
 * pic_url unchanged and getImageTitle returns no title. Extra details arrive in extends_info, an
 * inner entity holding store, share and code fields.
 */
package com.mall.szhfree.bean;

import com.mall.szhfree.bean.impl.SwitchImage;
import com.mall.szhfree.refactor.entity.HTBaseEntity;

public class Activity implements SwitchImage{

	private static final long serialVersionUID = 1L;
	
	public String fid,name,pic_url,type,title;
	
	public String extid;
	
	public int aac_id;
	
	public TYHHomeIndexFocusExtendsEntity extends_info ;
	@Override
	public String getImageUrl() {
		return pic_url;
	}

	@Override
	public String getImageTitle() {
		return null;
	}
	
	
	public String list_id;
	
    public class TYHHomeIndexFocusExtendsEntity extends HTBaseEntity {
        public String actid;
        public String store_id;
        public String name;
        public String status;
        public String code_x;
        public String code_y;
        public String share_name;
        public String share_logo;
        public String state;
        public String id;
    }

}
