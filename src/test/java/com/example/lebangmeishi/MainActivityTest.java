/*
 * Checks MainActivity's tab wiring. First, each of the five tab tags must hold an intent for its
 * content activity, read from the TabSpec. Then four bottom radio buttons are clicked from last to
 * first. After each click, that tab must be current, the clicked button alone must have the
 * huangse text colour and its huang top drawable, and every other button must have baise and its
 * hei drawable.
 */
package com.example.lebangmeishi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TabHost;

import com.norronex.ServerTestBase;
import com.norronex.View.FaBuActivity;
import com.norronex.View.FaXianActivity;
import com.norronex.View.HuoDongActivity;
import com.norronex.View.MyInfoActivity;
import com.norronex.View.QuanZiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void bottomButtonsSwitchTabsAndRecolour() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = activity.getTabHost();
		String[] all = {"tab_tag_shouye", "tab_tag_hui", "tab_tag_ji", "tab_tag_bang", "tab_tag_menu"};
		Class<?>[] screens = {QuanZiActivity.class, HuoDongActivity.class, FaBuActivity.class, FaXianActivity.class,
				MyInfoActivity.class};
		// all and screens are parallel: index i of the tag list must name the activity at index i.
		for (int i = 0; i < all.length; i++) {
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabHost).getSpecByTag(all[i])).getContentAsIntent()
					.getComponent().getClassName());
		}
		// ids, tags, huang and hei are parallel by index; radio_button2 is absent because it opens
		// the publish menu rather than switching tabs.
		int[] ids = {R.id.radio_button5, R.id.radio_button0, R.id.radio_button1, R.id.radio_button3};
		String[] tags = {"tab_tag_shouye", "tab_tag_hui", "tab_tag_bang", "tab_tag_menu"};
		int[] huang = {R.drawable.onehuang, R.drawable.twohuang, R.drawable.threehuang, R.drawable.fourhuang};
		int[] hei = {R.drawable.onehei, R.drawable.twohei, R.drawable.threehei, R.drawable.fourhei};
		int yellow = activity.getResources().getColor(R.color.huangse);
		int white = activity.getResources().getColor(R.color.baise);
		// Going from the last button down means that each click after the first moves the
		// selection away from the button clicked just before.
		for (int i = ids.length - 1; i >= 0; i--) {
			((RadioButton) activity.findViewById(ids[i])).performClick();
			assertEquals(tags[i], tabHost.getCurrentTabTag());
			for (int j = 0; j < ids.length; j++) {
				RadioButton button = activity.findViewById(ids[j]);
				// Every button is rechecked after every click, so a button that keeps its yellow
				// state after losing the selection fails here.
				assertEquals(i == j ? yellow : white, button.getCurrentTextColor());
				// Index 1 of getCompoundDrawables is the top drawable; the shadow reports which
				// drawable resource it was created from.
				assertEquals(i == j ? huang[j] : hei[j], shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
			}
		}
	}
}
