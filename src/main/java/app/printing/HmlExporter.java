package app.printing;

import callenix.writer.CallenixHeaderWriter;

import com.syroria.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;

import model.PrintContext;

/**
 * HML export through CallenixHeaderWriter: a section per page, a paragraph per text box, its text
 * one run in the char shape of the box's font (face, size, bold and italic), the shape shared by
 * the boxes of an equal font.
 */
public class HmlExporter extends TextBoxExporter {

	public HmlExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		export(".hml", "HML");
	}

	protected void write(File file) throws IOException {
		CallenixHeaderWriter writer = new CallenixHeaderWriter();
		writer.setVersion("2.1");
		for (int i = 0; i < pages.size(); i++) {
			writer.startNewSection();
			Vector boxes = (Vector) pages.elementAt(i);
			for (int j = 0; j < boxes.size(); j++) {
				Object[] box = (Object[]) boxes.elementAt(j);
				Font font = (Font) box[2];
				int shape = writer.addCharShape(font.getName(), font.getStyle(), font.getSize(), Color.black);
				writer.addTextRun(0, 0, shape, 0, font.getSize(), 0, (String) box[1], 0, 100, 0, 100, 0, 0, null,
						0, Color.black, Color.black, false, 1, 0, 0, 0, 0, null, 0, 0, 0);
			}
		}
		writer.save(file.getPath());
	}
}
