package com.selvonix;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to display different messages.
 *
 */
public final class CommonUtilities {

	// server registration url
	public static final String SERVER_URL = "http://192.168.1.19/gcm_server_php/testfile.php"; 
		
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String TAG = "SelvoNix GCM";

    /**
     * Receivers must register for exactly this action string to get the message.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.omtech.selvonix.pushnotifications.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message)
    {
        // Implicit broadcast: every registered receiver for the action gets the text under
        // EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
