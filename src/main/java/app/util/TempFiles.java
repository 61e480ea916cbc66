package app.util;

import java.io.File;

/**
 * Temporary file names for one form request of the DRM path: newName() gives a unique stem, and
 * each kind of file gets its own path in the system temp directory.
 */
public class TempFiles {
	private static long counter = 0;

	public static synchronized String newName() {
		counter++;
		return "rpt" + System.currentTimeMillis() + "_" + ProcessHandle.current().pid() + "_" + counter;
	}

	public static String responseFile(String stem) {
		return path(stem, ".res");
	}

	public static String decodedFile(String stem) {
		return path(stem, ".dec");
	}

	public static String formFile(String stem) {
		return path(stem, ".jrf");
	}

	public static String commonXmlFile(String stem) {
		return path(stem, "_common.xml");
	}

	private static String path(String stem, String suffix) {
		return new File(System.getProperty("java.io.tmpdir"), stem + suffix).getPath();
	}
}
