package common;

/** User messages by code; no translations are installed, so the fallback text is returned. */
public class MessageCatalog {

	public static String getMessage(int code, String fallback) {
		return fallback;
	}
}
