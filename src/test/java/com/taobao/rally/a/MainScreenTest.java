/*
 * Tests the main screen: the splash leading to the home list, the bottom tabs that swap the centre
 * view, the back-key dialog that offers appraising or exiting, and the app-wide list of open
 * activities in CommonInfo.activities. dialogButton is the shared step: it presses back, checks
 * that the say_to_user dialog is up, presses one of its buttons and runs the main queue.
 */
package com.taobao.rally.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import c.j.c.CommonInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

	@Test
	public void splashOpensMainWithBundledWallpapersTwoARow() throws Exception {
		MainActivity main = launch();
		ListView list = (ListView) centre(main).findViewById(R.id.img_list);
		// six bundled wallpapers, two a row
		assertEquals(3, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.ll_right).performClick();
		Intent intent = nextIntent();
		assertEquals(ImageOptionsActivity.class.getName(), intent.getComponent().getClassName());
		// Left and right cells are positions 0 and 1 of a row, so the right cell of row 0 starts
		// ImageOptionsActivity with position 1.
		assertEquals(1, intent.getIntExtra("position", -1));
	}

	@Test
	public void tabsSwapTheCentreAndMoreAsksForTheStoreSearch() throws Exception {
		MainActivity main = launch();
		click(main, R.id.over_view_bottom_category);
		assertEquals(main.getString(R.string.category),
				((TextView) centre(main).findViewById(R.id.title_center)).getText().toString());
		click(main, R.id.over_view_bottom_center);
		assertEquals(main.getString(R.string.personal_center),
				((TextView) centre(main).findViewById(R.id.title_center)).getText().toString());
		click(main, R.id.over_view_bottom_home);
		assertTrue(centre(main).findViewById(R.id.img_list) != null);
		click(main, R.id.over_view_bottom_more);
		// The more tab starts a store search instead of changing the centre.
		assertEquals("market://search?q=pub:Sample+Studio", nextIntent().getDataString());
		// the centre keeps the home tab
		assertTrue(centre(main).findViewById(R.id.img_list) != null);
	}

	@Test
	public void backAsksToAppraiseOrExitAndExitFinishesEveryActivity() throws Exception {
		MainActivity main = launch();
		dialogButton(main, DialogInterface.BUTTON_NEGATIVE);
		// The negative button opens this package's store page and leaves main open.
		assertEquals("market://details?id=com.taobao.rally.a", nextIntent().getDataString());
		assertFalse(main.isFinishing());
		dialogButton(main, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// The positive button finishes main and empties the shared list of activities.
		assertTrue(CommonInfo.activities.isEmpty());
	}

	@Test
	public void aRecreatedMainScreenLeavesOnlyTheLiveOneToFinish() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// recreate destroys the first instance and builds a new one; get() then returns the new
		// one, so the assertion needs the destroyed instance gone from the list.
		main.recreate();
		assertEquals(Arrays.asList(main.get()), CommonInfo.activities);
	}

	static void dialogButton(MainActivity main, int button) {
		// Calls onKeyDown directly, with no key dispatch through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.say_to_user), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs the work the button's handler posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backFromACategorySubListReturnsToTheCategoryList() throws Exception {
		MainActivity main = launch();
		click(main, R.id.over_view_bottom_category);
		clickRow((ListView) centre(main).findViewById(R.id.category_list), 0);
		assertTrue(centre(main).findViewById(R.id.img_category_list) != null);
		// On a category sub-list, back returns one level up instead of raising the exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(centre(main).findViewById(R.id.category_list) != null);
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}
}
