package com.selvonix.core.challengeService;

/**
 * Told by TimeDetector once a second after its timer is started.
 */
public interface TimeListener {

	public void onTimeChanged();
}
