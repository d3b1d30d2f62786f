package com.taobao.rally.a;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.BackendServer;
import c.j.a.RingAdapter;
import c.j.c.CommonInfo;
import c.j.m.ViewManager;
import c.j.u.ServerDataLoader;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app as a phone would: the server replacement answers every host through the proxy
 * setting, storage is mounted, the network is up and the app's static state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static HttpServer server;

	@Before
	public void phone() throws Exception {
		if (server == null) {
			server = BackendServer.start(new File("stubs/data"), 0);
		}
		serverReachable(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Field viewManager = ViewManager.class.getDeclaredField("viewManager");
		viewManager.setAccessible(true);
		viewManager.set(null, null);
		CommonInfo.activities.clear();
		CommonInfo.paperList = new ArrayList<>();
		CommonInfo.paperResult = null;
		CommonInfo.ringResult = null;
		ServerDataLoader.runBz = 0;
		RingAdapter.times = 0;
		delete(new File(CommonInfo.PAPER_DIR).getParentFile());
	}

	/** Points the app's hosts at the replacement, or at a closed port. */
	static void serverReachable(boolean reachable) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", reachable ? String.valueOf(server.getAddress().getPort()) : "1");
	}

	/** Points the app's hosts at a socket that takes requests and answers only when told. */
	static ServerSocket hold() throws IOException {
		ServerSocket held = new ServerSocket(0);
		held.setSoTimeout(10000);
		System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
		return held;
	}

	static void answer(Socket request, String body) throws IOException {
		request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
				+ "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
		request.close();
	}

	/** Whether a live thread is running code of the named class. */
	static boolean running(String className) {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(className)));
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/** Idles the main looper until done holds, while the app's threads work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next activity that the app starts, and starts it. */
	@SuppressWarnings("unchecked")
	static <A extends Activity> A next() throws Exception {
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = nextIntent()) != null);
		Class<A> type = (Class<A>) Class.forName(intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Starts the app at SplashActivity and returns the MainActivity that it opens. */
	static MainActivity launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = next();
		await(() -> CommonInfo.paperResult != null && CommonInfo.ringResult != null);
		return main;
	}

	/** Opens the personal centre's "my wallpapers" (0) or "my rings" (1). */
	static <A extends Activity> A personalCentre(int position) throws Exception {
		MainActivity main = launch();
		click(main, R.id.over_view_bottom_center);
		clickRow((ListView) centre(main).findViewById(R.id.category_list), position);
		return next();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays out a list and returns its row at position. */
	static View row(ListView list, int position) {
		layout(list.getRootView());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(row);
		return row;
	}

	static View clickRow(ListView list, int position) {
		View row = row(list, position);
		list.performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	static ViewGroup centre(MainActivity main) {
		return (ViewGroup) main.findViewById(R.id.rl_over_view_center);
	}
}
