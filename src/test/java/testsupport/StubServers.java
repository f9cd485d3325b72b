/*
 * Runs a server as a separate java process from its single source file, reachable on 127.0.0.1.
 * start is synchronized and remembers names. It returns at once when the port already answers,
 * even if another process holds it. A start that fails, or does not listen within 60 s, throws
 * IllegalStateException.
 */
package testsupport;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/** Starts a stand-in server of stubs/ (java stubs/NAME.java PORT) once per JVM and stops it at exit. */
public final class StubServers {
	private static final Map<String, Process> started = new HashMap<>();

	public static synchronized void start(String name, int port) {
		if (started.containsKey(name) || listening(port)) {
			return;
		}
		try {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			Process p = new ProcessBuilder(java, "stubs/" + name + ".java", String.valueOf(port)).inheritIO().start();
			started.put(name, p);
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			long end = System.currentTimeMillis() + 60000;
			// Polls the port every 100 ms; a process that has already exited fails at once instead
			// of waiting out the 60 s.
			while (!listening(port)) {
				if (!p.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException(name + " did not start on port " + port);
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			// A connect that succeeds within 200 ms counts as listening, and any failure counts as
			// not listening.
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
