/*
 * Checks under Robolectric that CommonUtilities.displayMessage sends a broadcast, the first one
 * recorded, whose action is DISPLAY_MESSAGE_ACTION and whose EXTRA_MESSAGE extra carries the given
 * text.
 */
package com.selvonix;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageTest {

	@Test
	public void pushTextIsBroadcastUnderTheDisplayAction() {
		Application app = RuntimeEnvironment.getApplication();
		CommonUtilities.displayMessage(app, "hello");
		// Robolectric records broadcasts sent through the application, so index 0 is the first one
		// sent in this test.
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, sent.get(0).getAction());
		assertEquals("hello", sent.get(0).getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}
}
