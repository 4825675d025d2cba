/*
 * Drives CanTingInfoActivity, the restaurant page, against BackendServer's data. open builds the
 * page for a restaurant_id and waits until the jiazaiye view is gone, which signals that the reply
 * has been applied. The first test checks the filled texts for restaurant 1. It then checks what
 * each row starts: a call after a confirm dialog, LocationDemo centred on the restaurant, a
 * prefilled WolaiwanshanActivity form, and the picture and recommendation screens. The second test
 * rewrites restaurant 2's labels and authors for 0, 3 and 8 entries and checks which slots show.
 * The third stops the server and checks the error toast and the rows that still open.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class CanTingInfoActivityTest extends ServerTestBase {

	private static CanTingInfoActivity open(int id) {
		CanTingInfoActivity a = Robolectric.buildActivity(CanTingInfoActivity.class,
				new Intent().putExtra("restaurant_id", id)).setup().get();
		// Polling on the loading view rather than settle makes the test wait exactly until the
		// reply is on screen, up to waitFor's ten-second limit.
		waitFor(() -> a.findViewById(R.id.jiazaiye).getVisibility() == View.GONE);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void restaurantPageShowsItsDataAndOpensItsScreens() {
		CanTingInfoActivity a = open(1);
		// shown and ids are parallel; the name appears twice because both the title bar and the
		// ctname view carry it.
		String[] shown = {"老北京炸酱面馆", "老北京炸酱面馆", "￥45/人", "营业时间： 10:00-22:00", "朝阳区建国路88号", "010-85551234",
				"12", "7", "菜系：京菜", "面食", "有包间", "7"};
		int[] ids = {R.id.title, R.id.ctname, R.id.ctprice, R.id.cttime, R.id.ctlocate, R.id.tel, R.id.picnum,
				R.id.renzhengnum, R.id.ctcaixi, R.id.biaoqian1, R.id.biaoqian6, R.id.gongxiannum};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(a, ids[i]));
		}

		a.findViewById(R.id.telrl).performClick();
		// The dial row opens a confirm dialog first; the call intent is started only from its
		// positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打010-85551234？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the looper so anything the positive button posts has run before the started intent
		// is read.
		settle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-85551234", call.getDataString());

		a.findViewById(R.id.maprl).performClick();
		// LocationDemo is built from the very intent the map row started, so the map centre can
		// only come from what that intent carries.
		MapView map = Robolectric.buildActivity(LocationDemo.class, shadowOf(a).getNextStartedActivity()).setup().get()
				.findViewById(R.id.bmapView);
		// A 1e-9 tolerance means the coordinates must pass through unchanged, not just come close.
		assertEquals(39.9087, map.getMap().getCenter().latitude, 1e-9);
		assertEquals(116.4599, map.getMap().getCenter().longitude, 1e-9);

		a.findViewById(R.id.wolaiwanshan).performClick();
		WolaiwanshanActivity form = Robolectric.buildActivity(WolaiwanshanActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// fields and filled are parallel; the form gets its values from the page's loaded data,
		// for example 45 for the price where the page shows ￥45/人.
		int[] fields = {R.id.ctname, R.id.shengtv, R.id.shangqutv, R.id.caixitv, R.id.time, R.id.tel, R.id.price};
		String[] filled = {"老北京炸酱面馆", "朝阳区建国路88号", "国贸", "京菜", "10:00-22:00", "010-85551234", "45"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(filled[i], ((EditText) form.findViewById(fields[i])).getText().toString());
		}

		// rows and screens are parallel; each started screen must carry restaurant_id 1 as an int
		// extra, and the default of 0 would show that the extra is missing.
		int[] rows = {R.id.ctimg, R.id.tuijianrenzhengrl};
		Class<?>[] screens = {CanTingHuanjingtuActivity.class, TuiJianRenZhengActivity.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("restaurant_id", 0));
		}
	}

	@Test
	public void labelsAndAuthorsFollowTheirCounts() throws Exception {
		// Index 1 is the restaurant opened as id 2 below. Changes to this object show up in later
		// server replies within this test, because startServer resets the data before each test.
		JSONObject r = BackendServer.data().getJSONArray("restaurants").getJSONObject(1);
		int[] counts = {0, 3, 8};
		for (int n : counts) {
			// r keeps its fields between passes: 3 authors and labels are written over the empty
			// arrays, and 8 over the 3.
			JSONArray labels = new JSONArray(), authors = new JSONArray();
			for (int i = 0; i < n; i++) {
				labels.put(new JSONObject().put("labelName", "L" + i));
				authors.put(new JSONObject().put("headimg", "/h" + i + ".jpg"));
			}
			r.put("authors", authors);
			// label is written only when n > 0, so the first pass sees restaurant 2's own label
			// field as the server holds it.
			if (n > 0) {
				r.put("label", labels);
			}
			CanTingInfoActivity a = open(2);
			assertEquals("营业时间：暂无数据", text(a, R.id.cttime));
			assertEquals("菜系：暂无数据", text(a, R.id.ctcaixi));
			if (n == 0) { // the form still gets what follows the missing cuisine
				a.findViewById(R.id.wolaiwanshan).performClick();
				// The tel extra reaching the form shows that a missing cuisine does not stop the
				// fields read after it.
				assertEquals(r.getString("tel"), shadowOf(a).getNextStartedActivity().getStringExtra("tel"));
			}
			assertEquals(n == 0 ? View.GONE : View.VISIBLE, a.findViewById(R.id.biaoqianll).getVisibility());
			// biaoqian3 is the third slot and holds L2, and biaoqian8 the eighth and holds L7:
			// with 3 labels the eighth stays empty, and with 8 both are filled.
			assertEquals(n > 0 ? "L2" : "", text(a, R.id.biaoqian3));
			assertEquals(n > 3 ? "L7" : "", text(a, R.id.biaoqian8));
			assertEquals(n == 0, a.findViewById(R.id.wubiaoqianlayout).isShown());
			assertEquals(String.valueOf(n), text(a, R.id.gongxiannum));
			// The count text always matches n, but the count and gongxian4 are visible only with 8
			// authors; with 3, both stay GONE.
			assertEquals(n == 8 ? View.VISIBLE : View.GONE, a.findViewById(R.id.gongxiannum).getVisibility());
			assertEquals(n == 8 ? View.VISIBLE : View.GONE, a.findViewById(R.id.gongxian4).getVisibility());
		}
	}

	@Test
	public void serverDownShowsNetworkErrorAndTheEditAndMapRowsStillOpen() {
		// The server is stopped before the page is built, so the page's first request already
		// fails.
		BackendServer.stop();
		CanTingInfoActivity a = Robolectric.buildActivity(CanTingInfoActivity.class,
				new Intent().putExtra("restaurant_id", 1)).setup().get();
		// The page's loading view is of no use here, so the test waits for any toast and then
		// checks its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.wolaiwanshan).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(1, form.getIntExtra("restaurant_id", 0));
		// With no reply, the form intent still carries the id it was opened with but no restaurant
		// name.
		assertNull(form.getStringExtra("ctname"));
		a.findViewById(R.id.maprl).performClick();
		assertEquals(LocationDemo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
