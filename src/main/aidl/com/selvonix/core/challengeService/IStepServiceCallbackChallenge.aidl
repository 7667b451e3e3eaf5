package com.selvonix.core.challengeService;

/**
 * Told by ChallengeStepService of each counted step (the total) and of the time since "starttime"
 * (ms).
 */
interface IStepServiceCallbackChallenge {
	void stepsChanged(int value);
	void timeChanged(long value);
}
