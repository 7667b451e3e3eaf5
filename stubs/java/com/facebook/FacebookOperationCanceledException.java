// Stand-in for the Facebook SDK 3.x, not the real library: a login or dialog the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
