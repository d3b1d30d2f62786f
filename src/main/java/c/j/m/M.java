package c.j.m;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * <p>
 * 功能：设置铃声
 */
public class M {

	private Context context;

	public M(Context context) {
		this.context = context;
	}

	public void setMyAlarm(String path) {
		setRing(path, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM);
	}

	public void setMyNotification(String path) {
		setRing(path, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION);
	}

	public void setMyRingtone(String path) {
		setRing(path, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE);
	}

	/**
	 * Registers the file with the media store, flagged for its use, and makes it the default of
	 * that type.
	 */
	private void setRing(String path, int type, String flag) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(flag, true);
		Uri uri = context.getContentResolver().insert(
				MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
	}
}
