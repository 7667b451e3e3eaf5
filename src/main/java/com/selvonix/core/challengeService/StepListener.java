package com.selvonix.core.challengeService;

/**
 * Told by StepDetector of each step it finds in the accelerometer signal.
 */
public interface StepListener {

	public void onStep();

	public void registerSensors();

	public void unRegisterSensors();
}
