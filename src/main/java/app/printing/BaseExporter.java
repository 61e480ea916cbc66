package app.printing;

import com.syroria.report.preview.UbiViewer;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import model.PrintContext;

/**
 * Common state of every exporter: the viewer, the report context, the page range and the page
 * geometry (points). Subclasses write the pages in export().
 */
public abstract class BaseExporter {

	/** All exporters close/save their output under this one lock. */
	static final Object lock = new Object();

	protected UbiViewer viewer;
	protected JFrame frame;
	protected PrintContext context;
	protected int startPage;
	protected int endPage;
	protected double width;
	protected double height;
	protected double leftMargin;
	protected double topMargin;
	protected double rightMargin;
	protected double bottomMargin;
	protected double scale;
	protected String format;

	/**
	 * Margins come in the order the callers pass them: right, bottom, left, top.
	 */
	public BaseExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		this.viewer = viewer;
		this.frame = frame;
		this.context = context;
		this.startPage = startPage;
		this.endPage = endPage;
		this.width = width;
		this.height = height;
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.scale = scale;
		this.format = format;
	}

	public abstract void export() throws IOException, InterruptedException;

	/**
	 * Returns false when the chosen file exists and the user declines to overwrite it.
	 */
	public boolean confirmFileSelection(JFileChooser chooser) {
		File f = chooser.getSelectedFile();
		if (f == null)
			return false;
		if (!f.exists())
			return true;
		int answer = JOptionPane.showConfirmDialog(chooser, f.getName() + " already exists. Overwrite?",
				"Save", JOptionPane.YES_NO_OPTION);
		return answer == JOptionPane.YES_OPTION;
	}
}
