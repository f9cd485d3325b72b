/*
 * Gives the rentebex tests two helpers. waitForOnline fails with an AssertionError after
 * MainLooper's 15 s, and get returns the whole response body as one string.
 */
package rentebex;

import java.io.InputStream;
import java.net.URL;

import rentebex.handler.OnlineHandler;
import testsupport.MainLooper;

/** Shared by the rentebex tests: waits for the online document and talks to the backend stand-in directly. */
final class KengTestSupport {

	/** Waits until the online document the app asked for at start has arrived. */
	static void waitForOnline() throws Exception {
		MainLooper.waitFor(() -> OnlineHandler.getInstance().getDocument() != null);
	}

	/** A GET to the backend stand-in, as the test (not the app) makes it. */
	static String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18090/" + pathAndQuery).openStream()) {
			// The \A delimiter makes next() return the whole stream as a single token.
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
