package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

public class TextExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Loads a form (or a saved document) in dir and exports it as type to out. */
	static void export(File dir, String form, String dataSource, String arg, String type, File out) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir.getPath() + "/", form, dataSource, arg, "TYPE6");
		viewer.setExportParams(type, out.getPath());
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
	}

	/** The sample report over samples/sales.txt, with the title argument Q3, exported as type to out. */
	static void export(File out, String type) throws Exception {
		export(SAMPLES, "sample.jrf", "sales#\"" + sales() + "\"", "title#Q3", type, out);
	}

	private static String sales() throws Exception {
		return new String(Files.readAllBytes(new File(SAMPLES, "sales.txt").toPath()));
	}

	private String export(String type) throws Exception {
		File out = new File(tmp.getRoot(), "sample.txt");
		export(out, type);
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	@Test
	public void dump() throws Exception {
		for (String t : new String[] { "text", "text_no_omit" })
			System.out.println("=== " + t + "\n" + export(t));
	}
}
