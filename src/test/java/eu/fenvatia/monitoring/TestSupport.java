package eu.fenvatia.monitoring;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/**
 * Waits for what the monitoring threads do, and captures what they print.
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
}
