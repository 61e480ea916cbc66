package app.printing;

import com.syroria.report.file.ExtensionFileFilter;
import com.syroria.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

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
	 * The file to write: viewer.exportFileName, else the one picked in a save dialog (null when
	 * the dialog is cancelled or the overwrite declined).
	 */
	protected File targetFile(String extension, String description) {
		if (viewer.exportFileName != null)
			return new File(viewer.exportFileName);
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new ExtensionFileFilter(extension, description));
		String name = viewer.getJrfFileName();
		if (name.indexOf(".") != -1)
			name = name.substring(0, name.lastIndexOf("."));
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name + extension));
		if (chooser.showSaveDialog(viewer.frame) != JFileChooser.APPROVE_OPTION || !confirmFileSelection(chooser))
			return null;
		return chooser.getSelectedFile();
	}

	/**
	 * The page loop of every exporter: pages 1..endPage, those before startPage laid out without
	 * drawing on a scratch image, the others drawn (the master form first, then the report) on the
	 * Graphics2D that beginPage gives and handed to finishPage; a loaded URF document has its
	 * pages painted instead. The output is then closed under the lock.
	 */
	protected void writePages() throws IOException {
		boolean loaded = viewer.isURF && viewer.document != null;
		Graphics2D scratch = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		for (int i = 1; i <= endPage; i++) {
			if (loaded) {
				if (i >= startPage) {
					Graphics2D g = beginPage(i);
					viewer.document.paintPage(g, scale, i);
					finishPage(g);
				}
				continue;
			}
			context.pageCache = new Hashtable();
			context.pageNumber = i;
			if (i < startPage) {
				context.getRenderer().drawPage(context, scratch, 0, false, scale, 0, 0);
				continue;
			}
			Graphics2D g = beginPage(i);
			PrintContext master = viewer.masterForm;
			if (master != null) {
				master.getRenderer().resetData(master);
				master.pageNumber = i;
				master.pageCount = context.pageCount;
				master.getRenderer().drawPage(master, g, 0, true, scale, 0, 0);
				master.getRenderer().getContainer("MP").setPageIndex(0);
			}
			context.getRenderer().drawPage(context, g, 0, true, scale, 0, 0);
			finishPage(g);
		}
		synchronized (lock) {
			close();
		}
	}

	/** The Graphics2D of the format that page (1-based) is drawn on; used by writePages. */
	protected Graphics2D beginPage(int page) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + ".beginPage");
	}

	/** Called by writePages after a page is drawn. */
	protected void finishPage(Graphics2D g) throws IOException {
	}

	/** Writes and closes the output; writePages calls it under the lock. */
	protected void close() throws IOException {
	}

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
