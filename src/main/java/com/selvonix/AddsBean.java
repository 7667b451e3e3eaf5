package com.selvonix;

/**
 * Element type of ChallengeStepService.listOfAdds; nothing fills it.
 */
public class AddsBean {

}
