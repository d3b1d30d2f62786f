/*
 * Tests the category data path. The splash fetches the wallpaper and ring category lists and an ad
 * unit id, keeps them in CommonInfo and in the SHARD_ADMOB preferences, and falls back to those
 * preferences when the server can't be reached. The category tab fetches again when nothing is
 * held, and shows net_error or no_net toasts with no list. A late reply to a cancelled request
 * must not replace the next request's list. category() is the navigation step that the other test
 * classes share, and the last two tests check a wallpaper category's pages and a ring category's
 * rows.
 */
package com.taobao.rally.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import c.j.c.CommonInfo;
import c.j.u.ServerDataLoader;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ServerTest extends AppTest {

	/**
	 * Expected ad unit id, compared only as an opaque string.
	 */
	static final String AD_UNIT = "ca-app-pub-0000000000000000/1234567890";

	/**
	 * The preferences that keep the last answers under the keys admob, paperResult and ringResult.
	 */
	static SharedPreferences cache() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SHARD_ADMOB", Context.MODE_PRIVATE);
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Opens the category tab and its wallpaper (0) or ring (1) row. */
	static ListView category(MainActivity main, int position) {
		click(main, R.id.over_view_bottom_category);
		// The tap on the tab puts category_list in the centre, and the row tap then replaces it
		// with the sub-list.
		clickRow((ListView) centre(main).findViewById(R.id.category_list), position);
		return (ListView) centre(main).findViewById(R.id.img_category_list);
	}

	@Test
	public void splashFetchesAndCachesCategoriesAndAdId() throws Exception {
		launch();
		assertEquals(AD_UNIT, CommonInfo.ADMOB);
		assertEquals(AD_UNIT, cache().getString("admob", null));
		// The cached strings equal the ones kept in memory.
		assertEquals(CommonInfo.paperResult, cache().getString("paperResult", null));
		assertEquals(CommonInfo.ringResult, cache().getString("ringResult", null));
	}

	@Test
	public void splashFallsBackToTheCacheWhenTheServerIsUnreachable() throws Exception {
		// Seeds one wallpaper category named Cached, an empty ring list and an id before launch;
		// commit writes them at once, so the splash reads them.
		cache().edit().putString("paperResult", "[{\"code\":7,\"cName\":\"Cached\"}]")
				.putString("ringResult", "[]").putString("admob", "cached-unit").commit();
		serverReachable(false);
		MainActivity main = launch();
		assertEquals("cached-unit", CommonInfo.ADMOB);
		// With the server unreachable, the seeded category is shown in place of the server's.
		assertEquals("Cached", text(category(main, 0), 0, R.id.category_name));
	}

	@Test
	public void categoryTabListsWallpaperAndRingCategories() throws Exception {
		MainActivity main = launch();
		ListView papers = category(main, 0);
		assertEquals(2, papers.getCount());
		// The server's wallpaper categories are Nature then City.
		assertEquals("Nature", text(papers, 0, R.id.category_name));
		assertEquals("City", text(papers, 1, R.id.category_name));
		click(main, R.id.over_view_bottom_category);
		ListView rings = category(main, 1);
		assertEquals("Classic", text(rings, 0, R.id.category_name));
		assertEquals("Nature", text(rings, 1, R.id.category_name));
	}

	@Test
	public void categoryTabFetchesAndCachesWhenNothingIsHeld() throws Exception {
		MainActivity main = launch();
		CommonInfo.paperResult = null;
		// With neither memory nor cache holding a list, the tap must fetch, so the list is awaited
		// off the main thread.
		cache().edit().clear().commit();
		click(main, R.id.over_view_bottom_category);
		clickRow((ListView) centre(main).findViewById(R.id.category_list), 0);
		await(() -> centre(main).findViewById(R.id.img_category_list) != null);
		assertNotNull(cache().getString("paperResult", null));
		assertEquals(2, ((ListView) centre(main).findViewById(R.id.img_category_list)).getCount());
	}

	@Test
	public void categoryTabWithNoNetworkOrNoServerSaysSoAndShowsNoList() throws Exception {
		MainActivity main = launch();
		CommonInfo.paperResult = null;
		cache().edit().clear().commit();
		serverReachable(false);
		click(main, R.id.over_view_bottom_category);
		clickRow((ListView) centre(main).findViewById(R.id.category_list), 0);
		// Network present but server unreachable gives net_error.
		await(() -> main.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(centre(main).findViewById(R.id.img_category_list));

		// With no active network at all, no_net is shown.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		clickRow((ListView) centre(main).findViewById(R.id.category_list), 0);
		await(() -> main.getString(R.string.no_net).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(centre(main).findViewById(R.id.img_category_list));

		// a network that is there but not available: the loader's thread checks it and goes on
		ShadowToast.reset();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		clickRow((ListView) centre(main).findViewById(R.id.category_list), 0);
		await(() -> main.getString(R.string.no_net).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(centre(main).findViewById(R.id.img_category_list));
	}

	@Test
	public void aCancelledRequestsLateAnswerGivesWayToTheNextRequest() throws Exception {
		MainActivity main = launch();
		CommonInfo.paperResult = null;
		CommonInfo.ringResult = null;
		cache().edit().clear().commit();
		click(main, R.id.over_view_bottom_category);
		ListView categories = (ListView) centre(main).findViewById(R.id.category_list);
		try (ServerSocket held = hold()) {
			clickRow(categories, 0);
			// Holds the wallpaper request open so the dialog can be cancelled before its reply.
			Socket wallpapers = held.accept();
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			// the cancelled request's answer is queued before the ring request starts
			answer(wallpapers, "[{\"code\":9,\"cName\":\"Late\"}]");
			// Waits, at most about 10 seconds, for the cancelled loader's thread to end.
			for (int i = 0; i < 500 && running("c.j.u.ServerDataLoader"); i++) {
				Thread.sleep(20);
			}
			serverReachable(true);
			// Opens the ring row, which starts a new request now that the server answers.
			categories.performItemClick(row(categories, 1), 1, 1);
			// Polls ServerDataLoader.runBz until it reads 1, for at most about 10 seconds.
			for (int i = 0; i < 500 && ServerDataLoader.runBz != 1; i++) {
				Thread.sleep(20);
			}
		}
		await(() -> centre(main).findViewById(R.id.img_category_list) != null);
		ListView rings = (ListView) centre(main).findViewById(R.id.img_category_list);
		// The ring list wins: Classic is shown, not the late Late.
		assertEquals("Classic", text(rings, 0, R.id.category_name));
	}

	@Test
	public void wallpaperCategoryOpensItsWallpapersTenAPage() throws Exception {
		MainActivity main = launch();
		clickRow(category(main, 0), 0);
		ImgTypeActivity type = next();
		assertEquals("Nature", ((TextView) type.findViewById(R.id.title_center)).getText().toString());
		assertEquals("1", ((TextView) type.findViewById(R.id.tv_current)).getText().toString());
		assertEquals("2", ((TextView) type.findViewById(R.id.tv_total)).getText().toString());
		ListView list = (ListView) type.findViewById(R.id.lv_img);
		// Twelve wallpapers at ten a page make 2 pages, with 5 rows on page 1 and 1 row on page 2.
		assertEquals(5, list.getCount());
		click(type, R.id.iv_next_btn);
		assertEquals("2", ((TextView) type.findViewById(R.id.tv_current)).getText().toString());
		assertEquals(1, list.getCount());
		assertEquals(12, CommonInfo.paperList.size());
		// Paths in paperList are relative to HOST, and index 10 is nature11.
		assertEquals("walltone/paper/1-Nature/nature11.png", CommonInfo.paperList.get(10).getwPath());
	}

	@Test
	public void ringCategoryOpensItsRings() throws Exception {
		MainActivity main = launch();
		clickRow(category(main, 1), 0);
		RingPopuActivity rings = next();
		ListView list = (ListView) rings.findViewById(R.id.rings_popu_list);
		assertEquals(3, list.getCount());
		assertEquals("Bell", text(list, 0, R.id.ring_name));
		// Classic holds three rings, Bell first and Harp last.
		assertEquals("Harp", text(list, 2, R.id.ring_name));
	}
}
