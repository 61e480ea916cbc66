package logging;

/** The engine's log: messages and exceptions go to standard error. */
public class DataLogger {

	public static void log(String message) {
		System.err.println(message);
	}

	public static void log(Throwable t) {
		if (t != null)
			t.printStackTrace();
	}
}
