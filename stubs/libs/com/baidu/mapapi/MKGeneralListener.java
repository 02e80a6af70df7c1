// Stand-in for the Baidu map SDK: the listener handed to BMapManager.init.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
