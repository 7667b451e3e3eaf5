package com.selvonix.challengemode;

/**
 * Type of the acceptance screens' objchChallengeDetailsBean field; nothing fills it.
 */
public class ChallengeDetailsBean {

}
