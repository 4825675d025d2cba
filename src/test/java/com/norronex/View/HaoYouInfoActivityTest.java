/*
 * Drives HaoYouInfoActivity, the profile screen opened with a friendid extra. open waits for the
 * name to appear, then settles so the follow-up login check can finish. login stores a session
 * plus myid 1 in the userid preferences, which is how the screen tells the user's own profile from
 * someone else's. The tests cover the fields and medals for user 2 with a follow toggle checked on
 * the server, and the extras each row sends. They also cover the own-profile case, which refuses a
 * self follow and opens MyCare and MyFans, the logged-out case, which refuses someone else's
 * lists, and the header that stretches on a pull.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HaoYouInfoActivityTest extends ServerTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static HaoYouInfoActivity open(String friendid) {
		HaoYouInfoActivity a = Robolectric.buildActivity(HaoYouInfoActivity.class,
				new Intent().putExtra("friendid", friendid)).setup().get();
		// A non-empty name shows that the profile reply has been applied; the settle after it lets
		// the separate login check reply arrive too.
		waitFor(() -> text(a, R.id.name).length() > 0);
		settle(); // LB.User.ifLogin
		return a;
	}

	private static void login() {
		saveLogin("13800000001", "123456");
		prefs("userid").edit().putString("myid", "1").commit(); // as MyInfoActivity stores it
	}

	@Test
	public void friendProfileFillsAndFollowsRoundTrip() {
		login();
		HaoYouInfoActivity a = open("2");
		// The texts are joined in this order with a trailing space each, so the expected string
		// must list the values in the same order.
		int[] ids = {R.id.name, R.id.level, R.id.dengjinum, R.id.dongtaimun, R.id.guanzhunum, R.id.fansnum,
				R.id.dianpingsnum, R.id.xiangcenum, R.id.qianming, R.id.ifcare};
		String shown = "";
		for (int id : ids) {
			shown += text(a, id) + " ";
		}
		assertEquals("阿明 吃货 Lv.2 1 2 3 7 3 爱吃甜点 已关注 ", shown);
		assertEquals(View.VISIBLE, a.findViewById(R.id.vimg).getVisibility());
		// Each medal is a child of xunzhanggl, so the child count is the number of medals shown.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.xunzhanggl)).getChildCount());
		a.findViewById(R.id.ifcare).performClick();
		// The button text changes only after the server replies; the toast and the ifattention
		// flag from the server are checked after that.
		waitFor(() -> text(a, R.id.ifcare).equals("关注"));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("LB.MemberCenter.MemberFriend.Get&friend_userID=2").contains("\"ifattention\":false"));
		a.findViewById(R.id.ifcare).performClick();
		waitFor(() -> text(a, R.id.ifcare).equals("已关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("LB.MemberCenter.MemberFriend.Get&friend_userID=2").contains("\"ifattention\":true"));
	}

	@Test
	public void rowsOpenHisScreensWhenLoggedIn() {
		login();
		HaoYouInfoActivity a = open("2");
		int[] rows = {R.id.photorl, R.id.hisdongtaill, R.id.dianpingrl, R.id.xunzhangrl, R.id.fasixin, R.id.myheadimg,
				R.id.carell, R.id.fansll};
		Class<?>[] screens = {HisPhotoActivity.class, HisDongtaiActvity.class, HisDianpingActivity.class,
				HisXunZhang.class, HisChat.class, SingleTouchImageViewActivity.class, HisCare.class, HisFans.class};
		// keys and values are parallel with rows; the screens differ in extra names, such as
		// friend_userID, friendid, nick, picurl and userid.
		String[] keys = {"friend_userID", "friendid", "friend_userID", "friendid", "nick", "picurl", "userid", "userid"};
		String[] values = {"2", "2", "2", "2", "阿明", "http://www.meishi-host.example:81/upload/head/u2.jpg", "2", "2"};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(values[i], next.getStringExtra(keys[i]));
		}
	}

	@Test
	public void ownProfileRefusesSelfFollowShowsFourMedalsAndOpensMyLists() {
		login();
		HaoYouInfoActivity a = open("1");
		// The logged-in user's profile shows 4 medals.
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.xunzhanggl)).getChildCount()); // of 5
		a.findViewById(R.id.ifcare).performClick();
		assertEquals("你不能关注自己噢！", ShadowToast.getTextOfLatestToast());
		// Settling before reading the text ensures no follow request went out after the refusal to
		// change the button.
		settle();
		assertEquals("关注", text(a, R.id.ifcare));
		a.findViewById(R.id.carell).performClick();
		assertEquals(MyCare.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.fansll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyFans.class.getName(), next.getComponent().getClassName());
		// On the user's own profile, the fans row passes myid 1 as the userid extra.
		assertEquals("1", next.getStringExtra("userid"));
	}

	@Test
	public void loggedOutShowsNoMottoAndRefusesHisLists() {
		HaoYouInfoActivity a = open("4");
		assertEquals("暂无签名", text(a, R.id.qianming));
		assertEquals(View.GONE, a.findViewById(R.id.vimg).getVisibility());
		assertEquals("关注", text(a, R.id.ifcare));
		for (int row : new int[] {R.id.carell, R.id.fansll}) {
			// Clears the earlier toast so that each row must raise its own; without the reset, the
			// first row's toast would satisfy the second check.
			ShadowToast.reset();
			a.findViewById(row).performClick();
			// The expected text starts with a space.
			assertEquals(" 登录用户方可查看", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void pullingDownStretchesTheHeaderImage() {
		HaoYouInfoActivity a = open("2");
		View damp = a.findViewById(R.id.dampview), img = a.findViewById(R.id.img);
		int h = img.getHeight();
		// The finger goes down at 50 and moves to 80 and then 280, a pull of 230 px. The first 30
		// px count as slop, so the expected growth is (280 − 80) / 2 = 100.
		int[] ys = {50, 80, 280};
		for (int i = 0; i < ys.length; i++) {
			damp.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		waitFor(() -> img.getHeight() == h + 100); // half of the pull past the slop
		damp.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 280, 0));
		// On release the header returns to its original height; waitFor polls until it is back.
		waitFor(() -> img.getHeight() == h);
	}
}
