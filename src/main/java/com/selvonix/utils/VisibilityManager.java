/*
 * Holds two static visibility flags that any code can set and read process-wide, each false until
 * set, plus a per-instance active-screen string. The two flags are independent, so setting one
 * leaves the other unchanged.
 */
package com.selvonix.utils;

public class VisibilityManager {

    private String activeChatPerson;
    private String activeScreen;
    private static boolean mIsVisible = false;
    
	public static void setIsVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}
	
	public static boolean getIsVisible() {
		return mIsVisible;
	}
	
    public String getActiveScreen() {
        return activeScreen;
    }
    public void setActiveScreen(String activeScreen) {
        this.activeScreen = activeScreen;
    }
    
    private static boolean activityVisible = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void setActivityVisible(boolean isVisible) {
    	activityVisible = isVisible;
    } 
}
