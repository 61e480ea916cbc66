package com.syroria.report.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JPanel;

import org.junit.Test;

import model.MetaColumnSet;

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

	/** The README's start (main with six arguments builds this viewer): TYPE2 loads the sample form and its rows. */
	@Test
	public void startLoadsTheSampleFormAndItsRows() throws Exception {
		String rows = new String(Files.readAllBytes(new File("samples/sales.txt").toPath()));
		UbiViewer viewer = new UbiViewer("", "", "", "samples/", "sample.jrf", "sales#\"" + rows + "\"");
		assertEquals("", viewer.getLastError());
		assertEquals(rows, ((MetaColumnSet) viewer.currentForm.getSelectSets("sales").get("sales")).getDataSource());
	}

	/** The preview panel gives the layout of its container the size it was given. */
	@Test
	public void pagePanelGivesItsContainerItsSize() {
		PagePanel panel = new PagePanel();
		panel.setPreferredSize(new Dimension(300, 400));
		JPanel container = new JPanel(new BorderLayout());
		container.add(panel);
		assertEquals(new Dimension(300, 400), container.getPreferredSize());
	}

	/** The byte-array loadReport drops the form it loaded before; called again for the same form, it loads the form again. */
	@Test
	public void byteLoadReportTwiceForTheSameForm() throws Exception {
		String rows = new String(Files.readAllBytes(new File("samples/sales.txt").toPath()));
		UbiViewer viewer = new UbiViewer(true);
		for (int i = 0; i < 2; i++) {
			viewer.loadReport("".getBytes(), "".getBytes(), "".getBytes(), "samples/".getBytes(), "sample.jrf".getBytes(),
					("sales#\"" + rows + "\"").getBytes(), "title#Q3".getBytes(), "TYPE2".getBytes(), "UTF-8");
			assertEquals("", viewer.getLastError());
			assertEquals(rows, ((MetaColumnSet) viewer.currentForm.getSelectSets("sales").get("sales")).getDataSource());
		}
	}
}
