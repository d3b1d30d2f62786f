/*
 * Loads images by URL into ImageViews for the list adapters. addImageCache must be called first
 * for results to be cached; without it every call downloads. Each miss starts a BitmapWorkerTask
 * that downloads and decodes in the background, stores a success in the cache and posts the bitmap
 * back on the UI thread.
 */
package c.j.b.u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * 功能：按地址下载图片到ImageView，带内存缓存
 */
public class ImageFetcher {

	private int mLoadingImage;
	private ImageCache mImageCache;

	public ImageFetcher(Context context, int imageCount) {
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(Context context, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * A cached bitmap shows at once. Otherwise the loading image shows while the download runs,
	 * and the result is set only if the view's tag still names url, since rows are recycled.
	 */
	public void loadImage(String url, ImageView imageView) {
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(mLoadingImage);
		// THREAD_POOL_EXECUTOR lets several rows download at once rather than one after another.
		new BitmapWorkerTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		private String url;

		BitmapWorkerTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept so onPostExecute can compare it with the view's tag.
			url = params[0];
			Bitmap bitmap = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				// A failed connect or decode leaves bitmap null, so nothing is cached and the view
				// keeps the loading image.
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
