package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

public class ImageExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String sampleData() throws Exception {
		return "sales#\"" + new String(Files.readAllBytes(new File(SAMPLES, "sales.txt").toPath())) + "\"";
	}

	@Test
	public void explore() throws Exception {
		File out = new File("/tmp/r3/sample.jpg");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "title#Q3", "TYPE6");
		viewer.setExportParams("image", out.getPath());
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());

		UbiViewer v = new UbiViewer(true);
		v.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf,sample.jrf", sampleData(), "title#Q3", "TYPE6");
		v.isStreaming = true;
		v.isSvg = true;
		ByteArrayOutputStream sock = new ByteArrayOutputStream();
		v.socketOutput = sock;
		v.setExportParams("urf", "/tmp/r3/stream.urf");
		System.out.println("load " + v.loadReport() + " " + v.getLastError());
		Files.write(new File("/tmp/r3/sock.svg").toPath(), sock.toByteArray());
		for (int p = 1; p <= 3; p++) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			UbiViewer w = new UbiViewer(true);
			System.out.println("page " + p + " " + w.sendSvgPage(o, "/tmp/r3/stream.xml", "/tmp/r3/stream.xmlinfo", p) + " " + w.getLastError());
			Files.write(new File("/tmp/r3/page" + p + ".svg").toPath(), o.toByteArray());
		}
	}
}
