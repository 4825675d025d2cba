// Stand-in for the Baidu map SDK's MyLocationConfiguration (the library is not available here);
// only its LocationMode is used.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
