package eu.fenvatia.monitoring;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Waits for what the monitoring threads do, captures what they print, and answers the requests of
 * the tests' HTTP servers.
 */
public final class TestSupport {
	private static final PrintStream ORIGINAL_OUT = System.out;

	private TestSupport() {
	}

	/** Polls the condition for at most 20 seconds and returns its last value. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** Sends System.out into the returned buffer until restoreOut() is called. */
	public static ByteArrayOutputStream captureOut() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		return out;
	}

	public static void restoreOut() {
		System.setOut(ORIGINAL_OUT);
	}

	/** Whether a thread of this name is alive. */
	public static boolean threadAlive(String name) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive());
	}

	/** Answers an exchange with the code and the body (none when empty). */
	public static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
