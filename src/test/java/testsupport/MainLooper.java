/*
 * The condition is checked before each idle, so a condition that is already true returns at once.
 * Each pass runs all due main-looper tasks, then sleeps 20 ms so other threads can post their
 * answers.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits on Robolectric's paused main looper: idles it until the condition holds, 15 s at most. */
public final class MainLooper {

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
