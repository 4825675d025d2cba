/*
 * Covers OptionActivity's settings: the switch and three binding icons change their drawables, the
 * back row finishes the screen, and the cache row shows the external cache size in whole megabytes
 * and clears it after a confirm dialog.
 */
package com.norronex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.ServerTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OptionActivityTest extends ServerTestBase {

	/**
	 * Gives the resource id that an ImageView's drawable was created from, which tells the on and
	 * off icons apart.
	 */
	private static int image(OptionActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchAndBindingIconsToggleAndBackCloses() {
		OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
		String[] toasts = {"已关闭", "已打开"};
		int[] images = {R.drawable.guan, R.drawable.kai};
		// The first click shows guan with the first toast and the second shows kai, so the switch
		// starts in the kai state.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.kaiguan).performClick();
			assertEquals(images[i], image(activity, R.id.kaiguan));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Each binding icon shows bangkai after one click and bangguan after the next.
		for (int id : new int[] {R.id.bangqqimg, R.id.bangweixinimg, R.id.bangweiboimg}) {
			activity.findViewById(id).performClick();
			assertEquals(R.drawable.bangkai, image(activity, id));
			activity.findViewById(id).performClick();
			assertEquals(R.drawable.bangguan, image(activity, id));
		}
		activity.findViewById(R.id.backll).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cacheSizeInWholeMegabytesBeforeAndAfterClearing() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		new File(cache, "img/sub").mkdirs();
		// 3,145,728 bytes at the top plus 1,548,576 two folders down make 4,694,304 bytes, about
		// 4.48 MiB, shown as 4M; both files count, so subfolders are included.
		Files.write(new File(cache, "a").toPath(), new byte[3 * 1024 * 1024]);
		Files.write(new File(cache, "img/sub/b").toPath(), new byte[1024 * 1024 + 500000]);
		OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
		TextView size = activity.findViewById(R.id.liuliangtongji);
		assertEquals("4M", size.getText().toString());
		// Cancel comes first and must leave both entries; confirm then empties the cache but keeps
		// the directory, and the label drops to 0M.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			assertEquals(2, cache.listFiles().length);
			activity.findViewById(R.id.qingkonghuancunrl).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定清空？", shadowOf(dialog).getTitle().toString());
			dialog.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(cache.isDirectory());
		}
		assertEquals(0, cache.listFiles().length);
		assertEquals("0M", size.getText().toString());
	}
}
