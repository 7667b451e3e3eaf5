// Stand-in for the Facebook SDK 3.x, not the real library: the error a stand-in call reports.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
