/*
 * Exports pages as JPEG files through the common page loop. beginPage makes a fresh white image of
 * the paper size times the viewer's imageScale, shifted by the scaled margins. finishPage writes
 * the start page to the chosen file and each later page to a name with _page added.
 */
package app.printing;

import com.syroria.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import model.PrintContext;

/**
 * Writes each page as a JPEG image of the paper size at the viewer's image scale: the first
 * page to the export file, page n after it to stem_n.jpg beside it.
 */
public class ImageExporter extends BaseExporter {

	private File file;
	private BufferedImage image;
	/**
	 * The page being drawn, set in beginPage so that finishPage can name the file.
	 */
	private int page;

	public ImageExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		file = targetFile(".jpg", "JPEG images (*.jpg)");
		if (file == null)
			return;
		scale = viewer.imageScale;
		writePages();
	}

	protected Graphics2D beginPage(int page) {
		this.page = page;
		// For example, a 595 by 842 page at scale 2 gives a 1190 by 1684 image, with any fraction
		// dropped.
		image = new BufferedImage((int) (width * scale), (int) (height * scale), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.black);
		g.translate(leftMargin * scale, topMargin * scale);
		return g;
	}

	protected void finishPage(Graphics2D g) throws IOException {
		g.dispose();
		File out = file;
		if (page > startPage) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// For example, page 3 of report.jpg goes to report_3.jpg, and a name without a dot
			// just gets _3 appended.
			out = new File(file.getParentFile(), dot < 0 ? name + "_" + page : name.substring(0, dot) + "_" + page + name.substring(dot));
		}
		ImageIO.write(image, "jpg", out);
	}
}
