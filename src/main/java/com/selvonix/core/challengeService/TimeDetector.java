package com.selvonix.core.challengeService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Ticks its TimeListeners once a second on the main thread, from startTimer on. There is one
 * instance per process.
 */
public class TimeDetector {

	private static final long INTERVAL = 1000;

	private static TimeDetector instance;

	private ArrayList<TimeListener> mTimeListeners = new ArrayList<TimeListener>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean started = false;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			for (TimeListener listener : mTimeListeners) {
				listener.onTimeChanged();
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public static TimeDetector getInstance(Context context) {
		if (instance == null) {
			instance = new TimeDetector();
		}
		return instance;
	}

	public void addTimeListener(TimeListener listener) {
		mTimeListeners.add(listener);
	}

	public void removeTimeListener(TimeListener listener) {
		mTimeListeners.remove(listener);
	}

	/**
	 * A second call while the timer runs changes nothing.
	 */
	public void startTimer() {
		if (!started) {
			started = true;
			mHandler.postDelayed(tick, INTERVAL);
		}
	}
}
