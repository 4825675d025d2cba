package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	/** Comment row i as the list shows it (after the header). */
	private static View row(SuiPaiDetailActivity a, int i) {
		ListView list = a.findViewById(R.id.suipaidetaillist);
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
		View head = a.findViewById(R.id.suipaihead).getRootView();
		assertEquals("阿明", text(head, R.id.suipainame));
		assertEquals("今天的炸酱面真香！", text(head, R.id.suipaicontent));
		assertEquals("朝阳区建国路88号", text(head, R.id.suipaidizhi));
		assertEquals(View.VISIBLE, a.findViewById(R.id.suipaidizhill).getVisibility());
		GridView pictures = a.findViewById(R.id.imggv);
		assertEquals(3, pictures.getNumColumns());
		assertEquals(3, pictures.getAdapter().getCount());
		assertEquals("2", text(head, R.id.dianpingnum));
		View first = row(a, 0);
		assertEquals("白雪", text(first, R.id.name));
		LinearLayout reply = (LinearLayout) ((LinearLayout) first.findViewById(R.id.erjill)).getChildAt(0);
		assertEquals("阿明:下次一起去。", ((TextView) reply.getChildAt(0)).getText() + "" + ((TextView) reply.getChildAt(1)).getText());
		assertEquals("Tom", text(row(a, 1), R.id.name));
		first.findViewById(R.id.pinglunhead).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));
		a.findViewById(R.id.suipaihead).performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("friendid"));

		TextView likes = a.findViewById(R.id.xihuannum);
		assertEquals("2", likes.getText().toString());
		a.findViewById(R.id.xihuanimg).performClick();
		waitFor(() -> likes.getText().toString().equals("3"));
		a.findViewById(R.id.xihuanimg).performClick();
		toast("您已经赞过了");
		assertEquals("[3,5,1]", BackendServer.data().getJSONArray("dynamics").getJSONObject(0).getString("praises"));
	}

	@Test
	public void timeTextsAndAPostWithOnePictureNoContentNoAddress() throws Exception {
		long now = System.currentTimeMillis(), day = 86400000L;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), d = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject post = BackendServer.data().getJSONArray("dynamics").getJSONObject(1);
		post.put("createDate", d.format(new Date(now - day)) + " 12:05:00");
		String[] dates = {f.format(new Date(now - 5000)), d.format(new Date(now)) + " 00:00:00", f.format(new Date(now - 7 * day))};
		for (int i = 0; i < dates.length; i++) {
			post.getJSONArray("comments").put(new JSONObject().put("id", 300 + i).put("f_userID", 3).put("content", "c" + i)
					.put("createDate", dates[i]).put("replychildren", new JSONArray()));
		}
		SuiPaiDetailActivity a = open(2);
		assertEquals("昨天 12:05", ((TextView) a.findViewById(R.id.suipaitime)).getText().toString());
		Date weekAgo = new Date(now - 7 * day);
		String[] shown = {"刚刚", "今天 0:00", (weekAgo.getMonth() + 1) + "月" + weekAgo.getDate() + "日"};
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], text(row(a, i), R.id.time));
		}
		assertEquals(1, ((GridView) a.findViewById(R.id.imggv)).getNumColumns());
		assertEquals(View.GONE, a.findViewById(R.id.suipaicontent).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.suipaidizhill).getVisibility());
	}
}
