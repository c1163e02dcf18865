package unnamed;

/**
 * Debug log to the console, off unless enabled.
 */
public final class AppLog {
	private static boolean enabled = false;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void log(String msg) {
		if (enabled) {
			System.out.println(msg);
		}
	}
}
