/*
 * Backs a Volley ImageLoader with an in-memory LRU cache of bitmaps keyed by URL.
 */
package com.selrovan.usersdk.account;

import android.graphics.Bitmap;

import android.support.v4.util.LruCache;
import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// The limit is 10,485,760 units, counted in bytes because sizeOf returns row bytes times
		// height.
		cache = new LruCache<String, Bitmap>(1024 * 1024 * 10) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}
