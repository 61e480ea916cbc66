/*
 * Writes a report's pages to a .docx file through a DocxWriter. The target path comes either from
 * the constructor or from a Swing save dialog. The writer's graphics are installed on the shared
 * DocxExporter. Each page from startPage to endPage is drawn onto them between beginPage and
 * endPage, either by the report renderer (with an optional master form first) or by a loaded URF
 * document. Page progress goes to the viewer's socket when one is open, and the writer is closed
 * under BaseExporter.lock.
 */
package app.printing;

import docx.DocxPage;
import docx.DocxWriter;
import logging.DataLogger;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

class DocxSaveTask {
	private final DocxExporter exporter;
	String filePath = null;

	public DocxSaveTask(DocxExporter exporter, String filePath) {
		this.exporter = exporter;
		this.filePath = filePath;
	}

	public final void export() throws IOException {
		exportDocx();
	}

	public final void exportDocx() throws IOException {
		JFileChooser fileChooser = null;
		int returnVal = 0;
		String fileName = this.exporter.viewer.getJrfFileName();

		// Only the part after the last dot is cut: "q3.sales.jrf" gives "q3.sales", and a name
		// without a dot is kept whole.
		if (fileName.indexOf(".") != -1)
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		if (this.filePath == null) {
			fileChooser = new JFileChooser();
			fileChooser.resetChoosableFileFilters();

			com.syroria.report.file.ExtensionFileFilter ef = new com.syroria.report.file.ExtensionFileFilter(".docx",
					"Microsoft Word Files(*.docx)");
			fileChooser.addChoosableFileFilter(ef);

			fileChooser.setFileFilter(ef);

			fileChooser.setDialogTitle("Save Result docx");
			fileChooser.setApproveButtonText("Save");
			fileChooser.setApproveButtonToolTipText("Save docx");
			fileChooser.setApproveButtonMnemonic('s');
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.rescanCurrentDirectory();
			// The extension is read back from the filter just selected, so the suggested name is
			// the base name plus ".docx".
			String fileExt = ((com.syroria.report.file.ExtensionFileFilter) fileChooser.getFileFilter()).getExtension();

			fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName + fileExt));

			returnVal = fileChooser.showSaveDialog(this.exporter.viewer.frame);
		}
		// A cancelled or failed dialog skips the whole export; only the debug finish message still
		// prints.
		if ((this.filePath != null) || (returnVal == JFileChooser.APPROVE_OPTION)) {
			File f;
			String fileExt;
			if (this.filePath == null) {
				// A false result from the exporter's confirmFileSelection ends the export before
				// anything is written.
				if (!this.exporter.confirmFileSelection(fileChooser)) {
					return;
				}
				f = fileChooser.getSelectedFile();

				// The dialog's all-files filter has no extension: the document is still a .docx.
				fileExt = fileChooser.getFileFilter() instanceof com.syroria.report.file.ExtensionFileFilter
						? ((com.syroria.report.file.ExtensionFileFilter) fileChooser.getFileFilter()).getExtension() : ".docx";
			} else {
				f = new File(this.filePath);
				fileExt = ".docx";
			}
			String fpath = f.getPath();

			// A trailing extension equal to fileExt is cut so that appending fileExt does not
			// double it: "out/report.docx" becomes "out/report", while "out/report.v2" is kept and
			// written as "out/report.v2.docx".
			if ((fpath.lastIndexOf(".") != -1) && (fpath.substring(fpath.lastIndexOf("."), fpath.length()).equals(fileExt)))
				fpath = fpath.substring(0, fpath.lastIndexOf("."));
			else if ((fpath.lastIndexOf(".") != -1)
					&& (fpath.substring(fpath.lastIndexOf("."), fpath.length()).equals(".docx"))) {
				fileExt = ".docx";
			}

			try {
				this.exporter.scale = 1.0D;

				Image image = null;
				// The graphics of this 10 by 10 image receive the pages laid out before startPage;
				// this method never reads its pixels.
				image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);

				boolean landscape = false;

				// Any orientation string other than exactly "Landscape" gives a portrait page.
				if (this.exporter.context.getPageSetup().getOrientation().equals("Landscape")) {
					landscape = true;
				}
				if (this.exporter.viewer.isDebug)
					System.out.println("Word Exporting Start..");
				int version = 2007;

				String paperName = "";
				if (this.exporter.viewer.isURF) {
					paperName = this.exporter.viewer.document.getPaperName();
				} else {
					paperName = this.exporter.context.getPageSetup().getPaperName();
				}
				// The exporter's paper size: the page setup of a loaded URF document has none.
				DocxWriter docx = new DocxWriter(version, fpath + fileExt,
						new Dimension((int) this.exporter.width, (int) this.exporter.height), landscape, paperName,
						(int) this.exporter.leftMargin, (int) this.exporter.topMargin, (int) this.exporter.rightMargin,
						(int) this.exporter.bottomMargin, (int) this.exporter.headerMargin,
						(int) this.exporter.footerMargin);

				// The writer's graphics become the exporter's graphics. The page loop later casts
				// them to DocxPage, so they must come from this writer.
				DocxExporter.setGraphics(this.exporter, docx.getGraphics());

				if (this.exporter.viewer.isURF) {
					this.exporter.viewer.document.resetPages();
				}
				int pages = this.exporter.endPage - this.exporter.startPage + 1;
				for (int i = 1; i <= this.exporter.endPage; i++) {
					if (!this.exporter.viewer.isURF) {
						// Each report page starts with a fresh pageCache table.
						this.exporter.context.pageCache = new Hashtable();
						this.exporter.context.pageNumber = i;
					}
					if (i < this.exporter.startPage) {
						// pages before the range are still laid out so that page state carries over
						if (!this.exporter.viewer.isURF)
							this.exporter.context.getRenderer().drawPage(this.exporter.context,
									(Graphics2D) image.getGraphics(), 0, false, this.exporter.scale, 0, 0);
					} else {
						if (this.exporter.viewer.isDebug) {
							System.out.println("Exporting  : Page " + i + " / " + pages);
						}
						docx.beginPage((DocxPage) DocxExporter.getGraphics(this.exporter));

						if (!this.exporter.viewer.isURF) {
							// The master form is drawn first, with this page's number and the
							// report's page count, so the report page is drawn over it; its "MP"
							// container's page index is then set back to 0.
							if (this.exporter.viewer.masterForm != null) {
								this.exporter.viewer.masterForm.getRenderer().resetData(this.exporter.viewer.masterForm);

								this.exporter.viewer.masterForm.pageNumber = i;
								this.exporter.viewer.masterForm.pageCount = this.exporter.context.pageCount;

								this.exporter.viewer.masterForm.getRenderer().drawPage(this.exporter.viewer.masterForm,
										DocxExporter.getGraphics(this.exporter), 0, true,
										this.exporter.scale, 0, 0);

								this.exporter.viewer.masterForm.getRenderer().getContainer("MP").setPageIndex(0);
							}
							this.exporter.context.getRenderer().drawPage(this.exporter.context,
									DocxExporter.getGraphics(this.exporter), 0, true,
									this.exporter.scale, 0, 0);
						} else if (this.exporter.viewer.document != null) {
							this.exporter.viewer.document.paintPage(DocxExporter.getGraphics(this.exporter),
									this.exporter.scale, i);
						}
						((DocxPage) DocxExporter.getGraphics(this.exporter)).endPage();
					}
					// Progress is sent for every page up to endPage, including those before
					// startPage, as the UTF-8 bytes of "^page#" plus the number, e.g. "^page#3".
					if (this.exporter.viewer.socketOutput != null) {
						this.exporter.viewer.socketOutput.write(("^page#" + i).getBytes("UTF-8"));
						this.exporter.viewer.socketOutput.flush();
					}
				}
				// close runs while holding BaseExporter.lock, so it cannot overlap other code that
				// synchronizes on that lock.
				synchronized (BaseExporter.lock) {
					docx.close();
				}

			} catch (Exception e) {
				// The message is logged, and the exception itself is rethrown to the caller.
				DataLogger.log("ExportDocx : " + e.getMessage());
				throw e;
			}
		}
		if (this.exporter.viewer.isDebug)
			System.out.println("Word Exporting finished..");
	}
}
