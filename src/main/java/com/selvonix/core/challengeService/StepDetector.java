package com.selvonix.core.challengeService;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

/**
 * Finds steps in the accelerometer signal. The magnitude of the acceleration is compared with its
 * slowly following mean (gravity at rest); a step is one swing of the magnitude below the mean and
 * then above it, each by more than the limit set by the sensitivity. Readings at rest stay near the
 * mean and give no steps. There is one instance per process.
 */
public class StepDetector implements SensorEventListener {

	/**
	 * Share of each reading taken into the mean; at 50 readings a second the mean follows within
	 * about a second, slower than a step.
	 */
	private static final float MEAN_FACTOR = 0.02f;

	private static StepDetector instance;

	/**
	 * Swing in m/s² each side of the mean; 10 divided by the sensitivity, so a higher sensitivity
	 * counts smaller swings.
	 */
	private static float mLimit = 1.0f;

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

	private float mMean = 0;

	private boolean mBelow = false;

	public static StepDetector getInstance(Context context) {
		if (instance == null) {
			instance = new StepDetector();
		}
		return instance;
	}

	public static void setSensitivity(int sensitivity) {
		if (sensitivity > 0) {
			mLimit = 10f / sensitivity;
		}
	}

	public void addStepListener(StepListener listener) {
		mStepListeners.add(listener);
	}

	public void removeStepListener(StepListener listener) {
		mStepListeners.remove(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null
				&& event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (mMean == 0) {
			mMean = magnitude;
		}
		mMean = mMean + (magnitude - mMean) * MEAN_FACTOR;
		float swing = magnitude - mMean;

		if (swing < -mLimit) {
			mBelow = true;
		} else if (mBelow && swing > mLimit) {
			mBelow = false;
			for (StepListener listener : mStepListeners) {
				listener.onStep();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
