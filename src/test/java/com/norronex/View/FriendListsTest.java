/*
 * Covers four follow lists: MyFans and MyCare for the logged-in user, and HisFans and HisCare for
 * the user named in the userid extra. Each test logs in with saveLogin, sometimes edits
 * BackendServer's users and follows arrays first, builds the screen and waits for lvContact to
 * load. rows flattens every adapter row into catalog letter, nick and V badge. icon reads the
 * follow button's drawable from a laid-out child, and touch dispatches one motion event. The
 * checks cover pinyin order, follow toggles confirmed on the server, the filter_edit box, the
 * sideBar jump and its letter overlay, empty lists and recycled row views.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;
import com.norronex.tools.ClearEditText;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.BackendServer;

public class FriendListsTest extends ServerTestBase {
	/**
	 * Prefix for the MemberFriend server methods that the tests call directly to confirm what a
	 * click changed.
	 */
	private static final String MF = "LB.MemberCenter.MemberFriend.";

	/** Every row as the adapter builds it: catalog letter (when shown), nick, V (when shown). */
	private static String rows(ListView lv) {
		// Each row is built fresh with a null convertView, so the string reflects the adapter's
		// current data, filtering included, rather than the laid-out children.
		ListAdapter ad = lv.getAdapter();
		String s = "";
		for (int i = 0; i < ad.getCount(); i++) {
			View r = ad.getView(i, null, lv), c = r.findViewById(R.id.contactitem_catalog);
			// The letter is added only when the catalog view is visible, which marks the first row
			// of a letter group; for example, two rows in group A with a badge on the first give
			// "A<nick>V <nick>".
			s += (i > 0 ? " " : "") + (c.getVisibility() == View.VISIBLE ? ((TextView) c).getText() : "")
					+ ((TextView) r.findViewById(R.id.contactitem_nick)).getText()
					+ (r.findViewById(R.id.vimg).getVisibility() == View.VISIBLE ? "V" : "");
		}
		return s;
	}

	/**
	 * row indexes the ListView's laid-out children, so it counts from the first visible row rather
	 * than from the adapter position.
	 */
	private static int icon(ListView lv, int row) {
		return shadowOf(((ImageView) lv.getChildAt(row).findViewById(R.id.yiguanzhu)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action, float x, float y) {
		// The event uses downTime 0 and no meta state; only the action and position matter to the
		// views under test.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void myFansShowsSortedRowsAndTogglesFollow() {
		saveLogin("13800000001", "123456");
		MyFans a = Robolectric.buildActivity(MyFans.class).setup().get();
		ListView lv = a.findViewById(R.id.lvContact);
		// The wait needs the third row's follow icon as well as three children: the row count
		// alone does not guarantee that the icon has its final drawable.
		waitFor(() -> lv.getChildCount() == 3 && icon(lv, 2) == R.drawable.jiaguanzhu_haoyou_bt);
		assertEquals("A阿明V C陈晨 TTom", rows(lv));
		assertEquals(View.GONE, a.findViewById(R.id.wuneirongrl).getVisibility());
		assertEquals("Noodles every day", ((TextView) lv.getChildAt(2).findViewById(R.id.friendsign)).getText().toString());
		assertEquals(R.drawable.huxiang_haoyou_bt, icon(lv, 0));
		// The same button toggles both ways; each toast is awaited before the icon is read, and
		// GetOtherAndMemRelate then confirms the server's ifattens value for user 5.
		lv.getChildAt(2).findViewById(R.id.yiguanzhu).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.huxiang_haoyou_bt, icon(lv, 2));
		assertTrue(call(MF + "GetOtherAndMemRelate&friend_userID=5").contains("\"ifattens\":true"));
		lv.getChildAt(2).findViewById(R.id.yiguanzhu).performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.jiaguanzhu_haoyou_bt, icon(lv, 2));
		assertTrue(call(MF + "GetOtherAndMemRelate&friend_userID=5").contains("\"ifattens\":false"));
		lv.getChildAt(2).performClick();
		// A row click starts HaoYouInfoActivity with the user's id as a string extra named
		// friendid.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HaoYouInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("friendid"));
		((ClearEditText) a.findViewById(R.id.filter_edit)).setText("Tom");
		assertEquals("TTom", rows(lv)); // not 阿明's V
		// After filtering, adapter position 0 is the only remaining row, so the click must send
		// that entry's id 5.
		lv.getAdapter().getView(0, null, lv).performClick();
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));
	}

	@Test
	public void myCareUnfollowCancelsAndReloads() throws Exception {
		saveLogin("13800000001", "123456");
		MyCare a = Robolectric.buildActivity(MyCare.class).setup().get();
		ListView lv = a.findViewById(R.id.lvContact);
		waitFor(() -> lv.getChildCount() == 3);
		assertEquals("A阿明V B白雪 C陈晨", rows(lv));
		assertEquals(R.drawable.huxiang_haoyou_bt, icon(lv, 0)); // 阿明 follows back
		assertEquals(R.drawable.yiguanzhu_haoyou_bt, icon(lv, 1));
		View r = lv.getAdapter().getView(0, null, lv);
		// Passing r as convertView rebinds the first row's view for the second entry; the check
		// after it fails if the earlier mutual-follow icon is left over.
		lv.getAdapter().getView(1, r, lv); // 阿明's row recycled for 白雪
		assertEquals(R.drawable.yiguanzhu_haoyou_bt, shadowOf(((ImageView) r.findViewById(R.id.yiguanzhu)).getDrawable()).getCreatedFromResId());
		BackendServer.data().getJSONArray("users").getJSONObject(3).put("motto", "Hi"); // 陈晨
		JSONArray follows = BackendServer.data().getJSONArray("follows");
		// The users and follows arrays are changed before the unfollow, so the reload after it
		// must sort the new server order again and show the new motto.
		follows.put(follows.remove(0)); // the server now sends 白雪, 陈晨, 阿明
		lv.getChildAt(1).findViewById(R.id.yiguanzhu).performClick();
		// The list shrinking to two rows comes from the reload after the unfollow, so both
		// conditions are awaited together.
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildCount() == 2);
		assertFalse(call(MF + "GetAttensList").contains("白雪"));
		assertEquals("A阿明V C陈晨", rows(lv)); // sorted again, each row with its own data
		assertEquals(R.drawable.huxiang_haoyou_bt, icon(lv, 0));
		assertEquals("Hi", ((TextView) lv.getChildAt(1).findViewById(R.id.friendsign)).getText().toString());
		// The position passed is 1, so the click handler must map positions to the reloaded,
		// sorted entries; id 4 is the second row there.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));
		((ClearEditText) a.findViewById(R.id.filter_edit)).setText("晨"); // filters the reloaded entries
		// The filtered row must carry the motto from the reload, not data from before it.
		assertEquals("Hi", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.friendsign)).getText().toString());
	}

	@Test
	public void hisFansAndHisCareListThatUser() {
		saveLogin("13800000001", "123456");
		// myid tells the His screens which row is the logged-in user; the button on that row is
		// hidden, as checked below.
		prefs("userid").edit().putString("myid", "1").commit();
		HisFans a = Robolectric.buildActivity(HisFans.class, new Intent().putExtra("userid", "2")).setup().get();
		ListView lv = a.findViewById(R.id.lvContact);
		waitFor(() -> lv.getChildCount() == 3 && icon(lv, 0) == R.drawable.yiguanzhu_haoyou_bt);
		assertEquals("B白雪 TTom Z周游", rows(lv)); // the server sends 周游, 白雪, Tom
		assertEquals(R.drawable.jiaguanzhu_haoyou_bt, icon(lv, 1));
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.yiguanzhu).getVisibility()); // me
		lv.getChildAt(1).findViewById(R.id.yiguanzhu).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.yiguanzhu_haoyou_bt, icon(lv, 1));
		// Following from someone else's fan list changes the logged-in user's own follow list on
		// the server.
		assertTrue(call(MF + "GetAttensList").contains("Tom"));
		lv.getChildAt(0).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));

		HisCare c = Robolectric.buildActivity(HisCare.class, new Intent().putExtra("userid", "2")).setup().get();
		ListView lc = c.findViewById(R.id.lvContact);
		waitFor(() -> lc.getChildCount() == 2);
		assertEquals("B白雪 Z周游", rows(lc));
		lc.getChildAt(1).performClick();
		// Row 1 is the logged-in user, id 1, and that row still opens a profile.
		assertEquals("1", shadowOf(c).getNextStartedActivity().getStringExtra("friendid"));
	}

	@Test
	public void hisListsTakeTypingWithNoListAndRebindRecycledRows() {
		saveLogin("13800000001", "123456");
		prefs("userid").edit().putString("myid", "1").commit();
		// The same checks run on both His screens.
		for (Class<? extends Activity> c : Arrays.asList(HisFans.class, HisCare.class)) {
			// User 99 has no data, so no list is ever built; the test passes only if typing into
			// the filter then throws nothing.
			Activity none = Robolectric.buildActivity(c, new Intent().putExtra("userid", "99")).setup().get();
			settle(); // no such user: no list, as while it loads
			((ClearEditText) none.findViewById(R.id.filter_edit)).setText("周");
			Activity a = Robolectric.buildActivity(c, new Intent().putExtra("userid", "2")).setup().get();
			ListView lv = a.findViewById(R.id.lvContact);
			waitFor(() -> lv.getChildCount() > 1);
			// The last adapter row is the logged-in user, whose button is hidden; rebinding that
			// view to row 0 must make the button visible again and give it the followed drawable.
			View row = lv.getAdapter().getView(lv.getCount() - 1, null, lv); // 周游, me: no button
			lv.getAdapter().getView(0, row, lv); // recycled at once for 白雪, whom I follow
			ImageView b = row.findViewById(R.id.yiguanzhu);
			assertEquals(View.VISIBLE, b.getVisibility());
			waitFor(() -> shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.yiguanzhu_haoyou_bt);
			((ClearEditText) a.findViewById(R.id.filter_edit)).setText("白");
			lv.getAdapter().getView(0, null, lv).performClick();
			assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));
		}
	}

	@Test
	public void pinyinOrderCatalogLettersAndSideBarJump() throws Exception {
		String[] more = {"王五", "黄山", "孔明", "邓丽", "黄河", "金鱼", "小王（北京）", "阿花🌸"}; // （）, 🌸: no pinyin
		JSONObject d = BackendServer.data();
		// Adds users 11 to 18, each following user 1 through follows 511 to 518; their vtype of 1
		// puts no V badge in the expected string.
		for (int i = 0; i < more.length; i++) {
			d.getJSONArray("users").put(new JSONObject().put("userID", 11 + i).put("nick", more[i]).put("vtype", 1));
			d.getJSONArray("follows").put(new JSONObject().put("id", 511 + i).put("user", 11 + i).put("friend", 1));
		}
		saveLogin("13800000001", "123456");
		MyFans a = Robolectric.buildActivity(MyFans.class).setup().get();
		ListView lv = a.findViewById(R.id.lvContact);
		waitFor(() -> lv.getChildCount() > 0);
		// Nicks whose first character has pinyin sort by it even when later characters have none,
		// and each letter appears only on the first row of its group.
		assertEquals("A阿花🌸 阿明V C陈晨 D邓丽 H黄河 黄山 J金鱼 K孔明 TTom W王五 X小王（北京）", rows(lv));
		View bar = a.findViewById(R.id.sideBar);
		// The letter overlay is the last view added to the window manager, taken after the screen
		// has been set up.
		List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		TextView letter = (TextView) overlays.get(overlays.size() - 1);
		String[] touched = {"H", "Y", "C"};
		int[] first = {4, 4, 2}; // Y has no nick: the list stays
		for (int i = 0; i < touched.length; i++) {
			// The bar is read as 26 equal bands from A to Z, and y is the middle of the touched
			// letter's band; for H that is (7 + 0.5) × height / 26.
			float y = (touched[i].charAt(0) - 'A' + 0.5f) * bar.getHeight() / 26;
			touch(bar, MotionEvent.ACTION_DOWN, 5, y);
			assertEquals(touched[i], letter.getText().toString());
			assertEquals(View.VISIBLE, letter.getVisibility());
			int want = first[i];
			// want is copied to an effectively final local so the lambda can capture it; for H the
			// list scrolls so position 4, the first H row, is at the top.
			waitFor(() -> lv.getFirstVisiblePosition() == want);
			touch(bar, MotionEvent.ACTION_UP, 5, y);
			assertEquals(View.INVISIBLE, letter.getVisibility());
		}
	}

	@Test
	public void filterKeepsMatchingNicksAndClearIconEmptiesIt() {
		saveLogin("13800000001", "123456");
		MyCare a = Robolectric.buildActivity(MyCare.class).setup().get();
		ListView lv = a.findViewById(R.id.lvContact);
		waitFor(() -> lv.getChildCount() == 3);
		ClearEditText edit = a.findViewById(R.id.filter_edit);
		// Index 2 is the right-hand drawable: the clear icon is absent while the box is empty and
		// appears once it holds text.
		assertNull(edit.getCompoundDrawables()[2]);
		edit.setText("晨");
		assertEquals("C陈晨", rows(lv)); // not 阿明's V
		// A null view with position 0 means the handler must take the entry from the filtered
		// adapter; the only match is id 4.
		lv.performItemClick(null, 0, 0);
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));
		edit.setText("");
		assertEquals(3, lv.getAdapter().getCount());
		edit.setText("白");
		assertEquals(1, lv.getAdapter().getCount());
		assertNotNull(edit.getCompoundDrawables()[2]);
		// The touch lands 2 px inside the edge of the right padding, within the clear icon, and
		// halfway down the box.
		float x = edit.getWidth() - edit.getPaddingRight() - 2, y = edit.getHeight() / 2f;
		touch(edit, MotionEvent.ACTION_DOWN, x, y);
		touch(edit, MotionEvent.ACTION_UP, x, y);
		assertEquals("", edit.getText().toString());
		assertNull(edit.getCompoundDrawables()[2]);
		assertEquals("A阿明V B白雪 C陈晨", rows(lv));
	}

	@Test
	public void emptyFansKeepTheNoContentView() {
		saveLogin("13800000005", "555555"); // nobody follows Tom
		MyFans a = Robolectric.buildActivity(MyFans.class).setup().get();
		ListView lv = a.findViewById(R.id.lvContact);
		// An empty list has no children to count, so the wait is on the adapter being set.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wuneirongrl).getVisibility());
	}

	@Test
	public void myListsTakeEarlyTypingKeepSameNicksApartAndDropTheOverlay() throws Exception {
		// Adds a second user 11 with the same nick as an existing user, following and followed by
		// user 1, so both of user 1's lists hold two rows with equal nicks.
		JSONObject d = BackendServer.data();
		d.getJSONArray("users").put(new JSONObject().put("userID", 11).put("nick", "阿明").put("vtype", 1));
		d.getJSONArray("follows").put(new JSONObject().put("id", 511).put("user", 11).put("friend", 1))
				.put(new JSONObject().put("id", 512).put("user", 1).put("friend", 11));
		List<Class<? extends Activity>> screens = Arrays.asList(MyFans.class, MyCare.class);
		for (Class<? extends Activity> s : screens) // nobody logged in: typed before any list loads
			((ClearEditText) Robolectric.buildActivity(s).setup().get().findViewById(R.id.filter_edit)).setText("阿");
		saveLogin("13800000001", "123456");
		String[] all = {"A阿明V 阿明 C陈晨 TTom", "A阿明V 阿明 B白雪 C陈晨"};
		for (int i = 0; i < 2; i++) {
			// The controller is kept so that MyCare can later be taken through pause, stop and
			// destroy.
			var c = Robolectric.buildActivity(screens.get(i)).setup();
			ClearEditText edit = c.get().findViewById(R.id.filter_edit);
			ListView lv = c.get().findViewById(R.id.lvContact);
			waitFor(() -> lv.getAdapter() != null);
			assertEquals(all[i], rows(lv)); // two 阿明, each with its own badge
			edit.setText("阿");
			assertEquals("A阿明V 阿明", rows(lv));
			if (i == 1) { // MyCare's letter overlay goes at destroy
				ShadowWindowManagerImpl wm = Shadow.extract(c.get().getWindowManager());
				View letter = wm.getViews().get(wm.getViews().size() - 1);
				// After destroy the overlay view must be gone from the window manager.
				c.pause().stop().destroy();
				assertFalse(wm.getViews().contains(letter));
			}
		}
	}
}
