// Stand-in for ShareSDK's PlatformDb (the library is not available here): the signed-in user's
// icon, name and id.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userIcon;
	private final String userName;
	private final String userId;

	public PlatformDb(String userIcon, String userName, String userId) {
		this.userIcon = userIcon;
		this.userName = userName;
		this.userId = userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}
}
