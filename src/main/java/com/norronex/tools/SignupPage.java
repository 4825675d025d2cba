package com.norronex.tools;

/**
 * Holds the listener and platform of a third-party sign-up.
 */
public class SignupPage {
	private OnLoginListener onLoginListener;
	private String platform;

	public void setOnLoginListener(OnLoginListener l) {
		this.onLoginListener = l;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
