/*
 * Opens WenzhangDetailActivity for digest_id 1 and waits for the jiazaiye loading cover to hide.
 * It then checks that the author, lead and title views hold the article's data and that the
 * WebView has loaded the article's page on port 81, named after the id.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WenzhangDetailActivityTest extends ServerTestBase {

	@Test
	public void articleFillsItsViewsAndLoadsItsPage() {
		WenzhangDetailActivity a = Robolectric.buildActivity(WenzhangDetailActivity.class,
				new Intent().putExtra("digest_id", 1)).setup().get();
		waitFor(() -> a.findViewById(R.id.jiazaiye).getVisibility() == View.GONE);
		// ids and shown are parallel arrays, matched by index in the loop.
		int[] ids = {R.id.name, R.id.yinyan, R.id.title};
		String[] shown = {"白雪", "一碗面里的老北京。", "寻味炸酱面"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) a.findViewById(ids[i])).getText().toString());
		}
		assertEquals("http://www.meal-api.example:81/digest/1.html",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
