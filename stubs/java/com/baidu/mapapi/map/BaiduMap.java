// Stand-in for the Baidu map SDK's BaiduMap (the library is not available here): it keeps the
// centre it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private LatLng center;

	public void setMapStatus(MapStatusUpdate update) {
		center = update.getTarget();
	}

	public LatLng getCenter() {
		return center;
	}
}
