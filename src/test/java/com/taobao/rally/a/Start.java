/*
 * Runs the one run test through JUnit from main and exits with 0 on success or 1 after printing
 * each failure's trace. run lays out the main screen's decor view, prints its visible view tree
 * and draws it into a PNG.
 */
package com.taobao.rally.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from SplashActivity against the server replacement, as a phone
 * would, until MainActivity shows its home tab; prints the screen and writes
 * target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		MainActivity main = launch();
		View screen = main.getWindow().getDecorView();
		layout(screen);
		print(screen, "");
		// The bitmap is a fixed 480 by 800, whatever size the layout gave the view.
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// Views that are not visible are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = view.getClass().getSimpleName();
		// Only ids in the app's own resource package, whose top byte is 0x7f, are named, so
		// neither NO_ID nor framework ids reach getResourceEntryName.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageView) {
			line += ((ImageView) view).getDrawable() == null ? " (empty)" : " (image)";
		}
		System.out.println(indent + line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level down adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
