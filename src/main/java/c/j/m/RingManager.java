/*
 * Makes an audio file the system's alarm, notification or ringtone. Each public method passes
 * setRing the ringtone type, the media store flag and the standard shared folder for that use.
 * setRing inserts a media store entry, copies the file's bytes into it and then points the system
 * default of that type at the new entry.
 */
package c.j.m;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * 功能：设置铃声
 */
public class RingManager {

	/**
	 * Supplies the content resolver and the context for setting the system default.
	 */
	private Context context;

	public RingManager(Context context) {
		this.context = context;
	}

	public void setMyAlarm(String path) {
		setRing(path, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM,
				Environment.DIRECTORY_ALARMS);
	}

	public void setMyNotification(String path) {
		setRing(path, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION,
				Environment.DIRECTORY_NOTIFICATIONS);
	}

	public void setMyRingtone(String path) {
		setRing(path, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE,
				Environment.DIRECTORY_RINGTONES);
	}

	/**
	 * Adds a copy of the file to the media store, in the folder and with the flag of its use, and
	 * makes it the default of that type.
	 */
	private void setRing(String path, int type, String flag, String folder) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		// The MIME type is always audio/mpeg, whatever the file's extension.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// RELATIVE_PATH is a media store column from API 29, and it places the copy under the
		// named shared folder.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
		// The flag column marks the entry as usable for that type, so the system's sound pickers
		// list it.
		values.put(flag, true);
		ContentResolver resolver = context.getContentResolver();
		// insert returns the content Uri of the new entry, and the file's bytes are written to
		// that Uri next.
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		try {
			InputStream in = new FileInputStream(file);
			OutputStream out = resolver.openOutputStream(uri);
			byte[] data = new byte[1024];
			int temp;
			while ((temp = in.read(data)) != -1) {
				out.write(data, 0, temp);
			}
			out.close();
			in.close();
			// The default is set only after the whole copy succeeds; an IOException skips this
			// step and is only printed.
			RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
