/*
 * Runs the launcher activity, SplashScreen, under Robolectric against the server that TestServer
 * starts. It then follows each activity the current screen starts until a screen starts no other.
 * It prints the visible texts of that last screen by walking its view tree depth first. It also
 * draws the screen's decor view into a PNG file under target.
 */
package com.selvonix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvonix.SplashScreen;
import com.selvonix.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: runs the launcher activity under Robolectric with the server replacement from stubs/ on this
 * machine, follows the start-up to the first screen a user sees, prints that screen's visible texts and writes
 * target/start-screen.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// At most ten hops. Each hop idles the main looper for ten seconds of simulated time so
		// that delayed start-ups fire. It then builds the activity the current screen started. The
		// loop ends early once a screen starts nothing.
		for (int hop = 0; hop < 10; hop++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The started intent names its target only by class name, so the class is loaded by
			// that name and checked to be an Activity. It is then built with the same intent,
			// extras included.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("First screen: " + screen.getClass().getName());
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, so a zero width or height makes
		// createBitmap throw. NATIVE graphics mode is what lets draw render real pixels into it.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any of its ancestors is not visible, so a hidden
		// branch is skipped whole. TextViews with empty text are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
