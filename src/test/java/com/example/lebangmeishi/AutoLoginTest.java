package com.example.lebangmeishi;

import static org.robolectric.Shadows.shadowOf;

import com.norronex.ServerTestBase;
import com.norronex.View.FaBuCanTingActivity;
import com.norronex.View.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AutoLoginTest extends ServerTestBase {

	/** Opens the publish menu, taps its restaurant entry and names the screen that opens. */
	private static String publishOpens(MainActivity a) {
		a.findViewById(R.id.radio_button2).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.fabuctll).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void savedLoginIsSentAndStateFollowsServer() {
		prefs("userinfo").edit().putString("uname", "13800000002").putString("upswd", "222222")
				.putString("type", "first").putBoolean("login", true).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> call("LB.User.ifLogin").contains("\"status\":true"));
		call("LB.User.Logout"); // each resume below asks the server for the login state again
		waitFor(() -> LoginActivity.class.getName().equals(publishOpens(c.pause().resume().get())));
		call("LB.User.Login&uname=13800000002&pwd=222222");
		waitFor(() -> FaBuCanTingActivity.class.getName().equals(publishOpens(c.pause().resume().get())));
	}
}
