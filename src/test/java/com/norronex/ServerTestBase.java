package com.norronex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** Base of the tests: the stand-in server runs, with its seed data, for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	@Before
	public void startServer() {
		// reset runs after start in every test, so each test begins from the seed data whatever
		// the previous one changed.
		BackendServer.start();
		BackendServer.reset();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so work already posted to the main thread counts at once,
			// with no sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that holds on the
			// last pass still passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets answers already on their way arrive (for checks that nothing changes). */
	public static void settle() {
		// Waits no condition: at least 30 passes of 10 ms, about 300 ms, so a later check can show
		// that nothing changed.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Saves a login as LoginActivity does and logs that user in on the server. */
	public static void saveLogin(String uname, String pwd) {
		// commit() writes at once, so an activity built right after reads the login.
		prefs("userinfo").edit().putString("uname", uname).putString("upswd", pwd)
				.putString("type", "first").putBoolean("login", true).commit();
		// method is appended to the query as it stands, so callers pass values already fit for a
		// URL.
		call("LB.User.Login&uname=" + uname + "&pwd=" + pwd);
	}

	/** Sends one request to the server as the app would and returns the answer's text. */
	public static String call(String method) {
		try (InputStream in = new URL("http://www.foodapp.example:81/index.do?method=" + method).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
