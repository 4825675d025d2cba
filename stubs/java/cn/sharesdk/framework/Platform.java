// Stand-in for ShareSDK's Platform (the library is not available here). Nothing is signed in
// from here: showUser() does nothing; whoever plays the service calls the listener itself.
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	public Platform(String name, PlatformDb db) {
		this.name = name;
		this.db = db;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
	}
}
