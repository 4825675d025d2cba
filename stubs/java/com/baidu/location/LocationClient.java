// Stand-in for the Baidu location SDK's LocationClient (the library is not available here).
// There is no GPS or Baidu service: start() reaches nothing. Whoever plays the device calls the
// registered listener itself.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private BDLocationListener listener;
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
	}

	public void stop() {
	}
}
