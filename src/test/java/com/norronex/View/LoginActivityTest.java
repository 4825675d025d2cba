/*
 * Drives LoginActivity under Robolectric against the backend that ServerTestBase provides, and
 * follows the login path from typed fields to the server and back. Valid input switches the
 * button's background, a click sends the request, and success finishes the screen, writes the
 * userinfo preferences and updates a MyInfoActivity that is already open. Other tests count failed
 * attempts until a captcha row appears, feed a third-party profile straight into onComplete,
 * follow the two links and stop the server to get an error toast. The last test puts a plain
 * HttpServer on port 81 to see how login requests travel, and every test that stops BackendServer
 * starts it again in finally.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.example.lebangmeishi.MainActivity;
import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;
import com.norronex.tools.ValidateImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class LoginActivityTest extends ServerTestBase {

	/**
	 * Gives the drawable resource the button's background was created from; the assertions expect
	 * dengluanniu once the fields pass the rules and dengluhui while they do not.
	 */
	private static int background(TextView button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/** The digits the captcha view draws. */
	private static String[] captcha(LoginActivity a) throws Exception {
		// The captcha view is taken to be the last child of this layout, and its private digits
		// field is read by reflection so the test can type back exactly what is drawn.
		LinearLayout linear = a.findViewById(R.id.linear);
		Field digits = ValidateImageView.class.getDeclaredField("digits");
		digits.setAccessible(true);
		return (String[]) digits.get(linear.getChildAt(linear.getChildCount() - 1));
	}

	@Test
	public void rightPairLogsInSavesAndTellsProfile() throws Exception {
		// The profile screen is built and settled before the login, so the later wait on its
		// isloginll row proves that a login result reaches a screen that is already showing.
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		settle();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView button = a.findViewById(R.id.loginbtn);
		// The password for user index 2 contains #, & and +, which would change a form-encoded
		// value if sent unescaped, so the stored-pref and ifLogin checks show it survives the
		// round trip.
		BackendServer.data().getJSONArray("users").getJSONObject(2).put("password", "3#3&3+3");
		a.loginet.setText("13800000003");
		a.pwdet.setText("3#3&3+3");
		assertEquals(R.drawable.dengluanniu, background(button));
		button.performClick();
		waitFor(() -> info.findViewById(R.id.isloginll).getVisibility() == View.VISIBLE);
		assertTrue(a.isFinishing());
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000003", prefs("userinfo").getString("uname", null));
		assertEquals("3#3&3+3", prefs("userinfo").getString("upswd", null));
		assertEquals("first", prefs("userinfo").getString("type", null));
		assertTrue(prefs("userinfo").getBoolean("login", false));
		assertEquals(View.GONE, info.findViewById(R.id.nologinrl).getVisibility());
		// The server must also report the session through ifLogin, not only the local preferences.
		assertTrue(call("LB.User.ifLogin").contains("\"status\":true"));
	}

	@Test
	public void fieldRulesFailuresAndCaptcha() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView button = a.findViewById(R.id.loginbtn);
		// A number alone keeps the button grey, and so does a 12-character number with a space
		// even with a password; clicking then sends nothing, so no toast is shown.
		a.loginet.setText("13800000001");
		assertEquals(R.drawable.dengluhui, background(button));
		a.pwdet.setText("123456");
		a.loginet.setText("1380000 0001");
		assertEquals(R.drawable.dengluhui, background(button));
		button.performClick();
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		// Three wrong passwords in a row each toast, clear both fields, and only the third makes
		// checkrl visible; shown copies i because the lambda needs an effectively final value.
		for (int i = 1; i <= 3; i++) {
			a.loginet.setText("13800000001");
			a.pwdet.setText("000000");
			assertEquals(R.drawable.dengluanniu, background(button));
			button.performClick();
			int shown = i;
			waitFor(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
			assertEquals("", a.loginet.getText().toString());
			assertEquals("", a.pwdet.getText().toString());
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, a.findViewById(R.id.checkrl).getVisibility());
		}
		a.loginet.setText("13800000001");
		a.pwdet.setText("123456");
		// Once the captcha row is showing, a valid pair alone leaves the button grey until a code
		// is typed, and the text colour moves from huise2 to white with it.
		assertEquals(R.drawable.dengluhui, background(button));
		String[] shownCode = captcha(a);
		a.checkcodeet.setText("0000");
		assertEquals(R.drawable.dengluanniu, background(button));
		assertEquals(a.getResources().getColor(R.color.white), button.getCurrentTextColor());
		button.performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", a.checkcodeet.getText().toString());
		assertEquals(a.getResources().getColor(R.color.huise2), button.getCurrentTextColor());
		// assertNotSame compares references, so it checks that a new digits array was installed,
		// not that its digits changed.
		assertNotSame(shownCode, captcha(a));
		assertFalse(a.isFinishing());
		assertFalse(prefs("userinfo").getBoolean("login", false));
		// Typing the drawn digits back passes the captcha, and the still-correct pair logs in.
		a.checkcodeet.setText(String.join("", captcha(a)));
		button.performClick();
		waitFor(a::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs("userinfo").getBoolean("login", false));
	}

	@Test
	public void thirdPartyLoginShowsHeadAsGiven() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String head = "http://tp.weibo.example/head/42.jpg";
		// onComplete is called directly with a Platform whose PlatformDb carries a head URL, a
		// nickname containing a space and an id, so no real sign-in flow runs.
		a.onComplete(new Platform("SinaWeibo", new PlatformDb(head, "微博 小王", "wb42")), Platform.ACTION_USER_INFOR,
				new HashMap<>());
		waitFor(a::isFinishing);
		assertEquals("third", prefs("userinfo").getString("type", null));
		assertTrue(prefs("userinfo").getBoolean("login", false));
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		waitFor(() -> "微博 小王".equals(((TextView) info.findViewById(R.id.myname)).getText().toString()));
		String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) info.findViewById(R.id.myheadimg));
		// The loader's key for the view is the URL followed by an underscore and a suffix, so
		// startsWith shows the given URL is used unchanged.
		assertTrue(shown, shown.startsWith(head + "_"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.isloginll).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.nologinrl).getVisibility());
	}

	@Test
	public void linksOpenSignUpAndFindPassword() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.forgetpwd).performClick();
		// The forget link starts FindPWDActivity and keeps the login screen; the sign-up link
		// starts SignActivity and finishes it.
		assertEquals(FindPWDActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.signtv).performClick();
		assertEquals(SignActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverDownShowsServerError() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.loginet.setText("13800000001");
		a.pwdet.setText("123456");
		// The server is stopped only after the fields are filled, so the click does send a request
		// and the failure comes from the network call.
		BackendServer.stop();
		try {
			a.findViewById(R.id.loginbtn).performClick();
			waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(a.isFinishing());
		} finally {
			BackendServer.start();
		}
	}

	/** The typed and the saved passwords go in a POST body, not in the address. */
	@Test
	public void passwordsAreSentInPostBodies() throws Exception {
		BackendServer.stop();
		List<String> logins = new CopyOnWriteArrayList<>();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
		s.createContext("/index.do", ex -> {
			if (ex.getRequestURI().getRawQuery().contains("LB.User.Login"))
				logins.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Every request gets a 200 with the two-byte body {}, the length passed to
			// sendResponseHeaders matching those bytes.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		s.start();
		try {
			// With saved credentials and login true, MainActivity and MyInfoActivity send their
			// own logins, and the click adds a third, which is why three records are awaited.
			prefs("userinfo").edit().putString("uname", "13800000002").putString("upswd", "222222")
					.putBoolean("login", true).commit();
			Robolectric.buildActivity(MainActivity.class).setup();
			Robolectric.buildActivity(MyInfoActivity.class).setup();
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			a.findViewById(R.id.loginbtn).performClick();
			waitFor(() -> logins.size() == 3);
		} finally {
			// stop(0) releases the port at once so BackendServer can start on it again.
			s.stop(0);
			BackendServer.start();
		}
		// Each request must be a POST whose query starts with method=LB.User.Login and whose
		// record contains pwd=222222.
		for (String login : logins) {
			assertTrue(login, login.startsWith("POST method=LB.User.Login ") && login.contains("pwd=222222"));
		}
	}
}
