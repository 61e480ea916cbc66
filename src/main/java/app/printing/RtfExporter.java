/*
 * Builds an RTF file from the text boxes that TextBoxExporter gathers per page. write builds the
 * body first, giving each new font face the next number. It then wraps the body with a header
 * whose font table lists the faces in that order, and writes the result as ASCII bytes, which
 * escape's output stays within.
 */
package app.printing;

import com.syroria.report.preview.UbiViewer;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JFrame;

import model.PrintContext;

/**
 * RTF export: the pages' text boxes as paragraphs in their font (face, size, bold, italic), with
 * a font table of the faces used; a page break between pages.
 */
public class RtfExporter extends TextBoxExporter {

	public RtfExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		export(".rtf", "RTF");
	}

	protected void write(File file) throws IOException {
		Vector faces = new Vector();
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < pages.size(); i++) {
			if (i > 0)
				body.append("\\page\n");
			Vector boxes = (Vector) pages.elementAt(i);
			for (int j = 0; j < boxes.size(); j++) {
				Object[] box = (Object[]) boxes.elementAt(j);
				Font font = (Font) box[2];
				if (!faces.contains(font.getName()))
					faces.addElement(font.getName());
				// \fs counts half-points, so a 12-point font gives \fs24. \plain clears the
				// formatting left by the previous box.
				body.append("\\pard\\plain\\f").append(faces.indexOf(font.getName())).append("\\fs")
						.append(font.getSize() * 2).append(font.isBold() ? "\\b" : "").append(font.isItalic() ? "\\i" : "")
						.append(' ').append(escape((String) box[1])).append("\\par\n");
			}
		}
		// The font table comes after the body in the code because the faces are known only once
		// every box has been seen.
		StringBuffer rtf = new StringBuffer("{\\rtf1\\ansi\\deff0\n{\\fonttbl");
		for (int i = 0; i < faces.size(); i++)
			rtf.append("{\\f").append(i).append(' ').append(escape((String) faces.elementAt(i))).append(";}");
		rtf.append("}\n").append(body).append("}\n");
		Files.write(file.toPath(), rtf.toString().getBytes("US-ASCII"));
	}

	/** The text in RTF: \, { and } escaped, line breaks and tabs as controls, other than ASCII as \\u. */
	private static String escape(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '{' || c == '}')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\line ");
			else if (c == '\t')
				sb.append("\\tab ");
			else if (c > 127)
				sb.append("\\u").append((int) (short) c).append('?');
			else if (c != '\r')
				sb.append(c);
		}
		return sb.toString();
	}
}
