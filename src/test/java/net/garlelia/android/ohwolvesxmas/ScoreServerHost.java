/*
 * Runs stubs/ScoreServer.java as a child Java process and points the app at it through the
 * ohwolvesxmas.url_base system property. start() picks a free port on its first call and restarts
 * the process on that same port afterwards; stop() ends the process and waits for it.
 */
package net.garlelia.android.ohwolvesxmas;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the score server's stand-in (stubs/ScoreServer.java) on this machine's loopback and
 * points the app at it, as the README's setting does.
 */
public class ScoreServerHost {
	private static int port;
	private static Process server;

	public static synchronized void start() throws Exception {
		if (port == 0) {
			// Binding port 0 lets the system pick a free port. The socket closes at once, so the
			// port is likely, but not sure, to still be free.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			System.setProperty("ohwolvesxmas.url_base", "http://127.0.0.1:" + port + "/");
		}
		stop();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		// Blocks until the child prints its first line; the "listening" message means it is
		// serving.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (line == null || !line.contains("listening")) {
			throw new IOException("the score server did not start: " + line);
		}
	}

	public static synchronized void stop() throws InterruptedException {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}
}
