// Stand-in for ShareSDK's ShareSDK (the library is not available here). Nothing is set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
