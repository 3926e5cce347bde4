/*
 * Keeps decoded bitmaps in a process-wide LRU cache keyed by string, sized at one eighth of the
 * maximum heap.
 */
package cn.com.renrovan;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.List;

/**
 * 图片内存缓存
 */
public class ImageCache {
	/**
	 * The limit and sizeOf both count kilobytes: a 256 MB heap gives 262144 / 8 = 32768 KB, and
	 * least recently used bitmaps are evicted past that.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public static void clearAll(List<String> keys) {
		for (String key : keys) {
			mMemoryCache.remove(key);
		}
	}
}
