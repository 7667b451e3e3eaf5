/*
 * Draws a Movie decoded from a raw resource. onMeasure sizes the view to the movie, and onDraw
 * scales and centres it. While not paused, onDraw works out the frame time from the uptime since
 * movieStart and asks for another draw, so the loop keeps running while the view is visible.
 * Pausing freezes currentTime, and resuming moves movieStart back by that time.
 */
package com.selvonix.gifimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource in a loop with android.graphics.Movie, scaled to fit the view.
 */
public class GifMovieView extends View {

	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie movie;
	private long movieStart;
	private int currentTime;
	private boolean paused;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie does not draw on a hardware canvas
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// Zero marks the clock as not started, so the next onDraw plays the new movie from its
		// first frame.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// resume from the frame where it stopped
		if (!paused)
			movieStart = SystemClock.uptimeMillis() - currentTime;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
				resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0)
			return;
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			// The first draw after a reset sets the start to now, so it shows time 0.
			if (movieStart == 0)
				movieStart = now;
			int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_MOVIE_DURATION;
			// The modulo loops the movie: 2500 ms elapsed on a 1000 ms movie shows the frame at
			// 500. The default duration is used when the movie reports 0, which would otherwise
			// divide by zero.
			currentTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(currentTime);
		// The smaller ratio keeps the aspect. For example, a 300x100 view and a 100x100 movie give
		// scale 1, and the translate then leaves a margin of 100 on the left.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight()
				/ movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2,
				(getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// When paused or not visible no further draw is requested, until setPaused(false) or
		// setMovieResource invalidates again.
		if (!paused && getVisibility() == View.VISIBLE)
			invalidate();
	}
}
