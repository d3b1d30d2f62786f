package c.j.u;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * <p>
 * 功能：SD卡文件操作
 */
public class FileUtil {

	/**
	 * Saves the bitmap as dir/name, making the folder when it is missing.
	 */
	public static void storeInSD(Bitmap bitmap, String dir, String name) {
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(fileDir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * The image file names in dir, sorted; empty when the folder is missing.
	 */
	public static ArrayList<String> getImages(String dir) {
		ArrayList<String> images = new ArrayList<String>();
		for (String name : getRings(dir)) {
			String lower = name.toLowerCase();
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
				images.add(name);
			}
		}
		return images;
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The file names in dir, sorted; empty when the folder is missing.
	 */
	public static ArrayList<String> getRings(String dir) {
		ArrayList<String> rings = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					rings.add(file.getName());
				}
			}
		}
		Collections.sort(rings);
		return rings;
	}
}
