// Stand-in for the Baidu map SDK: the map engine manager. There is no engine here, so init and
// start only report success and the listener never hears of a network or permission problem.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}
}
