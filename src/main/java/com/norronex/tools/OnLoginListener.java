package com.norronex.tools;

import java.util.HashMap;

/**
 * Told about a third-party sign-in; returns whether the sign-up page should follow.
 */
public interface OnLoginListener {
	boolean onSignin(String platform, HashMap<String, Object> res);
}
