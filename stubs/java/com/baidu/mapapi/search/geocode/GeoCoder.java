// Stand-in for the Baidu search SDK's GeoCoder (the library is not available here).
// There is no Baidu service: reverseGeoCode() reaches nothing. Whoever plays the service calls
// the listener's onGetReverseGeoCodeResult itself.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
	}

	public void destroy() {
	}
}
