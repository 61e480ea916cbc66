package com.syroria.report.preview;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class UbiViewerStartTest {

	@Test
	public void startWithMissingFormReportsThatTheFormWasNotReceived() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "no-such-form-dir");
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			UbiViewer.main(new String[] { "", "", "", dir.getPath() + "/", "missing.jrf", "" });
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString(), captured.toString().contains("Can't receive Form"));
	}
}
