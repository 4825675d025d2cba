/*
 * Tests SuiPaiDetailActivity, the post detail screen, against posts held in BackendServer's data.
 * open starts it for a dynamic_id and waits for the jiazaiye cover to hide, row builds comment
 * rows from the list adapter, and toast waits for a given text. The tests cover a post's header,
 * pictures and nested replies, the relative time labels, and liking, commenting, reporting and
 * sharing both logged in and out, including a refused comment that keeps its text.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class SuiPaiDetailActivityTest extends ServerTestBase {

	private static SuiPaiDetailActivity open(int id) {
		SuiPaiDetailActivity a = Robolectric.buildActivity(SuiPaiDetailActivity.class,
				new Intent().putExtra("dynamic_id", id)).setup().get();
		waitFor(() -> a.findViewById(R.id.jiazaiye).getVisibility() == View.GONE);
		settle(); // the login state and the like state answer alongside
		return a;
	}

	private static View row(SuiPaiDetailActivity a, int i) {
		ListView list = a.findViewById(R.id.suipaidetaillist);
		// Adds one because adapter position 0 is not a comment, so row(a, 0) is the first comment.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postShowsAuthorPicturesAndCommentsAndIsLikedOnce() throws Exception {
		saveLogin("13800000001", "123456");
		SuiPaiDetailActivity a = open(1);
		// The header texts are looked up from the root view of suipaihead.
		View head = a.findViewById(R.id.suipaihead).getRootView();
		assertEquals("阿明", text(head, R.id.suipainame));
		assertEquals("今天的炸酱面真香！", text(head, R.id.suipaicontent));
		assertEquals("朝阳区建国路88号", text(head, R.id.suipaidizhi));
		assertEquals(View.VISIBLE, a.findViewById(R.id.suipaidizhill).getVisibility());
		// Post 1 lays its pictures out in three columns, while a one-picture post uses one.
		assertEquals(3, ((GridView) a.findViewById(R.id.imggv)).getNumColumns());
		View first = row(a, 0);
		assertEquals("白雪", text(first, R.id.name));
		LinearLayout reply = (LinearLayout) ((LinearLayout) first.findViewById(R.id.erjill)).getChildAt(0);
		// A reply row holds two TextViews, the name with its colon and the reply text, joined here
		// into one string.
		assertEquals("阿明:下次一起去。", ((TextView) reply.getChildAt(0)).getText() + "" + ((TextView) reply.getChildAt(1)).getText());
		// Tapping the commenter's head opens user 3, and tapping the post's head opens its author,
		// user 2.
		first.findViewById(R.id.pinglunhead).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));
		a.findViewById(R.id.suipaihead).performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));

		TextView likes = a.findViewById(R.id.xihuannum);
		assertEquals("2", likes.getText().toString());
		// The first tap raises the count from 2 to 3; the second is refused with a toast, and the
		// server's praises list gains user 1 only once.
		a.findViewById(R.id.xihuanimg).performClick();
		waitFor(() -> likes.getText().toString().equals("3"));
		a.findViewById(R.id.xihuanimg).performClick();
		toast("您已经赞过了");
		assertEquals("[3,5,1]", BackendServer.data().getJSONArray("dynamics").getJSONObject(0).getString("praises"));
	}

	@Test
	public void timeTextsAndAPostWithOnePictureNoContentNoAddress() throws Exception {
		// Dates are built from the current time so the labels hold on any run: the post is from
		// yesterday at 12:05, and the comments are five seconds old, from today's midnight, and
		// from seven days back.
		long now = System.currentTimeMillis(), day = 86400000L;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), d = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject post = BackendServer.data().getJSONArray("dynamics").getJSONObject(1);
		post.put("createDate", d.format(new Date(now - day)) + " 12:05:00");
		String[] dates = {f.format(new Date(now - 5000)), d.format(new Date(now)) + " 00:00:00", f.format(new Date(now - 7 * day))};
		for (int i = 0; i < dates.length; i++) {
			// The three comments are appended to post 2 with ids 300 to 302, all by user 3.
			post.getJSONArray("comments").put(new JSONObject().put("id", 300 + i).put("f_userID", 3).put("content", "c" + i)
					.put("createDate", dates[i]).put("replychildren", new JSONArray()));
		}
		SuiPaiDetailActivity a = open(2);
		assertEquals("昨天 12:05", ((TextView) a.findViewById(R.id.suipaitime)).getText().toString());
		Date weekAgo = new Date(now - 7 * day);
		// Older dates show month and day without padding; getMonth counts from zero, hence the +1,
		// and today's hour is not padded either.
		String[] shown = {"刚刚", "今天 0:00", (weekAgo.getMonth() + 1) + "月" + weekAgo.getDate() + "日"};
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], text(row(a, i), R.id.time));
		}
		// Post 2 has one picture and no text or address, so the content and address rows are
		// hidden.
		assertEquals(1, ((GridView) a.findViewById(R.id.imggv)).getNumColumns());
		assertEquals(View.GONE, a.findViewById(R.id.suipaicontent).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.suipaidizhill).getVisibility());
	}

	@Test
	public void commentReportAndShareWhenLoggedIn() throws Exception {
		saveLogin("13800000001", "123456");
		SuiPaiDetailActivity a = open(1);
		View send = a.findViewById(R.id.fasongpinglun), page = a.findViewById(android.R.id.content);
		// An empty send is refused before any request; a real send raises the comment count to 3
		// and adds the new comment as the third row.
		send.performClick();
		assertEquals("您还没输入内容", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.huifuet)).setText("好吃");
		send.performClick();
		waitFor(() -> "3".equals(text(page, R.id.dianpingnum)));
		assertEquals("成功发布", ShadowToast.getTextOfLatestToast());
		assertEquals("周游好吃", text(row(a, 2), R.id.name) + text(row(a, 2), R.id.content));

		a.findViewById(R.id.baocuoll).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// The report dialog lists three types; item index 1 is stored as errorType_id 2, so the
		// stored ids count from one.
		assertArrayEquals(new String[] {"内容不实", "广告", "色情低俗"}, shadowOf(types).getItems());
		shadowOf(types).clickOnItem(1);
		toast("感谢提交");
		assertEquals(2, BackendServer.data().getJSONArray("errorReports").getJSONObject(0).getInt("errorType_id"));
		// The first confirmed share succeeds and the second is told it was already shared, one
		// toast each.
		for (String answer : new String[] {"分享成功", "你已经分享过了哟~"}) {
			a.findViewById(R.id.fenxiangll).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			toast(answer);
		}
	}

	@Test
	public void aRefusedCommentOrOneOnAPostThatDidNotLoadKeepsItsText() {
		// Post 1 loads and post 999 does not; once the server session has ended, post 1 shows a
		// failure toast and 999 shows none, but the typed text stays in both cases.
		for (int id : new int[] {1, 999}) {
			saveLogin("13800000001", "123456");
			// Clearing toasts lets the null check on the second pass show that the 999 case showed
			// no toast at all.
			ShadowToast.reset();
			SuiPaiDetailActivity a = open(id);
			call("LB.User.Logout"); // the server now refuses the comment
			TextView input = a.findViewById(R.id.huifuet);
			input.setText("好吃");
			a.findViewById(R.id.fasongpinglun).performClick();
			settle();
			assertEquals(id == 1 ? "发布失败1" : null, ShadowToast.getTextOfLatestToast());
			assertEquals("好吃", input.getText().toString());
		}
	}

	@Test
	public void loggedOutCommentShareAndReportAreRefused() {
		// Without saveLogin, comment and share show toasts, report opens no dialog, and a like
		// leaves the count at 2.
		SuiPaiDetailActivity a = open(1);
		((TextView) a.findViewById(R.id.huifuet)).setText("好吃");
		a.findViewById(R.id.fasongpinglun).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.fenxiangll).performClick();
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.baocuoll).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.findViewById(R.id.xihuanimg).performClick();
		settle();
		assertEquals("2", ((TextView) a.findViewById(R.id.xihuannum)).getText().toString());
	}
}
