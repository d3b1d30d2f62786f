/*
 * Tests ringtones in three places: the online list opened from a ring category (download to
 * TEMP_DIR and play, cancel, collect into RING_DIR), the saved list in the personal centre (play,
 * set as alarm, notification or ringtone), and the edit screen (select, delete, share, hand the
 * rest back). save fakes saved rings as tiny files. A row's collection icon is a ClipDrawable, and
 * collectLevel reads its level: 10000 when shown as collected, 0 otherwise. player reads an
 * activity's private player field so that a test can check an earlier MediaPlayer reached END.
 * parceled and returnTo pass intents through a Parcel both ways, as between activities on a
 * device.
 */
package com.taobao.rally.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import c.j.a.RingAdapter;
import c.j.c.CommonInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class RingTest extends AppTest {

	/**
	 * Creates the folder if needed and writes the same four bytes to each name, replacing any file
	 * already there; the set-as-ring test reads exactly these 4 bytes back.
	 */
	static void save(String dir, String... names) throws Exception {
		new File(dir).mkdirs();
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0 });
			}
		}
	}

	/**
	 * Row 0 of the ring categories is Classic, whose rings are Bell, Chime and Harp in that order.
	 */
	static RingPopuActivity classic() throws Exception {
		MainActivity main = launch();
		clickRow(ServerTest.category(main, 1), 0);
		return next();
	}

	static int collectLevel(ListView list, int position) {
		// 10000 is a ClipDrawable's full level and 0 its empty one.
		return ((ClipDrawable) ((ImageView) row(list, position).findViewById(R.id.ring_collection_img))
				.getDrawable()).getLevel();
	}

	/** The activity's current player, to see that the one before it was released. */
	static MediaPlayer player(Activity activity) throws Exception {
		// getDeclaredField searches only the runtime class itself, so player must be declared
		// there and not in a superclass, or NoSuchFieldException is thrown.
		Field player = activity.getClass().getDeclaredField("player");
		player.setAccessible(true);
		return (MediaPlayer) player.get(activity);
	}

	static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.ring_name)).getText().toString();
	}

	@Test
	public void ringTapDownloadsToTempThenPlaysAndASecondTapStops() throws Exception {
		RingPopuActivity rings = classic();
		ListView list = (ListView) rings.findViewById(R.id.rings_popu_list);
		int dialogs = ShadowDialog.getShownDialogs().size();
		clickRow(list, 0);
		// Exactly one new dialog, the download's progress dialog, opens on the first tap.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		await(rings::isPlaying);
		// Row 0 is Bell, so its download lands in TEMP_DIR as Bell.mp3, and the dialog is closed
		// once play starts.
		assertTrue(new File(CommonInfo.TEMP_DIR, "Bell.mp3").length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A second tap on the playing row stops it.
		clickRow(list, 0);
		assertFalse(rings.isPlaying());
	}

	@Test
	public void cancelledDownloadIsNeitherPlayedNorKept() throws Exception {
		RingPopuActivity rings = classic();
		try (ServerSocket held = hold()) {
			clickRow((ListView) rings.findViewById(R.id.rings_popu_list), 0);
			// Accepting the download's connection and leaving it unanswered keeps the download
			// open while the dialog is cancelled.
			Socket download = held.accept();
			ShadowDialog.getLatestDialog().cancel();
			// Runs the cancel handling before the reply arrives, so the download ends after being
			// cancelled.
			shadowOf(Looper.getMainLooper()).idle();
			answer(download, "ring");
			await(() -> !running(RingPopuActivity.class.getName()));
		}
		// Runs anything the finished download posted; neither playback nor a kept temp file may
		// follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rings.isPlaying());
		assertFalse(new File(CommonInfo.TEMP_DIR, "Bell.mp3").exists());
	}

	@Test
	public void savedRingPlaysWithNoDownloadAndIsMarkedCollected() throws Exception {
		save(CommonInfo.RING_DIR, "Harp.mp3", "Bell.mp3");
		RingPopuActivity rings = classic();
		ListView list = (ListView) rings.findViewById(R.id.rings_popu_list);
		// Harp (row 2) is saved and Chime (row 1) is not.
		assertEquals(10000, collectLevel(list, 2));
		assertEquals(0, collectLevel(list, 1));
		int dialogs = ShadowDialog.getShownDialogs().size();
		clickRow(list, 2);
		assertTrue(rings.isPlaying());
		// A saved ring plays from RING_DIR, so the dialog count stays the same.
		assertEquals("no download", dialogs, ShadowDialog.getShownDialogs().size());
		// a saved ring that cannot be decoded
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		clickRow(list, 0);
		// Bell, row 0, is saved but undecodable once the provider returns null, so it gives
		// loading_error and no playback.
		assertFalse(rings.isPlaying());
		assertEquals(rings.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		clickRow(list, 1);
		// With storage removed, tapping Chime, which is not saved, gives no_sdcard.
		assertEquals(rings.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectIconDownloadsIntoTheRingFolder() throws Exception {
		RingPopuActivity rings = classic();
		ListView list = (ListView) rings.findViewById(R.id.rings_popu_list);
		row(list, 1).findViewById(R.id.ring_collection_img).performClick();
		await(() -> collectLevel(list, 1) == 10000);
		// The saved copy must match the stub file on the replacement server byte for byte in
		// length.
		assertEquals(new File("stubs/data/walltone/ring/1-Classic/Chime.mp3").length(),
				new File(CommonInfo.RING_DIR, "Chime.mp3").length());
		assertEquals(rings.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());
		assertFalse("a saved ring downloads no more", row(list, 1).findViewById(R.id.ring_collection_img).isClickable());
		// The next collect waits until the adapter's first download thread has ended.
		await(() -> !running(RingAdapter.class.getName()));
		row(list, 0).findViewById(R.id.ring_collection_img).performClick();
		await(() -> collectLevel(list, 0) == 10000);
		assertEquals("download_finish shows once", 1, ShadowToast.shownToastCount());
	}

	@Test
	public void failedCollectResetsTheRow() throws Exception {
		RingPopuActivity rings = classic();
		ListView list = (ListView) rings.findViewById(R.id.rings_popu_list);
		serverReachable(false);
		row(list, 1).findViewById(R.id.ring_collection_img).performClick();
		await(() -> ("Chime" + rings.getString(R.string.download_failed)).equals(ShadowToast.getTextOfLatestToast()));
		// A failed download names the ring in its toast and puts the icon back to 0.
		assertEquals(0, collectLevel(list, 1));
	}

	@Test
	public void savedRingsPlayAndSetAsAlarmNotificationAndRingtone() throws Exception {
		save(CommonInfo.RING_DIR, "Bell.mp3", "Rain.mp3");
		RingActivity rings = personalCentre(1);
		ListView list = (ListView) rings.findViewById(R.id.rings_eidt_list);
		assertEquals("Bell", name(list, 0));
		// Saved rings are listed by name without the extension, Bell before Rain.
		assertEquals("Rain", name(list, 1));
		clickRow(list, 1);
		assertEquals(R.drawable.ringing, shadowOf(row(list, 1).findViewById(R.id.ring_btn).getBackground()).getCreatedFromResId());
		clickRow(list, 1);
		// The first tap shows ringing, the second ring_stop.
		assertEquals(R.drawable.ring_stop, shadowOf(row(list, 1).findViewById(R.id.ring_btn).getBackground()).getCreatedFromResId());

		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_set).getVisibility());
		// A long click opens the row's ll_set panel with the three set icons.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_set).getVisibility());
		int[] icons = { R.id.set_alerm, R.id.set_message, R.id.set_call };
		int[] types = { RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE };
		// icons[i] and types[i] pair by index: each icon makes the saved file the default sound of
		// its type, read back through the content resolver as audio/mpeg with the 4 bytes that
		// save wrote.
		for (int i = 0; i < 3; i++) {
			row(list, 0).findViewById(icons[i]).performClick();
			Uri ring = RingtoneManager.getActualDefaultRingtoneUri(rings, types[i]);
			assertEquals("audio/mpeg", rings.getContentResolver().getType(ring));
			try (InputStream in = rings.getContentResolver().openInputStream(ring)) {
				assertEquals(4, in.readAllBytes().length);
			}
		}

		MediaPlayer rain = player(rings);
		clickRow(list, 0);
		// Rain's player, the last one started, must be released when another row starts.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(rain).getState());
	}

	@Test
	public void noSavedRingsShowsNoRing() throws Exception {
		RingActivity rings = personalCentre(1);
		assertEquals(rings.getString(R.string.no_ring),
				((TextView) rings.findViewById(R.id.no_col_text)).getText().toString());
	}

	@Test
	public void editDeletesCheckedRingsAndHandsTheRestBack() throws Exception {
		save(CommonInfo.RING_DIR, "Bell.mp3", "Harp.mp3", "Rain.mp3");
		RingActivity rings = personalCentre(1);
		click(rings, R.id.btn_edit);
		Intent request = nextIntent();
		// The edit screen is built from a parceled copy of the intent that btn_edit started.
		RingEditActivity edit = Robolectric.buildActivity(RingEditActivity.class, parceled(request)).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.rings_eidt_list);
		assertEquals(3, list.getCount());
		clickRow(list, 0);
		MediaPlayer bell = player(edit);
		clickRow(list, 2);
		// Starting Harp releases Bell's player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bell).getState());

		TextView selectAll = (TextView) edit.findViewById(R.id.btn_back);
		click(edit, R.id.btn_back);
		assertEquals(edit.getString(R.string.cancel), selectAll.getText().toString());
		click(edit, R.id.btn_back);
		// btn_back toggles between select_all and cancel, so two clicks leave no row checked.
		assertEquals(edit.getString(R.string.select_all), selectAll.getText().toString());

		row(list, 1).findViewById(R.id.ring_check).performClick();
		click(edit, R.id.btn_delete);
		assertFalse(new File(CommonInfo.RING_DIR, "Harp.mp3").exists());
		// Checking Harp alone and deleting removes its file and its row.
		assertEquals(2, list.getCount());

		click(edit, R.id.btn_share);
		assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());

		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back sets a result, and returnTo feeds it to the ring list, which then shows Bell and
		// Rain.
		returnTo(rings, request, edit);
		ListView ringList = (ListView) rings.findViewById(R.id.rings_eidt_list);
		assertEquals(2, ringList.getCount());
		assertEquals("Rain", name(ringList, 1));

		click(rings, R.id.btn_edit);
		request = nextIntent();
		edit = Robolectric.buildActivity(RingEditActivity.class, parceled(request)).setup().get();
		click(edit, R.id.btn_back);
		row((ListView) edit.findViewById(R.id.rings_eidt_list), 0);
		// After select all, delete removes every ring, and the edit screen finishes with nothing
		// left.
		click(edit, R.id.btn_delete);
		assertTrue(edit.isFinishing());
		returnTo(rings, request, edit);
		assertEquals(rings.getString(R.string.no_ring),
				((TextView) rings.findViewById(R.id.no_col_text)).getText().toString());
	}

	@Test
	public void selectAllDeletesTheRowsOffScreenToo() throws Exception {
		// Thirty rings, Ring10 to Ring39, are more than one screen holds.
		for (int i = 10; i < 40; i++) {
			save(CommonInfo.RING_DIR, "Ring" + i + ".mp3");
		}
		RingActivity rings = personalCentre(1);
		click(rings, R.id.btn_edit);
		RingEditActivity edit = Robolectric.buildActivity(RingEditActivity.class, parceled(nextIntent())).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.rings_eidt_list);
		click(edit, R.id.btn_back);
		row(list, 0);
		// Rows past the last visible one were never laid out, so select all must mark them without
		// their views.
		assertTrue(list.getLastVisiblePosition() < 29);
		click(edit, R.id.btn_delete);
		assertTrue(edit.isFinishing());
		assertEquals(0, new File(CommonInfo.RING_DIR).list().length);
	}

	static void returnTo(Activity caller, Intent request, Activity callee) {
		// Acts as onActivityResult: the callee's result code and a parceled copy of its result
		// intent go back under the original request.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
				parceled(shadowOf(callee).getResultIntent()));
	}

	/** A copy of the intent as it crosses between activities on a phone: the host hands on the same extras. */
	static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// The parcel must be rewound to 0 before reading, and it is recycled once the copy is
		// built.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}
