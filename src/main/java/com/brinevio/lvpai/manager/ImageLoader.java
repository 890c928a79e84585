/*
 * In-memory LRU cache of bitmaps keyed by file path.
 */
package com.brinevio.lvpai.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 按路径缓存图片的内存缓存，最多占可用内存的1/8
 */
public class ImageLoader {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageLoader(Context context) {
		// The limit and sizeOf are both in bytes. With a 64 MB heap the limit is 8 MB, and a
		// 200x150 ARGB_8888 bitmap counts as 800*150 = 120000 bytes.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	// 图片解码失败时bitmap为null，不缓存
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		mMemoryCache.remove(key);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
