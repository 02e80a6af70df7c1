/*
 * Orders friends by first_letter so that "@" entries come first, "#" entries come last, and all
 * other letters follow plain string order.
 */
package com.mall.szhfree.usercenter.sortfriends;

import com.mall.szhfree.refactor.entity.TYHMyFriendsEntityFriend;

import java.util.Comparator;

public class PinyinComparator implements Comparator<TYHMyFriendsEntityFriend> {

	@Override
	public int compare(TYHMyFriendsEntityFriend o1, TYHMyFriendsEntityFriend o2) {
		// Equal letters return 0 before the special cases are checked, so two "#" entries tie.
		if (o1.first_letter.equals(o2.first_letter)) {
			return 0;
		} else if (o1.first_letter.equals("@") || o2.first_letter.equals("#")) {
			return -1;
		} else if (o1.first_letter.equals("#") || o2.first_letter.equals("@")) {
			return 1;
		} else {
			return o1.first_letter.compareTo(o2.first_letter);
		}
	}

}
