/*
 * Serializable holder for recent chat records, reusing the message-list friend entry type, with a
 * fixed serialVersionUID.
 */
package com.mall.szhfree.refactor.entity;

import java.util.ArrayList;

public class TYHChatMessageCache extends HTBaseEntity {

	/** serialVersionUID **/
	private static final long serialVersionUID = 1962970188995182821L;
	
	public ArrayList<TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity> recentchatRecords;
}
