/*
 * Checks the photo albums. MyPhotoActivity, for the logged-in user, and HisPhotoActivity, for a
 * friend id, both fill a seven-picture grid, and tapping an item starts ViewPagerExampleActivity
 * with the full URL list and the tapped position. The pager test then drags its Gallery left and
 * steps the clock by hand until the selection moves one picture on.
 */
package com.norronex.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

public class PhotoActivityTest extends ServerTestBase {

	/** User 1's pictures, types 1 to 5, as URLs on that host. */
	private static String[] album(String host) {
		// assertArrayEquals compares element by element, so both activities must list the pictures
		// in this order, with only the host differing between albums.
		String[] paths = {"rest/p1", "rest/p2", "dishes/p3", "dynamic/d4", "restcomm/p4", "dishescomm/p5", "dishescomm/p6"};
		for (int i = 0; i < paths.length; i++) {
			paths[i] = "http://" + host + ":81/upload/" + paths[i] + ".jpg";
		}
		return paths;
	}

	private static Intent tapFifth(Activity activity) {
		GridView grid = activity.findViewById(R.id.imggv);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(7, grid.getAdapter().getCount());
		// performItemClick with the adapter's own view for position 5 acts as the tap, and the
		// intent must carry that same position.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewPagerExampleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("position", -1));
		return intent;
	}

	@Test
	public void myPhotosOpenThePagerOnTheTappedPictureAndASwipeMovesOn() {
		saveLogin("13800000001", "123456");
		Intent intent = tapFifth(Robolectric.buildActivity(MyPhotoActivity.class).setup().get());
		assertArrayEquals(album("www.meal-service.example"), intent.getStringArrayExtra("picurl"));

		Gallery gallery = Robolectric.buildActivity(ViewPagerExampleActivity.class, intent).setup().get()
				.findViewById(R.id.viewpager);
		assertEquals(5, gallery.getSelectedItemPosition());
		// A press at x 300, five moves of 40 pixels each and a release at x 100 after 300 ms make
		// a leftward swipe starting on picture 5.
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 5; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 40, 200, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 200, 0));
		// the gallery animates frame by frame, reposting itself: step the clock (idling would never end)
		for (int i = 0; i < 150; i++) {
			// 150 frames of 16 ms give 2.4 s of clock time for the fling to finish, and runOneTask
			// handles one queued message per frame.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(6, gallery.getSelectedItemPosition());
	}

	@Test
	public void hisPhotosReadTheFriendPathKeysOfEveryType() {
		// Only friend_userID 1 is passed, and the seven URLs come back on another host, so the
		// friend's album is read by that id.
		HisPhotoActivity activity = Robolectric.buildActivity(HisPhotoActivity.class,
				new Intent().putExtra("friend_userID", "1")).setup().get();
		assertEquals("他的相册", ((TextView) activity.findViewById(R.id.titletv)).getText().toString());
		assertArrayEquals(album("api.food-app.example"), tapFifth(activity).getStringArrayExtra("picurl"));
	}
}
