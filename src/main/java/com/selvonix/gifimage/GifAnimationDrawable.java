/*
 * Decodes a GIF stream once with Movie and turns it into fixed bitmap frames, so playback then
 * runs through AnimationDrawable's own start and stop. The stream is closed here, and a stream
 * that yields no movie or one of zero size throws IOException.
 */
package com.selvonix.gifimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The frames of a GIF as an AnimationDrawable, taken from android.graphics.Movie every 100 ms.
 */
public class GifAnimationDrawable extends AnimationDrawable {

	private static final int FRAME_MS = 100;

	public GifAnimationDrawable(InputStream is) throws IOException {
		Movie movie = Movie.decodeStream(is);
		is.close();
		if (movie == null || movie.width() <= 0 || movie.height() <= 0)
			throw new IOException("not a GIF");
		// A duration of 0 still gives one frame, and 350 ms gives frames at 0, 100, 200 and 300.
		int duration = Math.max(movie.duration(), FRAME_MS);
		for (int time = 0; time < duration; time += FRAME_MS) {
			Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(),
					Bitmap.Config.ARGB_8888);
			movie.setTime(time);
			movie.draw(new Canvas(frame), 0, 0);
			addFrame(new BitmapDrawable(frame), FRAME_MS);
		}
	}
}
