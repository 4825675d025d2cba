package com.norronex.tools;

/**
 * A third-party user's icon, name and note.
 */
public class UserInfo {
	private String userIcon;
	private String userName;
	private String userNote;

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
