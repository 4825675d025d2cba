package com.norronex.tools;

import android.app.Application;

import com.norronex.View.MyInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and carries MyInfoActivity's handler, so that
 * LoginActivity can tell the profile screen about a login.
 */
public class MyAPP extends Application {
	private MyInfoActivity.MyHandler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is process-wide; a host that makes a new Application in the same process
		// (e.g. one per test) gets a configuration bound to the new one.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public MyInfoActivity.MyHandler getHandler() {
		return handler;
	}

	public void setHandler(MyInfoActivity.MyHandler handler) {
		this.handler = handler;
	}
}
