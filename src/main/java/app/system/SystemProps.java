package app.system;

/**
 * Access to the system properties from report expressions.
 */
public class SystemProps {

	/** The system property, "" when it is not set. */
	public static String getProperty(String name) {
		return System.getProperty(name, "");
	}
}
