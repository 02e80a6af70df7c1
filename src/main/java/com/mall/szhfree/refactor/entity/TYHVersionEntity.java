/*
 * Wraps a version string and a url under data, both kept as text.
 */
package com.mall.szhfree.refactor.entity;

public class TYHVersionEntity extends HTBaseEntity {

	public TYHVersionDataEntity data;

	public class TYHVersionDataEntity extends HTBaseEntity {
		public String version;
		public String url;
	}
}
