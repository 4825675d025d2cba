/*
 * Checks MyInfoActivity, the profile screen, against saved login state and the server's answers.
 * Each test seeds the userinfo preferences (through saveLogin or directly), builds the activity
 * and waits for the profile fields and the isloginll, nologinrl and tuichulogin visibility to
 * settle. The tests cover a full profile, a plain user whose server session ends and is noticed on
 * resume, the logout dialog, which screen each row opens when logged in or out, and the share row.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyInfoActivityTest extends ServerTestBase {

	private static String text(MyInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a new profile screen and returns it once the nickname reads nick and the logged-in
	 * row shows, since both arrive from the server after setup.
	 */
	private static MyInfoActivity loaded(String nick) {
		MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		waitFor(() -> nick.equals(text(a, R.id.myname)) && a.findViewById(R.id.isloginll).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void savedLoginFillsProfileFromServer() {
		// as after MainActivity's auto-login
		saveLogin("13800000002", "222222");
		// For user 2 the level, grade, post, follow and fan counts and the signature appear in
		// view order; the id, nickname and fan count are also cached in preferences.
		MyInfoActivity a = loaded("阿明");
		String[] shown = {text(a, R.id.mylevel), text(a, R.id.dengjinum), text(a, R.id.dongtaimun),
				text(a, R.id.guanzhunum), text(a, R.id.fansnum), text(a, R.id.qianming)};
		assertEquals("[吃货, Lv.2, 1, 2, 3, 爱吃甜点]", Arrays.toString(shown));
		assertEquals(View.VISIBLE, a.findViewById(R.id.vimg).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.nologinrl).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tuichulogin).getVisibility());
		String head = ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(R.id.myheadimg));
		assertTrue(head, head.startsWith("http://www.foodshare.example:81/upload/head/u2.jpg_"));
		assertEquals("2", prefs("userid").getString("myid", null));
		assertEquals("阿明", prefs("userinfo").getString("nicktv", null));
		assertEquals(3, prefs("userinfo").getInt("fansnum", 0));
	}

	@Test
	public void plainUserThenLoggedOutByServer() {
		saveLogin("13800000004", "444444");
		ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
		MyInfoActivity a = c.get();
		// For user 4 the signature is empty, vimg is hidden and no head image load is started, so
		// the loader has no URI for the view.
		waitFor(() -> "4".equals(prefs("userid").getString("myid", null)));
		assertEquals("陈晨", text(a, R.id.myname));
		assertEquals("", text(a, R.id.qianming));
		assertEquals(View.GONE, a.findViewById(R.id.vimg).getVisibility());
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(R.id.myheadimg)));
		waitFor(() -> a.findViewById(R.id.isloginll).getVisibility() == View.VISIBLE);
		// Ending the session on the server and then cycling pause and resume makes the screen
		// check again and fall back to the logged-out rows.
		call("LB.User.Logout");
		c.pause().resume();
		waitFor(() -> a.findViewById(R.id.nologinrl).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.isloginll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tuichulogin).getVisibility());
		// A wrong saved password on a new screen still shows the cached nickname and fan count,
		// but not the logged-in row.
		prefs("userinfo").edit().putString("upswd", "000000").commit();
		MyInfoActivity b = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		settle();
		assertEquals("陈晨", text(b, R.id.myname));
		assertEquals("1", text(b, R.id.fansnum));
		assertEquals(View.GONE, b.findViewById(R.id.isloginll).getVisibility());
	}

	@Test
	public void logoutDialogEndsSession() {
		saveLogin("13800000001", "123456");
		MyInfoActivity a = loaded("周游");
		a.findViewById(R.id.tuichulogin).performClick();
		// The negative button of the dialog opened by tuichulogin leaves the server session in
		// place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(call("LB.User.ifLogin").contains("\"status\":true"));
		a.findViewById(R.id.tuichurl).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		// The default passed here is true, so the assertion passes only if false was actually
		// written.
		assertFalse(prefs("userinfo").getBoolean("login", true));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nologinrl).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.isloginll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tuichulogin).getVisibility());
		assertTrue(call("LB.User.ifLogin").contains("\"status\":false"));
	}

	@Test
	public void flaggedLoginWithoutProfileOpensReviews() {
		// The login flag is set with no saved name or password, and that flag is enough for the
		// reviews row to open DianPingActivity.
		prefs("userinfo").edit().putBoolean("login", true).commit();
		MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		settle();
		a.findViewById(R.id.dianpingrl).performClick();
		assertEquals(DianPingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheirScreensOrLogin() {
		// Logged out, each of these six rows starts LoginActivity; getNextStartedActivity takes
		// the intent off the queue, so every click is checked on its own.
		int[] gated = {R.id.dianpingrl, R.id.shoucangrl, R.id.chengjiurl, R.id.chiyouquanrl, R.id.newsrl, R.id.photorl};
		MyInfoActivity out = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		for (int id : gated) {
			out.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		}
		saveLogin("13800000001", "123456");
		MyInfoActivity a = loaded("周游");
		// rows and screens are parallel arrays, and option and option2 both lead to
		// OptionActivity.
		int[] rows = {R.id.dianpingrl, R.id.shoucangrl, R.id.chengjiurl, R.id.chiyouquanrl, R.id.newsrl, R.id.photorl,
				R.id.fansll, R.id.mycarell, R.id.option, R.id.option2, R.id.editinfotv, R.id.fankuirl, R.id.mydongtaill};
		Class<?>[] screens = {DianPingActivity.class, ShouCangActivity.class, ChengJiuActivity.class,
				ChiyouquanActivity.class, NewsActivity.class, MyPhotoActivity.class, MyFans.class, MyCare.class,
				OptionActivity.class, OptionActivity.class, EditInfoActivity.class, FanKuiActivity.class,
				MyDongTaiActivity.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void shareShowsOnekeyShare() {
		// lastShown is static, so it is cleared first to keep a value from an earlier test from
		// passing the checks.
		OnekeyShare.lastShown = null;
		MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		a.findViewById(R.id.sharerl).performClick();
		assertEquals("半年的努力，we are a team!", OnekeyShare.lastShown.getTitle());
		assertEquals("半年的努力，we are a team!", OnekeyShare.lastShown.getText());
		assertEquals("http://www.foodshare.example", OnekeyShare.lastShown.getUrl());
	}
}
