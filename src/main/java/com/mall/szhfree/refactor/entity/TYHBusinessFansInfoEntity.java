/*
 * Response model whose data carries two boxed Integer counts, null when absent, and a string stid.
 */
package com.mall.szhfree.refactor.entity;

public class TYHBusinessFansInfoEntity extends HTBaseEntity {

	/** serialVersionUID **/
	private static final long serialVersionUID = -4273252861743136496L;

	public TYHBusinessFansInfoDataEntity data;

	public class TYHBusinessFansInfoDataEntity extends HTBaseEntity {
		public Integer atts;
		public Integer fans;
		public String stid;
	}
}
