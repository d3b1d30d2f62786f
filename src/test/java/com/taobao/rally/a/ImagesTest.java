/*
 * Tests image loading in the wallpaper screens under Robolectric: the covers on the category rows,
 * the paged thumbnails, the full-screen viewer, and the fetcher's own handling of recycled views,
 * cache hits and failed downloads. The helpers tell a downloaded bitmap from a resource
 * placeholder by whether its shadow records a source resource id. deliverResult bridges the
 * fetcher's background work and the paused main looper. The screen tests reach the first wallpaper
 * category from launch and expect each view's tag to be HOST plus a server path.
 */
package com.taobao.rally.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import c.j.a.GalleryViewPager;
import c.j.b.u.ImageCache;
import c.j.b.u.ImageFetcher;
import c.j.c.CommonInfo;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImagesTest extends AppTest {

	/**
	 * Prefix of every image URL the assertions expect as a view tag; a path such as
	 * walltone/paper/2-City/city01.png is appended to it.
	 */
	static final String HOST = "http://www.media-host.example:8080/";

	/** True once the view shows a downloaded image (the placeholders come from resources). */
	static boolean downloaded(View view, int id) {
		// Every id passed here, tv_left and tv_right included, must name an ImageView, or the cast
		// throws.
		Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
		// A placeholder inflated from resources records a positive resource id, while a bitmap
		// decoded from downloaded bytes records none, so a result of zero or less marks a
		// download; a null or non-bitmap drawable gives false.
		return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() <= 0;
	}

	/**
	 * True only while the view shows img_default, the loading image that the fetcher is given.
	 */
	static boolean loading(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.img_default;
	}

	/** Waits for the downloads to end and a result to be posted, then delivers it. */
	static void deliverResult() throws InterruptedException {
		// Polls at most 500 times, 20 ms apart (about 10 seconds), while nothing is queued on the
		// main looper or running still reports the fetcher's work; it stops once a message waits
		// and that work has ended.
		for (int i = 0; i < 500 && (shadowOf(Looper.getMainLooper()).isIdle() || running(ImageFetcher.class.getName())); i++) {
			Thread.sleep(20);
		}
		// The queued message is what hands the result to the view; after a timeout the queue is
		// run anyway, and the assertions judge whatever the view then shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ImgTypeActivity nature() throws Exception {
		MainActivity main = launch();
		// Row 0 of the wallpaper categories is Nature, so the ImgTypeActivity returned lists the
		// nature wallpapers.
		clickRow(ServerTest.category(main, 0), 0);
		return next();
	}

	@Test
	public void categoryRowsShowTheirCovers() throws Exception {
		ListView papers = ServerTest.category(launch(), 0);
		await(() -> downloaded(row(papers, 0), R.id.iv_small) && downloaded(row(papers, 1), R.id.iv_small));
		assertEquals(HOST + "walltone/paper/2-City/city01.png", row(papers, 1).findViewById(R.id.iv_small).getTag());
	}

	@Test
	public void wallpaperPagesShowTheirThumbnails() throws Exception {
		ImgTypeActivity type = nature();
		ListView list = (ListView) type.findViewById(R.id.lv_img);
		await(() -> downloaded(row(list, 0), R.id.tv_left) && downloaded(row(list, 0), R.id.tv_right));
		// Rows hold two wallpapers each, so the right cell of row 0 is the second one.
		assertEquals(HOST + "walltone/paper/1-Nature/nature02_s.png", row(list, 0).findViewById(R.id.tv_right).getTag());
		click(type, R.id.iv_next_btn);
		await(() -> downloaded(row(list, 0), R.id.tv_right));
		// The second page starts at wallpaper 11, so its first row's right cell is nature12.
		assertEquals(HOST + "walltone/paper/1-Nature/nature12_s.png", row(list, 0).findViewById(R.id.tv_right).getTag());
	}

	@Test
	public void onlineViewerDownloadsPagesCollectsSetsAndShares() throws Exception {
		ImgTypeActivity type = nature();
		ListView list = (ListView) type.findViewById(R.id.lv_img);
		// Row 4 holds wallpapers 8 and 9 (0-based), so its right cell opens the viewer at index 9.
		row(list, 4).findViewById(R.id.ll_right).performClick();
		PaperDetailActivity viewer = next();
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager);
		assertEquals(9, pager.getCurrentItem());
		click(viewer, R.id.next_image);
		click(viewer, R.id.next_image);
		click(viewer, R.id.next_image);
		// From 9, three clicks stop at 11, the last of twelve; the third click only raises the
		// last_paper toast.
		assertEquals(11, pager.getCurrentItem());
		assertEquals(viewer.getString(R.string.last_paper), WallpaperTest.toast());
		click(viewer, R.id.pur_image);
		// Index 10 is nature11, the name the saved file is checked under.
		assertEquals(10, pager.getCurrentItem());
		// Collecting saves the decoded bitmap of the current page, so the test waits until it
		// exists.
		await(() -> pager.mCurrentView.paperBitmap != null);

		click(viewer, R.id.btn_collection);
		assertTrue(new File(CommonInfo.PAPER_DIR, "nature11.png").length() > 0);
		assertFalse(((CheckBox) viewer.findViewById(R.id.btn_collection)).isClickable());
		WallpaperTest.setWallpaper(viewer);
		WallpaperTest.share(viewer, "nature11.png");
	}

	@Test
	public void fetcherSetsOnlyTheRowsCurrentUrlAndCachesIt() throws Exception {
		// Builds a fetcher outside any screen, with the loading image and a cache, so that a cache
		// hit can be seen directly.
		ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication(), 2);
		fetcher.setLoadingImage(R.drawable.img_default);
		fetcher.addImageCache(RuntimeEnvironment.getApplication(),
				new ImageCache.ImageCacheParams(RuntimeEnvironment.getApplication(), "jiagu"));
		String older = HOST + "walltone/paper/2-City/city01.png";
		String newer = HOST + "walltone/paper/2-City/city02.png";
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		// Empties the main queue first, so the queue is empty before the load and deliverResult
		// stops only when the fetcher posts something.
		shadowOf(Looper.getMainLooper()).idle();
		row.setTag(older);
		// The tag is the URL that the view now wants; the test expects a result to be set only
		// while the tag still equals the URL that was loaded.
		fetcher.loadImage(older, row);
		// the row is recycled for another url before the older download ends
		row.setTag(newer);
		deliverResult();
		assertTrue(loading(row));

		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		// The first download filled the cache, so this call shows the bitmap at once, with no
		// deliverResult.
		fetcher.loadImage(older, other);
		assertFalse("cached, shown at once", loading(other));

		shadowOf(Looper.getMainLooper()).idle();
		fetcher.loadImage(HOST + "walltone/paper/2-City/missing.png", other);
		// The tag matches the requested URL, so only the failed download can explain a kept
		// placeholder.
		other.setTag(HOST + "walltone/paper/2-City/missing.png");
		deliverResult();
		assertTrue("a failed download keeps the loading image", loading(other));
	}
}
