/*
 * Checks the publish menu that MainActivity's centre button opens. openMenu clicks that button and
 * returns the popup Robolectric recorded last. Clicking an entry dismisses the menu, so each test
 * reopens it before every entry. With a saved login, the three ENTRIES start the restaurant, dish
 * and post publish screens in that order, and each opening plays jiahaosound once. Tapping the
 * mainrl background closes the menu without starting anything. With no login, every entry starts
 * LoginActivity instead, and logging in from that screen sets the login flag in the userinfo
 * preferences.
 */
package com.example.lebangmeishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norronex.ServerTestBase;
import com.norronex.View.FaBuCaiPinActivity;
import com.norronex.View.FaBuCanTingActivity;
import com.norronex.View.FaBuDongTaiActivity;
import com.norronex.View.LoginActivity;
import com.norronex.tools.FaBuPoPopWindow;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityMenuTest extends ServerTestBase {

	/**
	 * Entry view ids, parallel by index with the screens array of the first test; reordering one
	 * without the other breaks the match.
	 */
	private static final int[] ENTRIES = {R.id.fabuctll, R.id.fabucpll, R.id.fabudongtaill};

	/**
	 * Depends on the click showing a new popup at once: if it showed none, this would hand back
	 * the previously dismissed menu and the isShowing checks would fail.
	 */
	private static PopupWindow openMenu(MainActivity activity) {
		activity.findViewById(R.id.radio_button2).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void centreButtonPlaysSoundAndEntriesOpenPublishScreens() throws Exception {
		// The login goes into preferences and onto the server before the activity is built, so the
		// entry clicks take the logged-in path rather than opening LoginActivity.
		saveLogin("13800000001", "123456");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets replies to requests made during setup arrive before the menu is used.
		settle();
		Class<?>[] screens = {FaBuCanTingActivity.class, FaBuCaiPinActivity.class, FaBuDongTaiActivity.class};
		for (int i = 0; i < ENTRIES.length; i++) {
			PopupWindow menu = openMenu(activity);
			assertTrue(menu instanceof FaBuPoPopWindow);
			assertTrue(menu.isShowing());
			// The gravity given when the popup was shown ends up in the window layout params held
			// by the content's root view.
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getContentView().getRootView()
					.getLayoutParams();
			assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
			menu.getContentView().findViewById(ENTRIES[i]).performClick();
			// getNextStartedActivity removes the intent from the queue, so the next pass sees only
			// the intent its own click started.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertFalse(menu.isShowing());
		}
		// soundPool is private, so it is read by reflection; 3 means one playback per opening in
		// the loop, and the check runs before the fourth opening below.
		Field f = MainActivity.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		assertEquals(3, shadowOf((SoundPool) f.get(activity)).getResourcePlaybacks(R.raw.jiahaosound).size());
		PopupWindow menu = openMenu(activity);
		menu.getContentView().findViewById(R.id.mainrl).performClick();
		assertFalse(menu.isShowing());
		// Null here shows that the background tap started nothing, because the loop already
		// drained every earlier intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loggedOutEntriesOpenLoginAndLoginThereDoesNotCrash() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Keeps the last LoginActivity intent so the login screen below is built from the intent
		// the app really sent.
		Intent login = null;
		for (int id : ENTRIES) {
			PopupWindow menu = openMenu(activity);
			menu.getContentView().findViewById(id).performClick();
			login = shadowOf(activity).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertFalse(menu.isShowing());
		}
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.loginet)).setText("13800000001");
		((EditText) screen.findViewById(R.id.pwdet)).setText("123456");
		screen.findViewById(R.id.loginbtn).performClick();
		// LoginActivity finishes only after the server's reply has been handled, so waiting on
		// isFinishing guarantees the preference write has happened.
		waitFor(screen::isFinishing);
		assertTrue(prefs("userinfo").getBoolean("login", false));
	}
}
