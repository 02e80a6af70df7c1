/*
 * Response whose data carries two counts, attnum and fans, as Integers.
 */
package com.mall.szhfree.refactor.entity;

public class TYHBusinessFansNumEntity extends HTBaseEntity {
	public TYHBusinessFansNumDataEntity data;

	public class TYHBusinessFansNumDataEntity extends HTBaseEntity {
		public Integer attnum;
		public Integer fans;
	}
}
