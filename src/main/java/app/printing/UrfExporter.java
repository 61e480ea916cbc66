/*
 * Exports a rendered report as a URF document through one of three routes that export() picks:
 * saving again a document the viewer already holds, writing pages into an .xml file with a binary
 * .xmlinfo offset index through exportUrfPages, or handing the work to UrfSaveTask. The
 * constructor turns letters of the format string into flags, and each route copies them onto a
 * UbiDocument. Every page loop resets the context's page cache and number, gets fresh graphics
 * from the document, draws the master form and then the report page onto it, and records the page.
 * exportUrfPages and makeDocument both rewrite the shared scale and htmlCompatible fields and the
 * context's page state as they run, and makeDocument returns its document unsaved.
 */
package app.printing;

import defs.ExprDefs;
import app.expr.ExprParser;
import app.expr.ReportTextHelper;
import model.PrintContext;
import app.render.GraphicsWrapper;
import app.svg.SvgStreamWriter;
import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.export.urf.UrfGraphics2D;
import com.syroria.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import org.jdom.output.XMLOutputter;

/**
 * Holds the export flags and the per-page graphics shared by its page loops and by UrfSaveTask,
 * which reads these fields directly.
 */
public class UrfExporter extends BaseExporter implements ExprDefs {
	
	/**
	 * Set by a 'P' in the format; makes export() write through exportUrfPages instead of
	 * UrfSaveTask.
	 */
	public boolean singleFileExport = false;

	public boolean hasPendingExport = false;

	/**
	 * Cleared by an 'I' in the format and copied to each document built here.
	 */
	public boolean urfFormat = true;

	public boolean gzipEnabled = false;

	public boolean splitFiles = false;

	/**
	 * Copied as the document's plainTextMode; it also makes the page loops set textOption, and
	 * makes exportUrfPages hand the viewer to the document.
	 */
	public boolean markAnyMode = false;

	/**
	 * When true, every page's graphics is put into DEFAULT_EXPORT_MODE; exportUrfPages and
	 * makeDocument set it true themselves, and the change stays on this exporter.
	 */
	public boolean htmlCompatible = false;
	
		
	/**
	 * Graphics of the page being drawn, replaced by createGraphics for each page.
	 */
	private Graphics2D append;
	
	/**
	 * Flags come from letters anywhere in the upper-cased format, so order and other characters
	 * don't matter: 'I' turns urfFormat off, 'P' sets splitFiles and singleFileExport, 'A' sets
	 * markAnyMode and htmlCompatible, 'G' sets gzipEnabled. For example "urfpg" gives split,
	 * single-file and gzip output with urfFormat still on. The base class gets the fixed type
	 * "urf" whatever inFormat is.
	 */
	public UrfExporter(UbiViewer inviewer, JFrame inParent, PrintContext inprint, int startpage, int endpage,											
			double width, double height, double rmargin, double bmargin, double lmargin, double tmargin, 
			double originalScale, String inFormat) {
		super(inviewer, inParent, inprint, startpage, endpage, width, height, rmargin, bmargin, lmargin, tmargin, originalScale, "urf");

		String mode = inFormat.toUpperCase();
		
		if (mode.indexOf('I') > -1) {
			urfFormat = false;
		}
		if (mode.indexOf('P') > -1) {
			splitFiles = true;
			singleFileExport = true;
		}
		if (mode.indexOf('A') > -1) {
			markAnyMode = true;
			htmlCompatible = true;
		}
		if (mode.indexOf('G') > -1) {
			gzipEnabled = true;
		}
		if (mode.equals("URFIGA")) {
			htmlCompatible = true;
		}

		// The viewer's export type can also switch on markAnyMode when it differs from inFormat
		// and contains both "URF" and an 'A'. For example, inFormat "URF" with the viewer type
		// "URFMARKANY" sets markAnyMode but not htmlCompatible, which only the exact type "URFIGA"
		// adds here.
		String vmode = inviewer.exportType.toUpperCase();
		if (!mode.equals(vmode) && vmode.indexOf("URF") > -1 && vmode.indexOf('A') > -1) {
			markAnyMode = true;
			if (vmode.equals("URFIGA")) {
				htmlCompatible = true;
			}
		}
	}
	
	/**
	 * Picks one route: a URF document the viewer has loaded is saved again to a chosen target, 'P'
	 * formats go through exportUrfPages as a single report, and anything else goes to UrfSaveTask
	 * with the viewer's export file name, where null makes the task ask for a file.
	 */
	public final void export()
	throws IOException
	{
		if (viewer.isURF && viewer.document != null) {
			// A loaded document is saved again as it is, with this export's flags.
			File file = targetFile(".urf", "Urf files (*.urf)");
			// When targetFile gives null, the export ends without saving.
			if (file == null) return;
			UbiDocument document = viewer.document;
			// the document replaces the part from the last dot: "out" and "out.urf" both give out.urf
			document.setFilePath(file.getPath().endsWith(".urf") ? file.getPath() : file.getPath() + ".urf");
			document.urfFormat = urfFormat;
			document.splitFiles = splitFiles;
			document.plainTextMode = markAnyMode;
			document.gzipEnabled = gzipEnabled;
			// UrfSaveTask takes the same lock around its own save, so these two saves don't run at
			// the same time.
			synchronized (lock) {
				document.saveDocument();
			}
		}
		else if (singleFileExport) {
			
			// Report 0 of a run of one, with stored page numbers starting at 1, so the .xml is
			// truncated first and closed with </Doc> after its last page.
			exportUrfPages(context, 0, 1, 0);
			
		} 
		else {
			UrfSaveTask saveTask = new UrfSaveTask( this, viewer.exportFileName );
			saveTask.save();
		}
	}
	
	

	/**
	 * Writes endPage pages to exportPath + ".xml" and offsets to exportPath + ".xmlinfo".
	 * Each report of a run is one chunk of the file: reportIndex is its number and reportCount the
	 * number of reports. startIndex shifts the page numbers stored. With no export file name,
	 * nothing is written.
	 */
	public final void exportUrfPages(
			PrintContext printContext, int reportIndex, int reportCount, int startIndex )
	throws IOException
	{
		
	   File outputFile = null;
	   FileOutputStream outputStream = null;
	   RandomAccessFile rafInfo = null;
   
	   String extension = ".urf";
	   String exportPath = viewer.exportFileName;
	   
	   
	   // Forced on whatever the constructor chose, so each page below gets DEFAULT_EXPORT_MODE;
	   // UrfSaveTask later sees the same value.
	   htmlCompatible = true;
	   
	   if (exportPath != null) {
		   
		   exportPath = new File(exportPath).getPath();
				
			// Only a trailing ".urf" is cut off: "out.urf" becomes "out", which gives out.xml,
			// out.xmlinfo and a document path of out.urf, while "out.pdf" stays whole and gives
			// out.pdf.xml.
			if (exportPath.lastIndexOf(".") != -1 &&
					exportPath.substring( exportPath.lastIndexOf(".") , exportPath.length() ).equals(extension) ){
				exportPath = exportPath.substring( 0 , exportPath.lastIndexOf(".") );
			}
			else if ( exportPath.lastIndexOf(".") != -1 &&
					exportPath.substring( exportPath.lastIndexOf(".") , exportPath.length() ).equals(".urf") ) {
				extension = ".urf";
			}	

			String infoFile = exportPath + ".xmlinfo";
			File indexFile = new File(infoFile);
		      
			String fileName = exportPath + ".xml";
			outputFile = new File(fileName);
			// Report 0 starts a fresh .xml; later reports of the same run append their pages to
			// it.
			if (reportIndex == 0) {
				outputStream = new FileOutputStream(outputFile);
			} else {
				outputStream = new FileOutputStream(outputFile, true);
			}
			
		 
		 try {
			
			// Mode "rw" creates the index if it is absent and does not truncate it, which lets
			// later reports keep the offsets that earlier ones wrote.
			rafInfo = new RandomAccessFile(indexFile, "rw");
	    			
			if ( viewer.isDebug )			System.out.println("Urf Exporting Start..");
			
			// Pages are drawn at 1:1 through the shared scale field.
			scale = 1.0d;
			Image aImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);

			UbiDocument document = new UbiDocument(
					aImage, exportPath+extension,
					(int)(width),
					(int)(height),
					(int)(leftMargin), (int)(topMargin), (int)(rightMargin), (int)(bottomMargin),
					context.getPageSetup().getPaperName(),
					context.getPageSetup().getOrientation(),
					context.getPageSetup().getResolution());
			
			document.setFontRevision(viewer.fontRevision);			
			document.setDaemonId(viewer.daemonId);
				
			document.urfFormat = urfFormat;
			document.splitFiles = splitFiles;
			document.plainTextMode = markAnyMode;
			document.gzipEnabled = gzipEnabled;
			document.setGeneration(reportIndex);
			// With several reports in a run, firstPageOnly is cleared; a lone report takes it from
			// ReportPrinter.canPrintSingleSheet.
			if (reportCount > 1) {
				document.firstPageOnly = false;
			} else {
				document.firstPageOnly = ReportPrinter.canPrintSingleSheet(context);
			}
			
			document.setSubject( ReportTextHelper.getReportValue(context,  context.getRenderer(), ExprParser.parse(context.getSubject()) ));
			
			if (markAnyMode) {
				document.setViewer(viewer);
			}
			
			// markAny mode sets the same textOption on the viewer's current form and on the
			// context before any page is drawn.
			if (markAnyMode) {
				viewer.currentForm.textOption = 18;
				context.textOption = 18;
			}		
			
			long len = 0;
			long totalLen = 0;
			
			// For a later report, the current lengths of the index and the output seed the write
			// position and the running total. If report 0 wrote 5000 bytes and 3 offsets (8 + 24 =
			// 32 index bytes), this report's first offset goes at byte 32 as 5000 plus its page
			// size.
			if (reportIndex > 0) {
				len = indexFile.length();
				totalLen = outputFile.length();
			}
			
			int currentSubReportIdx = 0, totalSubReport = 0, AddedIndex = 0;
			
			// sheetStartPages holds sheet start page numbers, parsed through toString, and
			// AddedIndex is the next one to reach; entry 0 must exist when this flag is on. With
			// starts [1, 4], pages 1 and 4 open sheets named from sheetNames entries 0 and 1, and
			// the other pages continue the current sheet.
			boolean excelSheetPerMasterPage = viewer.excelSheetPerMasterPage;
			if ( excelSheetPerMasterPage ) {
				totalSubReport = context.sheetStartPages.size();
				AddedIndex = Integer.parseInt(context.sheetStartPages.get(currentSubReportIdx).toString());
			}
					
				
			// Pages run from 1 to endPage; startPage is not consulted in this method.
			for (  int iPage=1; iPage<=endPage; iPage++) {
				
				// A new cache for each page keeps values cached while one page is drawn from
				// reaching the next.
				context.pageCache = new Hashtable();
				context.pageNumber = iPage;				
				
				
				if ( viewer.isDebug ) 	System.out.println("Exporting  : Page "+ iPage + " / " + endPage);
				
				
				boolean newSheet = false;
				String sheetName="";
				if ( excelSheetPerMasterPage ) {
					if ( iPage == AddedIndex ) {
						newSheet = true;									
						sheetName = ReportTextHelper.getReportValue(context,  context.getRenderer(),  ExprParser.parse(context.sheetNames.get(currentSubReportIdx).toString()));
						
						currentSubReportIdx++;
						if ( currentSubReportIdx < totalSubReport ) {
							AddedIndex = Integer.parseInt( context.sheetStartPages.get(currentSubReportIdx).toString() );
						}	
					}
				}											
				
				// Each page is registered first, opening a sheet when newSheet is true, and then
				// gets fresh graphics to draw into.
				document.addEntry(newSheet, sheetName);
				
				append = document.createGraphics();
				
				// All three checks set the same DEFAULT_EXPORT_MODE, and the casts need
				// createGraphics to return a UrfGraphics2D.
				if (viewer.exportType.equals("HTML") || viewer.exportType.equals("HTML_NO") ) {
					((UrfGraphics2D)append).setExportMode(UrfGraphics2D.DEFAULT_EXPORT_MODE);
				}
				
				if (htmlCompatible) {
					((UrfGraphics2D)append).setExportMode( UrfGraphics2D.DEFAULT_EXPORT_MODE);
				}
				
				if ( viewer.exportType.compareToIgnoreCase("URFDRM") == 0 ||
						viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 ) {
					((UrfGraphics2D)append).setExportMode(UrfGraphics2D.DEFAULT_EXPORT_MODE);
				}
				
				// The master form is reset, given this page's number and the report's page count,
				// and drawn first, so the report page drawn next lies over it; its "MP" container
				// index is set back to 0 afterwards.
				if (viewer.masterForm != null) {
					viewer.masterForm.getRenderer().resetData( viewer.masterForm );
					viewer.masterForm.pageNumber = iPage;
					viewer.masterForm.pageCount = context.pageCount;
					
					viewer.masterForm.getRenderer().drawPage(viewer.masterForm, append, 0, true, scale, 0, 0);
					
					viewer.masterForm.getRenderer().getContainer("MP").setPageIndex(0);
				}
				
				context.getRenderer().drawPage(context, append, 0, true, scale, 0, 0);
				
				// Only the first written page carries endPage as the count, and the count is 1 for
				// every later page. The result of writePage is used as the page's byte length,
				// both for the offsets and for the stream below.
				if (iPage == 1) document.setPageCount(endPage);
				long onPage = document.writePage(outputStream, reportIndex);			
				if (iPage == 1) document.setPageCount(1);			
				
				// The first page is also streamed to the socket, as SVG or as the written page bytes
				if (iPage == 1 && viewer.isStreaming && viewer.socketOutput != null && reportIndex == 0) {
					if (viewer.isSvg) {
						// This local scale hides the field, so the SVG is drawn at twice the page
						// size: a 595 x 842 page becomes 1190 x 1684.
						double scale = 2.0;
						GraphicsWrapper  gw = new GraphicsWrapper( (int)(scale*width), (int)(scale*height));
						gw.setMargins( scale*rightMargin, scale*bottomMargin);
						gw.setPageCount(endPage);
						gw.setDocumentId(viewer.daemonId);
						gw.setOrientation(context.getPageSetup().getOrientation());
						document.paintPage(gw, scale, 1);
						SvgStreamWriter.write(viewer.socketOutput, gw.getContent());
						
					} else {
						
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(outputFile);
							long fileTotalSize = onPage;
							byte[] bytes = null;
							int totalBytes = 0;
							int counter = 0;
							int result = 0;
							int bufferSize = 8*1024;
							// Each pass reads at most min(8192, remaining) bytes, until onPage
							// bytes have been sent or the file ends; for onPage 20000 that is
							// 8192, 8192 and 3616.
							while ((result = fis.read(bytes = new byte[bufferSize], 0, (int)Math.min(bufferSize, fileTotalSize))) > 0) {
								viewer.socketOutput.write(bytes, 0, result);
								fileTotalSize -= result;
								if (fileTotalSize == 0) break;							
							}
							
							// Closes the root element for the streamed copy, since the file itself
							// only gets </Doc> after the last page of the last report.
							byte[] endTag = "</Doc>".getBytes("UTF-8");
							viewer.socketOutput.write(endTag);
	
						} catch (Exception e) {
							
						} finally {
							if (fis != null) {
								try { fis.close(); } 
								catch (Exception e) {}
							}
							// Errors while streaming are dropped, and the socket output is flushed
							// and closed whether or not the copy succeeded.
							try {
								viewer.socketOutput.flush();
								viewer.socketOutput.close();
							} catch (Exception e) {
								
							}							
						}
					}
				}			
				
				// Info file: last written page index, a continuation flag, then the end offset of each page
				rafInfo.seek(0);
				// Bytes 0-3 hold startIndex + iPage, rewritten on every page, so they end with the
				// last stored page number.
				rafInfo.writeInt(startIndex + iPage);
				

				
				if (iPage == endPage) {
					// Written once, after the last page; escaping the document name keeps quotes,
					// ampersands and angle brackets from breaking the attribute.
					String docNameEntry = "<DocInfo startindex=\""+(startIndex+1)+"\" pagecount=\""+endPage+"\" docname=\""+new XMLOutputter().escapeAttributeEntities(document.getDocumentName())+"\" />\n";
					outputStream.write(docNameEntry.getBytes("UTF-8"));						
				}
			
				// Only the last page of the last report closes the root and writes flag 0; every
				// other page writes 1.
				if (iPage == endPage && reportIndex == reportCount - 1) {
					String rootCloseTag = "</Doc>";
					outputStream.write(rootCloseTag.getBytes("UTF-8"));
					rafInfo.writeInt(0);
				} else {
					rafInfo.writeInt(1);
				}
				
				// Offsets are 8-byte cumulative end positions starting at byte 8: pages of 1000
				// and 800 bytes store 1000 at byte 8 and 1800 at byte 16. When len is 0, the
				// pointer already sits at 8 after the two ints.
				if (len > 0) rafInfo.seek(len);		
				rafInfo.writeLong(totalLen + onPage);
				
				totalLen += onPage;
				len = rafInfo.getFilePointer();
				
  				// Each page waits 20 ms, so 50 pages take at least a second longer.
  				try { Thread.sleep(20); }
  				catch (Exception e) { }			
			}
			
		 } catch (Exception anException) {
			anException.printStackTrace();
			// On failure the .xml is deleted and the error rethrown; the .xmlinfo is left in
			// place.
			outputFile.delete();
			throw anException;
		 
		 } finally {
			 
			 if (outputStream != null) {
				 try {
					 outputStream.flush();
					 outputStream.close();
					 
					outputStream = null;
				
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
			 
			 if (rafInfo != null) {
				try {
					rafInfo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		 }	
		
		if ( viewer.isDebug )	  System.out.println("Urf Exporting finished..");	
		
		// When the viewer has a report id, the .xml is deleted after writing, even if its first
		// page was already streamed; the .xmlinfo stays.
		if ( !viewer.getReportId().equals("") ) { 
				outputFile.delete();
		}
		}
	}

	/**
	 * Builds the document with the same flags and page loop as exportUrfPages and returns it
	 * without calling saveDocument. Unlike exportUrfPages, it honours startPage, can apply page
	 * ranges, and sets useNativeText from isExportChartImage.
	 */
	public final UbiDocument makeDocument() {

		String fileName = viewer.exportFileName;
		// A missing export name becomes an empty document path.
		if (fileName == null) fileName = "";
		
		scale = 1.0d;
		Image aImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);							

		UbiDocument document = new UbiDocument(
				aImage, fileName,
				(int)(width),
				(int)(height),
				(int)(leftMargin), (int)(topMargin), (int)(rightMargin), (int)(bottomMargin),
				context.getPageSetup().getPaperName(),
				context.getPageSetup().getOrientation(),
				context.getPageSetup().getResolution());
		
		document.setFontRevision(viewer.fontRevision);
		document.setDaemonId(viewer.daemonId);
	
		document.urfFormat = urfFormat;
		document.splitFiles = splitFiles;
		document.plainTextMode = markAnyMode;
		document.gzipEnabled = gzipEnabled;
		document.firstPageOnly = ReportPrinter.canPrintSingleSheet(context);
		document.useNativeText = viewer.isExportChartImage;
		
		if (markAnyMode) {
			viewer.currentForm.textOption = 18;
			context.textOption = 18;
		}
			
		document.setSubject( ReportTextHelper.getReportValue(context,  context.getRenderer(), ExprParser.parse(context.getSubject()) ));
		
		
		// With sortRepeatPages, the first form's page ranges are handed to the document when there
		// are any.
		if (viewer.sortRepeatPages) {
			Vector rangeList = viewer.forms[0].getPageSetup().getPageRanges();
			if (rangeList != null) document.setPageRanges(rangeList);
		}

		
		int currentSubReportIdx = 0, totalSubReport = 0, AddedIndex = 0;
		
		boolean excelSheetPerMasterPage = viewer.excelSheetPerMasterPage;
		if ( excelSheetPerMasterPage ) {
			totalSubReport = context.sheetStartPages.size();
			AddedIndex = Integer.parseInt(context.sheetStartPages.get(currentSubReportIdx).toString());
		}
		
		// As in exportUrfPages, the flag is forced on so that every added page gets
		// DEFAULT_EXPORT_MODE.
		htmlCompatible = true;
		
		int pageIndex = 1;

		for (  int iPage=1; iPage<=endPage; iPage++) {
			
			// The "MP" container's index is read before this page is drawn, and below it is
			// recorded for the page instead of the document's own index being incremented.
			if (viewer.sortRepeatPages) {
				pageIndex = context.getRenderer().getContainer("MP").getPageIndex();
			}
			
			context.pageCache = new Hashtable();
			context.pageNumber = iPage;
			
			// Pages before startPage are drawn to the scratch image with the flag false and get no
			// entry, so the renderer moves past them: with startPage 3 and endPage 5, pages 1-2
			// are only drawn and pages 3-5 are added.
			if ( iPage < startPage ) 
				context.getRenderer().drawPage(context, (Graphics2D)aImage.getGraphics(), 0, false, scale, 0, 0);
			else {
				
				int total = endPage - startPage + 1;							
				if ( viewer.isDebug )		System.out.println("Exporting  : Page "+iPage +" / "+ total);
				
				boolean newSheet = false;
				String sheetName="";
				if ( excelSheetPerMasterPage ) {
					if ( iPage == AddedIndex ) {
						newSheet = true;									
						sheetName = ReportTextHelper.getReportValue(context,  context.getRenderer(),  ExprParser.parse(context.sheetNames.get(currentSubReportIdx).toString()));
					
						currentSubReportIdx++;
						if ( currentSubReportIdx < totalSubReport ) {
							AddedIndex = Integer.parseInt( context.sheetStartPages.get(currentSubReportIdx).toString() );
						}	
					}
				}
				
				
				document.addEntry(newSheet, sheetName);
				
				append = document.createGraphics();
				
				if (viewer.exportType.equals("HTML") || viewer.exportType.equals("HTML_NO") ) {
					((UrfGraphics2D)append).setExportMode( UrfGraphics2D.DEFAULT_EXPORT_MODE);
				}
				
				if (htmlCompatible) {
					((UrfGraphics2D)append).setExportMode( UrfGraphics2D.DEFAULT_EXPORT_MODE);
				}
				
				if ( viewer.exportType.compareToIgnoreCase("URFDRM") == 0 ||
						viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 ) {
					((UrfGraphics2D)append).setExportMode( UrfGraphics2D.DEFAULT_EXPORT_MODE);
				}
				
				if (viewer.masterForm != null) {
					viewer.masterForm.getRenderer().resetData( viewer.masterForm );
					viewer.masterForm.pageNumber = iPage;
					viewer.masterForm.pageCount = context.pageCount;
					
					viewer.masterForm.getRenderer().drawPage(viewer.masterForm, append, 0, true, scale, 0, 0);
					
					viewer.masterForm.getRenderer().getContainer("MP").setPageIndex(0);
				}
				
				context.getRenderer().drawPage(context, append, 0, true, scale, 0, 0);
				
				
				if (viewer.sortRepeatPages) {
					document.recordPageIndex(pageIndex);
				} else {
					document.incrementPageIndex();
				}
			}
		
			try { Thread.sleep(20); }
			catch (Exception e) { }	
			
		} 
		
		return document;
	}

	/**
	 * Splits an int into 4 bytes, most significant first: 258 gives 00 00 01 02 and -1 gives FF FF
	 * FF FF.
	 */
	private byte[] intToBytes(int myInt) {  
		byte[] writeBuffer = new byte[4];  
	    
	    writeBuffer[0] = (byte) ((myInt >> 24) &0xFF);  
	    writeBuffer[1] = (byte) ((myInt >> 16) &0xFF);	      
	    writeBuffer[2] = (byte) ((myInt >> 8) &0xFF);  
	    writeBuffer[3] = (byte) ((myInt) &0xFF);  
	      
	    return writeBuffer;
	}

	/**
	 * Gives UrfSaveTask in this package access to the private intToBytes.
	 */
	static final byte[] encodeInt(UrfExporter exporter, int value) {
		return exporter.intToBytes(value);
	}
}
