/*
 * Robolectric tests that drive the wallpaper screens through their views: the bundled viewer
 * opened from the home tab, its paging buttons and drag gestures, collecting into
 * CommonInfo.PAPER_DIR, setting the system wallpaper and sharing through a chooser, plus the
 * saved-wallpaper list with select-all and delete, and refusals when external storage is removed.
 * Helpers chain together: bundled opens a viewer, setWallpaper and share check a viewer's outcome,
 * and saveInPaperDir seeds files before the list is opened. touch and drag synthesize gestures
 * whose event times come from the shared static clock time.
 */
package com.taobao.rally.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.j.a.AssetPagerAdapter;
import c.j.a.GalleryViewPager;
import c.j.c.CommonInfo;
import c.j.t.FileTouchImageView;
import c.j.t.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WallpaperTest extends AppTest {

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static BooleanSupplier toastIs(Activity activity, int id) {
		// Re-evaluated on each poll by await, so it turns true once the latest toast matches the
		// resource string.
		return () -> activity.getString(id).equals(toast());
	}

	/** Opens the bundled wallpaper at position from the home tab. */
	static ImageOptionsActivity bundled(int position) throws Exception {
		MainActivity main = launch();
		// Each list row holds two wallpapers, so position 3 traces to row 1 and, being odd, to its
		// right cell.
		View row = row((ListView) centre(main).findViewById(R.id.img_list), position / 2);
		row.findViewById(position % 2 == 0 ? R.id.ll_left : R.id.ll_right).performClick();
		return next();
	}

	static Bitmap wallpaper() {
		// The shadow manager keeps the bitmap set for the system screen, so a non-null result
		// shows a set call reached it.
		return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	/** Sets the wallpaper from the viewer's button and waits for it to be set. */
	static void setWallpaper(Activity viewer) throws Exception {
		click(viewer, R.id.paper_setting);
		await(toastIs(viewer, R.string.set_paper_ok));
		assertNotNull(wallpaper());
	}

	/** Shares from the viewer and waits for the chooser around a PNG of the shown page. */
	static void share(Activity viewer, String name) throws Exception {
		click(viewer, R.id.btn_share);
		// A lambda can only capture effectively final locals, so the polled intent is kept in a
		// one-element array.
		Intent[] chooser = new Intent[1];
		await(() -> (chooser[0] = nextIntent()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		// The wrapped send intent must stream a file in the external cache dir named after the
		// shown page, and the next line checks that file was written.
		assertEquals(Uri.fromFile(new File(viewer.getExternalCacheDir(), name)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(viewer.getExternalCacheDir(), name).length() > 0);
	}

	static void saveInPaperDir(String... names) throws Exception {
		new File(CommonInfo.PAPER_DIR).mkdirs();
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(CommonInfo.PAPER_DIR, name))) {
				// Content is irrelevant; a blank 40x60 PNG only has to exist and decode as an
				// image.
				Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void bundledViewerPagesCollectsSetsAndShares() throws Exception {
		ImageOptionsActivity viewer = bundled(1);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager);
		// bundled(1) opens on the second wallpaper, so one previous click reaches 0 and a second
		// toasts first_paper.
		assertEquals(1, pager.getCurrentItem());
		click(viewer, R.id.pur_image);
		assertEquals(0, pager.getCurrentItem());
		click(viewer, R.id.pur_image);
		assertEquals(viewer.getString(R.string.first_paper), toast());
		for (int i = 0; i < 6; i++) {
			click(viewer, R.id.next_image);
		}
		// Six next clicks from 0 stop at 5 and the last toasts last_paper, so the viewer now shows
		// the sixth page, which collecting saves as paper6.png.
		assertEquals(5, pager.getCurrentItem());
		assertEquals(viewer.getString(R.string.last_paper), toast());

		CheckBox collect = (CheckBox) viewer.findViewById(R.id.btn_collection);
		collect.performClick();
		assertTrue(new File(CommonInfo.PAPER_DIR, "paper6.png").length() > 0);
		assertFalse(collect.isClickable());

		setWallpaper(viewer);
		share(viewer, "paper6.png");

		// Instantiates a page straight from the adapter to check that a bundled asset decodes into
		// paperBitmap.
		FileTouchImageView page = (FileTouchImageView) new AssetPagerAdapter(viewer, Arrays.asList("paper1.png")).instantiateItem(new FrameLayout(viewer), 0);
		assertNotNull(page.getTouchView().paperBitmap);
	}

	@Test
	public void collectWithoutStorageSaysNoSdcard() throws Exception {
		ImageOptionsActivity viewer = bundled(0);
		// Storage is removed only after the viewer is open, so collecting must toast no_sdcard and
		// write nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		viewer.findViewById(R.id.btn_collection).performClick();
		assertEquals(viewer.getString(R.string.no_sdcard), toast());
		assertFalse(new File(CommonInfo.PAPER_DIR, "paper1.png").exists());
	}

	/**
	 * Event clock shared by all synthesized events; each touch call advances it by 10 so event
	 * times keep increasing.
	 */
	static long time;

	static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, one per pointer, and pointer ids run 0 to count-1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 10;
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A one-finger horizontal drag across the pager, by dx. */
	static void drag(View pager, float dx) {
		// A drag of -150 moves through 122.5, 85, 47.5 and 10 before lifting at 10.
		float x = 160, y = 150;
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		for (int step = 1; step <= 4; step++) {
			pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx * step / 4, y));
		}
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + dx, y));
		// lets a page turn settle: the host draws no frames, so the pager's scroll is computed here
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
	}

	@Test
	public void zoomedPagePansAndTurnsOnlyPastItsEdge() throws Exception {
		ImageOptionsActivity viewer = bundled(2);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager);
		// Unzoomed, a 150-pixel leftward drag turns from page 2 to 3, and the opposite drag
		// returns.
		drag(pager, -150);
		assertEquals("not zoomed: the pager turns", 3, pager.getCurrentItem());
		drag(pager, 150);
		assertEquals(2, pager.getCurrentItem());

		TouchImageView page = pager.mCurrentView;
		float cx = page.getWidth() / 2f, cy = page.getHeight() / 2f;
		page.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy - 30));
		// The second finger's index 1 is shifted into the action, as the framework encodes
		// pointer-down events.
		page.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy - 30, cx, cy + 30));
		// The fingers spread from 60 to 240 pixels apart, which zooms the page in.
		page.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy - 120, cx, cy + 120));
		page.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy - 120, cx, cy + 120));
		page.onTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy - 120));
		// Once zoomed, the page stops the pager from scrolling and sits at neither edge.
		assertFalse(page.pagerCanScroll());
		assertFalse(page.onLeftSide || page.onRightSide);

		drag(pager, -30);
		assertEquals("zoomed in the middle: a drag pans", 2, pager.getCurrentItem());
		assertFalse(page.onLeftSide || page.onRightSide);
		// A long drag pans to the right edge without turning, setting onRightSide.
		drag(pager, -600);
		assertTrue(page.onRightSide);
		assertEquals(2, pager.getCurrentItem());
		drag(pager, 30);
		assertEquals("at the right edge a rightward drag pans", 2, pager.getCurrentItem());
		drag(pager, -600);
		// After returning to the edge, a further leftward drag passes the edge and turns the page.
		drag(pager, -150);
		assertEquals("at the right edge a leftward drag turns", 3, pager.getCurrentItem());
	}

	@Test
	public void personalCentreRefusesWithoutStorage() throws Exception {
		MainActivity main = launch();
		// Storage is removed after switching to the personal centre tab, so each category row must
		// refuse with a fresh no_sdcard toast.
		click(main, R.id.over_view_bottom_center);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (int position = 0; position < 2; position++) {
			ShadowToast.reset();
			clickRow((ListView) centre(main).findViewById(R.id.category_list), position);
			assertEquals(main.getString(R.string.no_sdcard), toast());
		}
		// Neither row may start another screen.
		assertNull(nextIntent());
	}

	@Test
	public void savedWallpapersSelectAndDelete() throws Exception {
		saveInPaperDir("a.png", "b.png", "c.png");
		PaperActivity papers = personalCentre(0);
		ListView list = (ListView) papers.findViewById(R.id.img_list);
		// Three files at two per row make two rows, the second row's right cell left invisible.
		assertEquals(2, list.getCount());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.rl_right).getVisibility());

		TextView selectAll = (TextView) papers.findViewById(R.id.btn_back);
		// btn_back works as a select-all toggle whose label reads cancel while everything is
		// selected.
		click(papers, R.id.btn_back);
		assertEquals(papers.getString(R.string.cancel), selectAll.getText().toString());
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.left_check)).isChecked());
		click(papers, R.id.btn_back);
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.left_check)).isChecked());

		// Row 0 holds a and b, so checking its right cell deletes only b and leaves a and c in one
		// row.
		row(list, 0).findViewById(R.id.right_check).performClick();
		click(papers, R.id.btn_delete);
		assertFalse(new File(CommonInfo.PAPER_DIR, "b.png").exists());
		assertTrue(new File(CommonInfo.PAPER_DIR, "a.png").exists() && new File(CommonInfo.PAPER_DIR, "c.png").exists());
		assertEquals(1, list.getCount());

		// checked, then select all, then unchecked: it stays
		row(list, 0).findViewById(R.id.left_check).performClick();
		click(papers, R.id.btn_back);
		// Row 0's left cell is a; unchecking it after select-all spares a, while c is deleted.
		row(list, 0).findViewById(R.id.left_check).performClick();
		click(papers, R.id.btn_delete);
		assertTrue(new File(CommonInfo.PAPER_DIR, "a.png").exists());
		assertFalse(new File(CommonInfo.PAPER_DIR, "c.png").exists());

		click(papers, R.id.btn_back);
		click(papers, R.id.btn_delete);
		// With every file deleted, the empty text shows no_paper and the delete button is gone.
		assertEquals(papers.getString(R.string.no_paper),
				((TextView) papers.findViewById(R.id.no_col_text)).getText().toString());
		assertEquals(View.GONE, papers.findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void savedWallpaperPreviewPagesSetsAndShares() throws Exception {
		saveInPaperDir("a.png", "b.png");
		PaperActivity papers = personalCentre(0);
		// Row 0's right cell is b, so the preview opens at index 1 of two pages.
		row((ListView) papers.findViewById(R.id.img_list), 0).findViewById(R.id.rl_right).performClick();
		PaperPreviewActivity preview = next();
		GalleryViewPager pager = (GalleryViewPager) preview.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		click(preview, R.id.next_image);
		assertEquals(preview.getString(R.string.last_paper), toast());
		click(preview, R.id.pur_image);
		assertEquals(0, pager.getCurrentItem());
		click(preview, R.id.pur_image);
		assertEquals(preview.getString(R.string.first_paper), toast());
		setWallpaper(preview);
		share(preview, "a.png");

		// Counts the process's open file descriptors on Linux; forty page builds must add fewer
		// than twenty.
		int files = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++) {
			pager.getAdapter().instantiateItem(new FrameLayout(preview), 1);
		}
		assertTrue("pages close their files", new File("/proc/self/fd").list().length < files + 20);

		// the share file cannot be written
		new File(preview.getExternalCacheDir(), "b.png").mkdirs();
		// Moves to b, whose share path is now a directory, so sharing must toast loading_error and
		// start no chooser.
		click(preview, R.id.next_image);
		click(preview, R.id.btn_share);
		assertEquals(preview.getString(R.string.loading_error), toast());
		assertNull(nextIntent());
	}
}
