/*
 * Fetches drawables from URLs on background threads and caches them by URL as soft references,
 * which the garbage collector may clear under memory pressure. A cache hit is returned at once; a
 * miss starts a thread and answers through ImageCallback on the main looper.
 */
package com.drabedex.android.character.net;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片, 已加载的图片用软引用缓存.
 */
public class AsyncImageLoader {

	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 缓存中有则直接返回; 否则在后台加载, 完成后在主线程回调, 并返回null.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			// A cleared reference counts as a miss and triggers a new load.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Each miss starts its own thread, so concurrent requests for the same URL each download
		// it.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				// The callback runs on the main thread even when loading failed, and it then
				// receives a null drawable.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new HttpConnectionWraper(null, url).getConnection().getInputStream();
			try {
				// The stream is closed in the finally block; any failure is printed and yields
				// null.
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
