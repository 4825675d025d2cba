/*
 * Tests XieLiuYanActivity, where a logged-in user writes a message for restaurant 1. A counter
 * shows how many of 140 characters remain and turns hongse when the limit is passed. A send posts
 * the message and finishes the screen with RESULT_OK, and a dead server gives a failure toast
 * while the screen stays open.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class XieLiuYanActivityTest extends ServerTestBase {

	private static XieLiuYanActivity open() {
		return Robolectric.buildActivity(XieLiuYanActivity.class, new Intent().putExtra("restaurant_id", 1)).setup().get();
	}

	/**
	 * Sets the message text, then checks the remaining-count text and its colour, which follow the
	 * text as it changes.
	 */
	private static void type(Activity a, String text, String counter, int colour) {
		((TextView) a.findViewById(R.id.liuyanet)).setText(text);
		TextView zinum = a.findViewById(R.id.zinum);
		assertEquals(counter, zinum.getText().toString());
		assertEquals(a.getResources().getColor(colour), zinum.getCurrentTextColor());
	}

	@Test
	public void messageReachesTheRestaurantAndTheScreenClosesWithOk() throws Exception {
		saveLogin("13800000001", "123456");
		XieLiuYanActivity a = open();
		// Four characters leave 136 of 140, in the normal huise2 colour.
		type(a, "味道不错", "136", R.color.huise2);
		a.findViewById(R.id.liuyan).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("dianpingchenggong", shadowOf(a).getResultIntent().getStringExtra("success"));
		assertEquals("味道不错", BackendServer.data().getJSONArray("messages").getJSONObject(0).getString("content"));
	}

	@Test
	public void over140IsRefusedAndExactly140IsSent() throws Exception {
		saveLogin("13800000001", "123456");
		XieLiuYanActivity a = open();
		// 141 characters give -1 in hongse; the send is refused with a toast, and after settle no
		// message has reached the server.
		type(a, "好".repeat(141), "-1", R.color.hongse);
		a.findViewById(R.id.liuyan).performClick();
		assertEquals("您的字数已经超出限制", ShadowToast.getTextOfLatestToast());
		settle();
		JSONArray messages = BackendServer.data().getJSONArray("messages");
		assertEquals(0, messages.length());
		// Exactly 140 characters shows 0 in the normal colour and is sent whole, so the limit is
		// inclusive.
		type(a, "好".repeat(140), "0", R.color.huise2);
		a.findViewById(R.id.liuyan).performClick();
		waitFor(a::isFinishing);
		assertEquals(140, messages.getJSONObject(0).getString("content").length());
	}

	@Test
	public void serverDownShowsFailure() {
		BackendServer.stop();
		XieLiuYanActivity a = open();
		// One character leaves 139, so the send passes the length check and fails only at the
		// network call.
		type(a, "好", "139", R.color.huise2);
		a.findViewById(R.id.liuyan).performClick();
		waitFor(() -> "留言失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
