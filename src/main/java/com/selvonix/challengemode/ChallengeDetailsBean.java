package com.selvonix.challengemode;

/**
 * Type of the acceptance screens' objChallengeDetailsBean field; nothing fills it.
 */
public class ChallengeDetailsBean {

}
