package com.selvonix.core.challengeService;

import com.selvonix.core.challengeService.IStepServiceCallbackChallenge;

/**
 * Binder of ChallengeStepService: the running challenge screen registers its callback here.
 */
interface IStepServiceChallenge {
	boolean isRunning();
	void setSensitivity(int sens);
	void registerCallback(IStepServiceCallbackChallenge cb);
	void unregisterCallback(IStepServiceCallbackChallenge cb);
}
