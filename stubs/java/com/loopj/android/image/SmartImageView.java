// Stand-in for android-smart-image-view's SmartImageView, not the real library: an ImageView that loads one URL on a worker thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.selvonix.httpconnections.WBSHandler;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Downloads the image off the UI thread (the URL goes through the server setting) and shows it
	 * on the UI thread. A failed download leaves the view as it is.
	 */
	public void setImageUrl(final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection connection = new URL(WBSHandler.serverUrl(url)).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					InputStream in = connection.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.e("SmartImageView", "setImageUrl() " + url, e);
				}
			}
		}).start();
	}
}
