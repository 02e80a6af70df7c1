// Stand-in for the Baidu map SDK: hears a tap on the bubble a PopupOverlay shows.
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
