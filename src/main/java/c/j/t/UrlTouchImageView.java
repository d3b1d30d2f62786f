/*
 * A pager page that stacks a TouchImageView under a horizontal progress bar and fills it from a
 * URL. setUrl starts an ImageLoadTask. The task shows the bar at 0 and downloads on a worker
 * thread through a ProgressInputStream, whose fractions become percent updates on the UI thread.
 * It then hides the bar and hands any decoded bitmap to the image view.
 */
package c.j.t;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * 功能：ViewPager的一页，按地址下载图片并显示进度
 */
public class UrlTouchImageView extends FrameLayout {

	private TouchImageView mImageView;
	private ProgressBar mProgressBar;

	public UrlTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public UrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mImageView = new TouchImageView(context);
		// The bar is added second, so it draws on top of the image.
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The horizontal style shows a determinate percentage, and max 100 matches progressValue *
		// 100.
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	public void setImageBitmap(Bitmap bm) {
		mImageView.setImageBitmap(bm);
	}

	public void setUrl(String url) {
		// Each call starts a separate task; if two overlap, whichever finishes last sets the
		// image.
		new ImageLoadTask().execute(url);
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	/**
	 * Returns the same view as getImageView.
	 */
	public TouchImageView getTouchView() {
		return mImageView;
	}

	/**
	 * Loads the image in the background while the progress bar counts; a failed load leaves the
	 * page empty.
	 */
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setProgress(0);
			mProgressBar.setVisibility(VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				// getInputStream sends the request and throws for an error status, which the catch
				// below absorbs.
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(10000);
				// When the server sends no length, getContentLength is -1, so no progress is
				// reported and the bar stays at 0.
				ProgressInputStream bis = new ProgressInputStream(conn.getInputStream(), 8192, conn.getContentLength());
				bis.setProgressListener(new ProgressInputStream.InputStreamProgressListener() {
					@Override
					public void onProgress(float progressValue, long bytesLoaded, long bytesTotal) {
						// The cast truncates, so a progressValue of 0.999 shows as 99.
						publishProgress((int) (progressValue * 100));
					}
				});
				// decodeStream returns null for data it cannot decode.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so the bar can be touched here.
			mProgressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			mProgressBar.setVisibility(GONE);
			// A null bitmap from a failed download or decode keeps whatever the image view showed
			// before.
			if (bm != null) {
				setImageBitmap(bm);
				// Also stored so callers can read the loaded bitmap back from the image view.
				mImageView.setPaper(bm);
			}
		}
	}
}
