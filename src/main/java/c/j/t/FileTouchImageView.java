/*
 * Touch image view that loads a bitmap from a local file path instead of a URL, reusing the
 * parent's loading task and reporting read progress as a percentage. Calling setUrl starts a
 * background task that reads the file through a buffered progress stream and decodes it.
 */
package c.j.t;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileInputStream;

public class FileTouchImageView extends UrlTouchImageView {

	public FileTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileTouchImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setUrl(String url) {
		// The argument is used as a filesystem path; the name resolves to this class's inner task.
		new ImageLoadTask().execute(url);
	}

	public class ImageLoadTask extends UrlTouchImageView.ImageLoadTask {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {

				String url = params[0];
				File file = new File(url);
				FileInputStream fis = new FileInputStream(file);
				// The file length is the stream's total, so progress becomes a fraction of it.
				ProgressInputStream bis = new ProgressInputStream(
						fis, 8192, file.length());
				bis.setProgressListener(new ProgressInputStream.InputStreamProgressListener() {
					@Override
					public void onProgress(float progressValue,
							long bytesLoaded, long bytesTotal) {
						// The cast truncates, so a fraction of 0.456 publishes 45.
						publishProgress((int) (progressValue * 100));
					}
				});
				// If opening or decoding throws, bm stays null and null is returned.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bm;
		}

	};
}
