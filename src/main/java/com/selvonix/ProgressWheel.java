/*
 * Draws a light grey full ring and, on top of it, a green arc starting at the top whose sweep in
 * degrees equals the progress. incrementProgress, setProgress and resetCount each change the value
 * and ask for a redraw; onDraw only reads it.
 */
package com.selvonix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise by its progress, 0 to 360 degrees. incrementProgress may be called from
 * a worker thread, so it redraws with postInvalidate.
 */
public class ProgressWheel extends View {

	/**
	 * Marked volatile so that a value written on a worker thread is seen by onDraw on the UI
	 * thread.
	 */
	private volatile int progress = 0;
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 8 dp stroke converted to pixels, e.g. 16 px at a density of 2.0.
		float width = 8 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
	}

	public void incrementProgress() {
		if (progress < 360)
			progress++;
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Clamped to 0..360, so -5 draws no arc and 400 draws the full ring.
		this.progress = Math.max(0, Math.min(360, progress));
		postInvalidate();
	}

	public void resetCount() {
		progress = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the thick line inside the view, so it is not clipped
		// at the edges.
		float inset = rimPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth()
				- getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// -90 degrees is twelve o'clock, so a progress of 90 sweeps a quarter of the ring, to
		// three o'clock.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
