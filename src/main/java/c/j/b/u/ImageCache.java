package c.j.b.u;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * <p>
 * 功能：图片内存缓存
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams cacheParams) {
		// Sized in kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public static class ImageCacheParams {
		private int memCacheSize = 5 * 1024;

		/**
		 * The cache lives in memory only, so uniqueName names nothing on disk.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
		}

		/**
		 * Sets the cache to a share of the app's memory class, e.g. 0.15f of 64 MB.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			memCacheSize = Math.round(percent * memClass * 1024);
		}
	}
}
