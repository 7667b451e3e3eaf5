/*
 * DisplayImage records the URL for the view and serves a memory hit at once. Otherwise it queues
 * getBitmap on a shared pool of three threads. getBitmap tries the cache file first and downloads
 * into it on a miss. The result is put into memoryCache and posted to the main thread, where it is
 * applied only if the view still maps to that URL. memoryCache and executor are static and shared
 * by every instance, while imageViews belongs to one loader.
 */
package com.selvonix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.selvonix.httpconnections.WBSHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads picture URLs into ImageViews off the UI thread. Bitmaps are kept in memory and as files
 * in the app's cache dir; a recycled row only shows the URL it was last given.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/**
	 * Entries are only ever added, so each loaded bitmap stays held for the life of the process.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let a discarded ImageView be collected along with its entry.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView view) {
		// For a null URL the text "null" is stored, which still replaces the view's old URL, so a
		// pending load for that URL no longer matches.
		imageViews.put(view, "" + url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		if (url == null || url.length() == 0)
			return;
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view that was given another URL in the meantime is left
						// alone.
						if (url.equals(imageViews.get(view)))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file name is the URL's hash code, so one file serves all URLs with the same hash.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					WBSHandler.serverUrl(url)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			// The bitmap is decoded from the saved file. A body that is not a picture gives null,
			// and DisplayImage then leaves the view as it was.
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (Exception e) {
			Log.e(TAG, "at getBitmap()", e);
			return null;
		}
	}
}
