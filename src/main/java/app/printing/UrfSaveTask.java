/*
 * Renders the exporter's pages into a UbiDocument and saves it to a path that is either given up
 * front or picked in a Swing save dialog. Sizes, flags, the print context and the viewer are all
 * read straight from the UrfExporter passed in, and its scale field is reset to 1.0 here. Pages
 * before startPage are drawn to a scratch image only, later ones become document pages, and the
 * document is saved while holding BaseExporter.lock, the lock UrfExporter.export also takes. For
 * the URFMARKANY export type, the per-page files named exportPath_N plus the extension are then
 * packed into the chosen file and deleted.
 */
package app.printing;

import app.expr.ExprParser;
import app.expr.ReportTextHelper;
import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.export.urf.UrfGraphics2D;
import com.syroria.report.file.ExtensionFileFilter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * Bound to one exporter and one target path; a single save() call runs the whole export.
 */
class UrfSaveTask {
	
	private final UrfExporter exporter;
	
	/**
	 * Target file path; null makes saveToFile ask for one with a save dialog.
	 */
	String outputPath = null;
	
	public UrfSaveTask(final UrfExporter aInstance, String aOutputPath) {
		exporter = aInstance;
		
		outputPath = aOutputPath;
	}
	
	/**
	 * Runs the whole save on the calling thread.
	 */
	public final void save()
	throws IOException
	{
			saveToFile();
	}

	
	private void saveToFile()
	throws IOException
	{		
		// The default name is the report file's name without its last extension, so "sales.q1.jrf"
		// gives "sales.q1".
		String defaultFilename = exporter.viewer.getJrfFileName();
		if ( defaultFilename.indexOf(".") != -1 ) {
			defaultFilename = defaultFilename.substring(0, defaultFilename.lastIndexOf(".") );
		}
		JFileChooser aFileChooser = null;
		
		int returnType = 0;
		Object oldfilter = null;
		String selectedExtension = "";
		
		if (outputPath == null) {
			
			aFileChooser = new JFileChooser();
			
			// Only the .urf filter is offered, and it is preselected, so the suggested name is the
			// default name plus .urf in the chooser's current directory.
			aFileChooser.resetChoosableFileFilters();		
									
			ExtensionFileFilter mddUrfFilter = 
			new ExtensionFileFilter(".urf", "Urf files (*.urf)");
			aFileChooser.addChoosableFileFilter(mddUrfFilter);
			aFileChooser.setFileFilter(mddUrfFilter);	
			
			aFileChooser.setDialogTitle("Save Result Urf");
			aFileChooser.setApproveButtonText("Save");
			aFileChooser.setApproveButtonToolTipText("Save Urf");
			aFileChooser.setApproveButtonMnemonic('s');
			aFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			aFileChooser.rescanCurrentDirectory();
						
			selectedExtension = ((ExtensionFileFilter)aFileChooser.getFileFilter()).getExtension();
			aFileChooser.setSelectedFile(new File(aFileChooser.getCurrentDirectory(), defaultFilename + selectedExtension));
			
			returnType = aFileChooser.showSaveDialog(exporter.viewer.frame);
		}		
		
				// Work goes on only with a given path or an approved dialog; a cancelled dialog
				// leaves without writing anything.
				if (outputPath != null || returnType == JFileChooser.APPROVE_OPTION) {
					
					File exportFile;
					String extension;
					
					if (outputPath == null) {
						
						// If the exporter declines the chosen file, the save ends here.
						if (exporter.confirmFileSelection(aFileChooser) == false) {
							return;
						}
						
						exportFile = aFileChooser.getSelectedFile();		
						// The dialog's all-files filter has no extension: the document is still a .urf.
						extension = aFileChooser.getFileFilter() instanceof ExtensionFileFilter
								? ((ExtensionFileFilter)aFileChooser.getFileFilter()).getExtension() : ".urf";
					} else {
						exportFile = new File(outputPath);
						extension = ".urf";
					}
					
					// A trailing ".urf" is removed and then added back through extension, so
					// "report" and "report.urf" both give the document path report.urf, while
					// "report.txt" gives report.txt.urf.
					String exportPath = exportFile.getPath();
					
					if ( exportPath.lastIndexOf(".") != -1 &&
							exportPath.substring( exportPath.lastIndexOf(".") , exportPath.length() ).equals(extension) ){
						exportPath = exportPath.substring( 0 , exportPath.lastIndexOf(".") );
					}
					else if ( exportPath.lastIndexOf(".") != -1 &&
							exportPath.substring( exportPath.lastIndexOf(".") , exportPath.length() ).equals(".urf") ) {
						extension = ".urf";
					}
					
					try {
						
						if ( exporter.viewer.isDebug )			System.out.println("Urf Exporting Start..");
						
						// The exporter's shared scale is reset to 1.0 before any page is drawn.
						exporter.scale = 1.0d;
						Image aImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
						
						Graphics2D appendG2D = null;
						
						UbiDocument document = new UbiDocument(aImage, exportPath+extension,
								(int)(exporter.width),
								(int)(exporter.height),
								(int)(exporter.leftMargin), (int)(exporter.topMargin), (int)(exporter.rightMargin), (int)(exporter.bottomMargin),
								exporter.context.getPageSetup().getPaperName(),
								exporter.context.getPageSetup().getOrientation(),
								exporter.context.getPageSetup().getResolution());
						
						document.setFontRevision(exporter.viewer.fontRevision);
						document.setDaemonId(exporter.viewer.daemonId);
						
						document.urfFormat = exporter.urfFormat;
						// URFMARKANY always splits files. Otherwise splitting follows
						// splitFiles.
						if ( exporter.viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 ) {
							document.splitFiles = true;
						}
						else {
							document.splitFiles = exporter.splitFiles;
						}
						document.plainTextMode = exporter.markAnyMode;
						document.gzipEnabled = exporter.gzipEnabled;
						document.firstPageOnly = ReportPrinter.canPrintSingleSheet(exporter.context);
						
						// In markAny mode the viewer goes to the document only when chart images
						// are not exported; textOption is set on the form and the context either
						// way.
						if (exporter.markAnyMode) {
							if ( !exporter.viewer.isExportChartImage ) {
								document.setViewer(exporter.viewer);
							}
							exporter.viewer.currentForm.textOption = 18;
							exporter.context.textOption = 18;
						}
					
					int currentSubReportIdx = 0, totalSubReport = 0, AddedIndex = 0;
					
					boolean excelSheetPerMasterPage = exporter.viewer.excelSheetPerMasterPage;
					// Same sheet bookkeeping as in UrfExporter: entry 0 of sheetStartPages must
					// exist when sheets per master page are on.
					if ( excelSheetPerMasterPage ) {
						totalSubReport = exporter.context.sheetStartPages.size();
						AddedIndex = Integer.parseInt(exporter.context.sheetStartPages.get(currentSubReportIdx).toString());
					}
					
					document.setSubject( ReportTextHelper.getReportValue(exporter.context,  exporter.context.getRenderer(), ExprParser.parse(exporter.context.getSubject()) ));
					
						
					for (  int iPage=1; iPage<=exporter.endPage; iPage++) {
						
						exporter.context.pageCache = new Hashtable();
						exporter.context.pageNumber = iPage;
						
						
						
						// Earlier pages are drawn to the scratch image with the drawing flag false
						// and are not added, which moves the renderer up to startPage.
						if ( iPage < exporter.startPage ) {
							exporter.context.getRenderer().drawPage(exporter.context, (Graphics2D)aImage.getGraphics(), 0, false, exporter.scale, 0, 0);
						}
						else {								
							
							int total = exporter.endPage - exporter.startPage + 1;							
							if ( exporter.viewer.isDebug )		System.out.println("Exporting  : Page "+iPage +" / "+ total);
							
							
							boolean newSheet = false;
							String sheetName="";
							if ( excelSheetPerMasterPage ) {
								if ( iPage == AddedIndex ) {
									newSheet = true;									
									sheetName = ReportTextHelper.getReportValue(exporter.context,  exporter.context.getRenderer(),  ExprParser.parse(exporter.context.sheetNames.get(currentSubReportIdx).toString()));
									
									currentSubReportIdx++;
									if ( currentSubReportIdx < totalSubReport ) {
										AddedIndex = Integer.parseInt( exporter.context.sheetStartPages.get(currentSubReportIdx).toString() );
									}	
								}
							}
							
							document.addEntry(newSheet, sheetName);
							
							appendG2D = document.createGraphics();
							
							// DEFAULT_EXPORT_MODE is set when any of the three checks holds;
							// htmlCompatible is already true if exportUrfPages or makeDocument has
							// run on this exporter.
							if ( exporter.viewer.exportType.equals("HTML") || exporter.viewer.exportType.equals("HTML_NO") ) {
								((UrfGraphics2D)appendG2D).setExportMode(UrfGraphics2D.DEFAULT_EXPORT_MODE);
							}
							
							if (exporter.htmlCompatible) {
								((UrfGraphics2D)appendG2D).setExportMode(UrfGraphics2D.DEFAULT_EXPORT_MODE);
							}
							
							if ( exporter.viewer.exportType.compareToIgnoreCase("URFDRM") == 0 ||
									exporter.viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 ) {
								((UrfGraphics2D)appendG2D).setExportMode(UrfGraphics2D.DEFAULT_EXPORT_MODE);
							}
							
							if (exporter.viewer.masterForm != null) {
								exporter.viewer.masterForm.getRenderer().resetData( exporter.viewer.masterForm );
								exporter.viewer.masterForm.pageNumber = iPage;
								exporter.viewer.masterForm.pageCount = exporter.context.pageCount;								
								exporter.viewer.masterForm.getRenderer().drawPage(exporter.viewer.masterForm, appendG2D, 0, true, exporter.scale, 0, 0);
								exporter.viewer.masterForm.getRenderer().getContainer("MP").setPageIndex(0);
							}
							
							exporter.context.getRenderer().drawPage(exporter.context, appendG2D, 0, true, exporter.scale, 0, 0);
							
							// Each added page advances the document's own page index.
							document.incrementPageIndex();
						}
					
						try { Thread.sleep(20); }
						catch (Exception e) { }
					
					}
					
					// Holds the same lock as the re-save in UrfExporter.export.
					synchronized(BaseExporter.lock)
					{
						document.saveDocument();
					}
					
					} catch (Exception anException) {
						anException.printStackTrace();
							// On failure the document file is deleted and the error rethrown,
							// which also skips the combining step.
							new File(exportPath + extension).delete();
							throw anException;
					}
					
					if ( exporter.viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 ) {
						if (exporter.viewer.isDebug)		   System.out.println("Make Makrany Urf..");
						FileOutputStream fos = null;
						try {
							
							// The combined file expects one page file per exported page, numbered
							// from 1: startPage 2 to endPage 4 with path "report" reads
							// report_1.urf to report_3.urf.
							int totalPage = exporter.endPage - exporter.startPage + 1;
							
							// Combined file: page count, then each page file's length followed by its bytes
							fos = new FileOutputStream(exportFile);
							fos.write(UrfExporter.encodeInt(exporter, totalPage));
							
							String filePath = null;
							
							byte[] bytes = null;
							int totalBytes = 0, result = 0;
							
							File file = null;
							FileInputStream fis = null;
							
							// With two page files of 100 and 250 bytes, the combined file holds 4
							// + 4 + 100 + 4 + 250 = 362 bytes.
							for ( int pageIdx=1; pageIdx<= totalPage; pageIdx++ ) {
								filePath = exportPath + "_" + pageIdx + extension;
								file = new File(filePath);
								
								// The length goes out as 4 big-endian bytes through encodeInt.
								totalBytes = (int)file.length();
								fos.write(UrfExporter.encodeInt(exporter, totalBytes));
															
								fis = new FileInputStream(file);
								// Arguments are evaluated left to right, so bytes.length already
								// refers to the new 10 KB buffer, even on the first pass when
								// bytes is still null; the loop stops at end of file (-1).
								while ((result = fis.read(bytes = new byte[10*1024], 0, bytes.length)) != -1) {
									fos.write(bytes, 0, result);
								}
								fis.close();									
								// Each page file is deleted once it has been copied.
								file.delete();
							}
						}
						catch(Exception e) {
							// Any failure, such as a missing page file, deletes the combined file
							// and rethrows.
							exportFile.delete();
							throw e;
						}
						finally {
							if (fos != null) {
								try { fos.close(); } 
								catch (Exception e) {}
							}
						}
					}		
					
					if ( exporter.viewer.isDebug )			System.out.println("Urf Exporting finished..");	
					// When the viewer has a report id, the chosen file is deleted at the end.
					if ( !exporter.viewer.getReportId().equals("") ) { 
						exportFile.delete();
					}
				}
				
			}
	  }
