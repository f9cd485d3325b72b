package rentebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import rentebex.handler.OnlineHandler;

/** Shared by the rentebex tests: waits on the paused main looper and talks to the backend stand-in directly. */
final class KengTestSupport {

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the online document the app asked for at start has arrived. */
	static void waitForOnline() throws Exception {
		waitFor(() -> OnlineHandler.getInstance().getDocument() != null);
	}

	/** A GET to the backend stand-in, as the test (not the app) makes it. */
	static String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18090/" + pathAndQuery).openStream()) {
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
