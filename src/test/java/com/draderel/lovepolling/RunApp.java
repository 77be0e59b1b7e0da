/*
 * Drives the app screen by screen inside Robolectric. It first stores the host and port from the
 * "server" system property as the app's server address, then launches ActLauch with a MAIN intent.
 * From there it follows the chain of activities each screen starts, for at most ten screens. On
 * each screen it pumps the main looper until the activity starts another or about three seconds
 * pass, saves a screenshot, and takes the next started intent as the following screen.
 */
package com.draderel.lovepolling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.draderel.lovepolling.act.ActLauch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric the way Android does: MApplication, then the launcher ActLauch,
 * then each activity the app starts, with a PNG of every screen in target/screens/.
 * Run: mvn -q test -Dtest=RunApp -Dserver=127.0.0.1:8080 (the stand-in server running there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		// The property must be "host:port". A value with no colon splits into one element, so
		// server[1] throws.
		String[] server = System.getProperty("server", "127.0.0.1:8080").split(":");
		F.setPortIp(RuntimeEnvironment.getApplication(), server[0], server[1]);
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ActLauch.class));
		// The loop stops when a screen starts nothing (intent is null) or after ten screens, so
		// screens that keep starting each other cannot loop forever.
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// The wait is at most 100 rounds of idle plus a 30 ms sleep, about 3 s. This lets
			// background replies reach the main thread before the screenshot is taken.
			for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(30);
			}
			AppTest.screenshot(activity, screen + "-" + type.getSimpleName());
			System.out.println("screen " + screen + ": " + type.getName());
			intent = shadowOf(activity).getNextStartedActivity();
			// Intents with no component cannot be built as activities here, so they are logged and
			// skipped until an explicit intent or null turns up.
			while (intent != null && intent.getComponent() == null) {
				System.out.println("outside the app: " + intent);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}
}
