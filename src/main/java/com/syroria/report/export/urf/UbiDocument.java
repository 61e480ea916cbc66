/*
 * Holds a report document model (a UbiDoc) with its page geometry and output switches, and uses it
 * for three jobs: building it page by page, saving or loading it as XML, and painting a page's
 * items onto a Graphics2D. The path-only constructor leaves ubiDoc null, so load or loadFromReader
 * must run before anything that uses the model; the full constructor creates an empty model.
 * Saving goes through saveDocument, or writePage for streaming. Each save path copies the public
 * flags (urfFormat, gzipEnabled, plainTextMode, firstPageOnly) into ubiDoc, so they must be set
 * before saving. Painting runs paintPage, then paintItems, then one painter per item type; each
 * painter branches on the runtime class of the Graphics2D and looks up fonts, colors, lines and
 * borders in ubiDoc by key.
 */
package com.syroria.report.export.urf;

import chart.plot.DataSource;

import model.BandData;
import model.BarcodeItem;
import R.BorderEntry;
import R.ColorEntry;
import model.DrmItem;
import R.FontEntry;
import R.ImageEntry;
import model.ImageItem;
import model.Item;
import model.KeyComparator;
import R.LineEntry;
import model.LineItem;
import R.PageList;
import R.PageNode;
import model.RectangleItem;
import model.TextItem;
import R.UbiDoc;
import R.XmlAttrs;

import util.BorderDrawer;
import util.BorderFactory;
import support.DocXmlIo;
import util.FontFactory;
import util.ImageDecoder;

import defs.ExprDefs;
import docx.DocxPage;
import app.expr.ExprParser;
import html.HtmlGraphics2D;
import pdf.PdfGraphics2D2;
import print.PrintGraphics2D;
import model.BorderValue;
import app.render.GraphicsWrapper;

import com.syroria.jdf.util.Convert;
import com.syroria.jdf.util.NumberUtil;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import com.syroria.pdf.text.pdf.PdfGraphics2D;
import com.syroria.report.export.pptx.PptxGraphics2D;
import com.syroria.report.preview.UbiViewer;
import com.syroria.text.TextGraphics2D;
import com.syroria.xls.XLSGraphics2D;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * The Class UbiDocument.
 */
public class UbiDocument implements ExprDefs {

	/** The dash array. */
	private final float dashArray[] = { 10f, 0.0f };

	/** The dashed stroke. */
	private final BasicStroke dashedStroke = new BasicStroke(0.5f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dashArray, 0.0f);
	
	/** The paper width. */
	private int paperWidth;
	
	/** The paper height. */
	private int paperHeight;
	
	/** The left margin. */
	private int marginLeft;
	
	/** The top margin. */
	private int marginTop;
	
	/** The right margin. */
	private int marginRight;
	
	/** The bottom margin. */
	private int marginBottom;
	
	/** The file path. */
	private String filePath;
	
	/** The ubi doc. */
	private UbiDoc ubiDoc;
	
	/** The page counter. */
	private int pageCounter;
	

	/** The paper name. */
	private String paperName;
	
	/** The orientation. */
	private String orientation;
	
	/** The document key. */
	private String documentKey;
	/**
	 * Image given by the full constructor and handed to every UrfGraphics2D that createGraphics
	 * makes; the path-only constructor sets it to null.
	 */
	Image backgroundImage;

	/** The font cache. */
	private Hashtable fontCache;
	/**
	 * Page number last passed to paintPage. paintText substitutes it for the ^page^ placeholder,
	 * so it must be set before the items of that page are painted.
	 */
	private int currentPage = 1;
	public String formLabel = "Form";

	/** The font revision. */
	private boolean fontRevision = false;
	/**
	 * When true, every save path writes files ending in ".urf" and then runs
	 * DocXmlIo.postProcessFile on the closed file. When false, files end in ".xml" and are left as
	 * written.
	 */
	public boolean urfFormat = true;
	/**
	 * Used by saveSingleFile and saveDocInfoFile to wrap the file stream in a GZIPOutputStream;
	 * the file name keeps its ".urf" or ".xml" extension. saveSplitFiles does not read this flag.
	 */
	public boolean gzipEnabled = false;
	/**
	 * Read by saveDocument to choose one file per page instead of a single file.
	 */
	public boolean splitFiles = false;
	/**
	 * Copied into ubiDoc.embedImages by each save path. In saveSingleFile it also selects
	 * saveDocInfoFile, which writes text directly and appends the DocInfo elements of merged
	 * documents.
	 */
	public boolean plainTextMode = false;
	/**
	 * Copied into ubiDoc.enableNoPage before each save or streamed page.
	 */
	public boolean firstPageOnly = false;
	/**
	 * Makes load read the file with DocXmlIo.readBinaryFile instead of readXmlFile; getFileType
	 * reports it as well.
	 */
	public boolean binaryFormat = false;
	/**
	 * Kept here and passed on to ubiDoc by setDaemonId.
	 */
	private String daemonId = "";
	public boolean stitchPages = false;
	/**
	 * True once setPageRanges has received a non-empty list. Then recordPageIndex fills
	 * repeatIndex, and paintPage maps display page numbers through repeatItems.
	 */
	public boolean repeatPages = false;
	/**
	 * Vector of int arrays whose first two entries are an inclusive first and last page; findRange
	 * searches them in order.
	 */
	private Vector pageRanges = null;
	/**
	 * Flat list built by sortRepeatPages. Entry pageNo - 1 holds, as a string, the number of the
	 * stored page that paintPage draws for display page pageNo.
	 */
	private Vector repeatItems = null;
	/**
	 * Maps a source page index (as a string) to a Vector of the pageCounter values (as strings)
	 * that recordPageIndex recorded for it, in call order.
	 */
	private Hashtable repeatIndex = null;
	/**
	 * In paintSection, with a PdfGraphics2D target, sends sections other than kind 2 through an
	 * off-screen raster at three times the scale instead of painting them directly.
	 */
	public boolean useNativeText = true;
	/**
	 * May stay null, but paintLine for spreadsheet targets, the remote image loading in paintImage
	 * and paintDrm read it directly, so those paths need it set. paintItems and paintSection hand
	 * it on to sections and groups.
	 */
	private UbiViewer viewer = null;

	/**
	 * Instantiates a new ubi document.
	 *
	 * @param filePath the file path
	 */
	public UbiDocument( String filePath ) {
		// Only the path is stored; the geometry stays zero and ubiDoc stays null until load or
		// loadFromReader builds them from the file.
		this.filePath = filePath;
		this.backgroundImage = null;
		this.pageCounter = 0;
		this.marginBottom = 0;
		this.marginTop = 0;
		this.marginLeft = 0;
		this.paperHeight = 0;
		this.paperWidth = 0;
		this.ubiDoc = null;
		this.fontCache = null;
		this.repeatPages = false;
		this.pageRanges = null;
	}

	/**
	 * Instantiates a new ubi document.
	 *
	 * @param backgroundImage the background image
	 * @param filePath the file path
	 * @param paperWidth the paper width
	 * @param paperHeight the paper height
	 * @param marginLeft the left margin
	 * @param marginTop the top margin
	 * @param marginRight the right margin
	 * @param marginBottom the bottom margin
	 * @param paperName the paper name
	 * @param orientation the orientation
	 * @param resolution the resolution
	 */
	public UbiDocument( Image backgroundImage, String filePath,
			int paperWidth, int paperHeight, int marginLeft,
			int marginTop, int marginRight, int marginBottom,
			String paperName, String orientation, String resolution ) {
		this.backgroundImage = backgroundImage;
		this.filePath = filePath;
		this.paperWidth = paperWidth;
		this.paperHeight = paperHeight;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.paperName = paperName;
		this.orientation = orientation;
		this.repeatPages = false;
		this.pageRanges = null;
		
		// A fresh, empty model. Pages are added later through finishPage or addEntry, and content
		// through the graphics that createGraphics returns.
		ubiDoc = new UbiDoc();
		ubiDoc.setTopMargin( paperWidth );
		ubiDoc.setBottomMargin( paperHeight );
		ubiDoc.setLeftMargin( marginBottom );
		// ubiDoc stores derived values, not the raw arguments, in the slots of its header (the
		// paper width goes in as its top margin), and load() inverts them. Example:
		// paperHeight 500, marginBottom 20 and marginTop 30 store 450 here. load() then gives
		// back 500 - (20 + 450) = 30.
		ubiDoc.setRightMargin( paperHeight - ( marginBottom + marginTop ) );
		ubiDoc.setPaperWidth( marginRight );
		// Example: paperWidth 100, marginRight 30 and marginLeft 10 store 60 here. load()
		// recovers marginLeft as 100 - (30 + 60) = 10.
		ubiDoc.setPaperHeight( paperWidth - ( marginRight + marginLeft ) );
		// Paper name, orientation and resolution are kept as the header, footer and title text.
		// load and loadFromReader read the title text back into documentKey.
		ubiDoc.setHeaderText(paperName );
		ubiDoc.setFooterText(orientation );
		ubiDoc.setTitleText( resolution );
		
		fontCache = null;

		// The directory is found by trying a backslash first and then a forward slash. Example:
		// "C:\out\rep.urf" gives docId "C:\out\". "rep.urf" has no separator, so docId becomes
		// "/". Painting later puts docId in front of image file names.
		String slash = "\\";
		String directory = "";
		int index = filePath.lastIndexOf( slash );
		if( index == -1 ) {
			slash = "/";
			index = filePath.lastIndexOf("/");
		}
		if( index > -1 ) {
			directory = filePath.substring(0, index );
		}
		ubiDoc.docId =  directory + slash;
	}

	/**
	 * Gets the ubi doc.
	 *
	 * @return the ubi doc
	 */
	public final UbiDoc getUbiDoc() { return this.ubiDoc; }

	/**
	 * Sets the generation that the keys of later table entries carry.
	 *
	 * @param generation the new generation
	 */
	public final void setGeneration( int generation ){ ubiDoc.setGeneration(generation ); }

	/**
	 * Gets the page count.
	 *
	 * @return the page count
	 */
	public final int getPageCount( ) { return ubiDoc.getPageCount(); }


	/**
	 * Sets the page count.
	 *
	 * @param pageCount the new page count
	 */
	public final void setPageCount( int pageCount ) {
		ubiDoc.setPageCount( pageCount ); 
	}


	/**
	 * Gets the document key.
	 *
	 * @return the document key
	 */
	public final String getDocumentKey() { return this.documentKey; }

	/**
	 * Sets the document key.
	 *
	 * @param documentKey the new document key
	 */
	public final void setDocumentKey( String documentKey ){
		this.documentKey = documentKey;
	}

	/**
	 * Gets the paper width.
	 *
	 * @return the paper width
	 */
	public final int getPaperWidth(){ return this.paperWidth; }

	/**
	 * Gets the paper height.
	 *
	 * @return the paper height
	 */
	public final int getPaperHeight(){ return this.paperHeight; }

	/**
	 * Gets the left margin.
	 *
	 * @return the left margin
	 */
	public final int getMarginLeft(){ return this.marginLeft; }

	/**
	 * Gets the top margin.
	 *
	 * @return the top margin
	 */
	public final int getMarginTop(){ return this.marginTop; }

	/**
	 * Gets the right margin.
	 *
	 * @return the right margin
	 */
	public final int getMarginRight(){ return this.marginRight; }

	/**
	 * Gets the bottom margin.
	 *
	 * @return the bottom margin
	 */
	public final int getMarginBottom(){ return this.marginBottom; }

	/**
	 * Sets the file path.
	 *
	 * @param filePath the new file path
	 */
	public final void setFilePath( String filePath ) {
		this.filePath = filePath;
	}

	/**
	 * Sets the subject.
	 *
	 * @param subject the new subject
	 */
	public final void setSubject( String subject ) {
		// The name set here is what getDocumentName returns and what addDocument records for a
		// merged document.
		ubiDoc.setDocName( subject );
	}

	/**
	 * Gets the document name.
	 *
	 * @return the document name
	 */
	public final String getDocumentName( ) {
		return ubiDoc.getDocName();
	}
	/**
	 * Gets the page no.
	 *
	 * @return the page no
	 */
	public final int getPageIndex( ) {
		// Counts pages recorded or streamed so far. After load or addDocument it equals the page
		// count of the model.
		return this.pageCounter;
	}
	/**
	 * Set by load when the file holds DocInfo elements, and by addDocument.
	 */
	private boolean docInfoPresent = false;
	/**
	 * Checks for doc info.
	 *
	 * @return true, if successful
	 */
	public final boolean hasDocInfo( ) {
		return this.docInfoPresent;
	}
	/**
	 * One entry per merged document, in order: its 1-based first page in the combined model,
	 * stored as an Integer.
	 */
	private Vector startIndexes;
	/**
	 * Page count of each merged document, parallel to startIndexes.
	 */
	private Vector pageCounts;
	/**
	 * Document names parallel to startIndexes. Entries may be null after load. They line up with
	 * startIndexes only if initDocNames added the base document's name before the first
	 * addDocument.
	 */
	private Vector docNames;
	/**
	 * Gets the start index.
	 *
	 * @param index the index
	 * @return the start index
	 */
	public final int getStartIndex( int index ) {
		// Needs doc info to exist; startIndexes is null until load finds DocInfo elements or
		// addDocument runs, and an index out of range throws.
		return Integer.parseInt( startIndexes.get(index).toString() );
	}
	public final int getPageCountAt( int index ) {
		return Integer.parseInt( pageCounts.get(index).toString() );
	}
	/**
	 * Gets the doc name.
	 *
	 * @param index the index
	 * @return the doc name
	 */
	public final String getDocName( int index ) {
		// An absent list or a null entry (a DocInfo element without a name) gives "", but an index
		// beyond the list still throws.
		if( docNames==null || docNames.get(index)==null ) return "";
		return docNames.get(index).toString();
	}
	/**
	 * Write doc info.
	 *
	 * @param out the out
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void writeDocInfo( Writer out ) throws IOException {
		// Writes one self-closing DocInfo element per merged document, in list order.
		// saveDocInfoFile calls it after the model's own content, and load reads these elements
		// back into the three lists.
		if( startIndexes != null && pageCounts != null ) {
			for( int i = 0; i < startIndexes.size(); i++ ) {
				int startIndex = Integer.parseInt( startIndexes.get(i).toString() );
				int pageCount = Integer.parseInt( pageCounts.get(i).toString() );
				// The ampersand is escaped before the other characters. Otherwise the &lt;, &gt;
				// and &quot; added afterwards would be escaped a second time.
				String docName = docNames.get(i).toString();
				// the name is written into an XML attribute
				docName = docName.replace( "&", "&amp;" ).replace( "<", "&lt;" )
						.replace( ">", "&gt;" ).replace( "\"", "&quot;" );
				out.write( "<DocInfo " );
				out.write( "startindex=\"" + startIndex + "\" " );
				out.write( "pagecount=\"" + pageCount + "\" " );
				out.write( "docname=\"" + docName + "\"" );
				out.write( "/>\n" );
			}
		}
	}
	/**
	 * Finish page.
	 */
	public final void finishPage(){
		if( pageCounter >=0 ) {
			ubiDoc.addPage();
		}
	}

	/**
	 * Adds the entry.
	 *
	 * @param append the append
	 * @param entryName the entry name
	 */
	public final void addEntry( boolean append, String entryName ) {
		if( pageCounter >=0 ) {
			ubiDoc.addPageWithOptions(append, entryName );
		}
	}

	/**
	 * Checks if is item visible.
	 *
	 * @param pageIndex the page index
	 * @return true, if is item visible
	 */
	public final boolean isItemVisible( int pageIndex ) {
		// Page numbers given to ubiDoc.getPage are 1-based elsewhere in this class. A missing page
		// counts as not visible instead of failing.
		PageNode pageNode = ubiDoc.getPage( pageIndex );
		if( pageNode==null ) return false;
		return pageNode.isVisible();
	}

	/**
	 * Gets the item text.
	 *
	 * @param pageIndex the page index
	 * @return the item text
	 */
	public final String getItemText( int pageIndex ) {
		// A missing page yields an empty string.
		PageNode pageNode = ubiDoc.getPage( pageIndex );
		if( pageNode==null ) return "";
		return pageNode.getText();
	}

	public final void recordPageIndex( int pageIndex ) {
		// pageCounter grows on every call, whether or not repeatPages is set, so it numbers pages
		// in the order they were produced.
		pageCounter++;
		String _pageIndex = Integer.toString(pageIndex);
		// Example with repeatPages on: calls with pageIndex 1, 2, 1 raise pageCounter to 1, 2, 3
		// and leave repeatIndex as {"1": ["1", "3"], "2": ["2"]}. sortRepeatPages later reorders
		// these recorded numbers.
		if( repeatPages ) {
			Vector pageIndexes = null;
			if( repeatIndex==null ) {
				repeatIndex = new Hashtable();
				pageIndexes = new Vector();
				pageIndexes.add( Integer.toString(pageCounter) );
				repeatIndex.put(_pageIndex, pageIndexes );
			}else{
				pageIndexes = (Vector)repeatIndex.get( _pageIndex );
				if( pageIndexes==null ) {
					pageIndexes = new Vector();
					repeatIndex.put(_pageIndex, pageIndexes );
				}
				pageIndexes.add( Integer.toString(pageCounter) );
			}
		}
	}
	/**
	 * Write page.
	 *
	 * @param out the out
	 * @param pageIndex the page index
	 * @return the long
	 */
	public final long writePage( OutputStream out, int pageIndex ) {
		// Each call streams model page pageCounter + 1 and then advances the counter, so
		// successive calls write pages in order. pageIndex only decides whether this is the first
		// part of the stream.
		long size = writeStreamPart(out, pageIndex);
		pageCounter++;
		return size;
	}
	/**
	 * Increments the page index.
	 */
	public final void incrementPageIndex() {
		pageCounter++;
	}


	/**
	 * Sets the daemon id.
	 *
	 * @param daemonId the new daemon id
	 */
	public final void setDaemonId( String daemonId ){
		this.daemonId = daemonId;
		// The id is passed to ubiDoc only if one exists at the time of the call.
		if( ubiDoc != null ) {
			ubiDoc.setDaemonId( this.daemonId );
		}
	}
	/**
	 * Save document.
	 */
	public final void saveDocument( ) {
		// Both paths rely on filePath having a directory part and a file name with a dot.
		if( splitFiles ) {
			saveSplitFiles();
		}else{
			saveSingleFile();
		}
	}
	/**
	 * Creates the graphics.
	 *
	 * @return the graphics2 d
	 */
	public final Graphics2D createGraphics() {
		// Each call makes a new UrfGraphics2D on the same model and background image, so drawing
		// through any of them reaches the same ubiDoc.
		UrfGraphics2D g2 = new UrfGraphics2D(ubiDoc, backgroundImage );
		return g2;
	}


	/**
	 * Export text file.
	 *
	 * @param dirName the dir name
	 * @param startRow the start row
	 * @param endRow the end row
	 * @param isGZip the is g zip
	 * @param textOnly the text only
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public final void exportTextFile( String dirName, int startRow, int endRow,
			boolean isGZip, boolean textOnly ) throws IOException {
		// The exporter gets this document, its model, the target directory and the gzip choice,
		// plus documentKey before the rows from startRow to endRow are exported.
		TextCell cell = new TextCell( this, ubiDoc, dirName, isGZip );
		cell.setKey( this.documentKey );
		cell.export( startRow, endRow, textOnly );
	}

	/**
	 * Export binary file.
	 *
	 * @param dirName the dir name
	 * @param startRow the start row
	 * @param endRow the end row
	 * @param isGZip the is g zip
	 * @param textOnly the text only
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public final void exportBinaryFile( String dirName, int startRow, int endRow,
			boolean isGZip, boolean textOnly ) throws IOException {
		// Same as exportTextFile, but through Cell instead of TextCell.
		Cell cell = new Cell( this, ubiDoc, dirName, isGZip );
		cell.setKey( this.documentKey );
		cell.export(startRow, endRow, textOnly );
	}

	/** Saves every page to its own file. */
	private final void saveSplitFiles( ) {
		// Example: filePath "/data/rep.urf" gives directory "/data" and base name "rep.urf", so
		// page 2 is saved as "/data/rep_2.urf". Without any separator the directory is empty and
		// the files go to "/rep_N.urf".
		String savePath = null;
		String fileExt  = ".urf";
		String slash    = "";
		String baseName = filePath;
		if( ! urfFormat ) fileExt = ".xml";

		String separator = "\\";
		int index = filePath.lastIndexOf( separator );
		if( index == -1 ) {
			separator = "/";
			index = filePath.lastIndexOf("/");
		}
		if( index > -1 ) {
			slash = filePath.substring(0, index );
			baseName = filePath.substring( index + 1, filePath.length() );
		}
		ubiDoc.setFontRevision( fontRevision );
		ubiDoc.embedImages = plainTextMode;
		ubiDoc.docId = slash + separator;
		ubiDoc.enableNoPage = firstPageOnly;

		for( int i = 0; i < ubiDoc.getPageCount();i++ ) {
			// The file name must contain a dot. Otherwise lastIndexOf returns -1 and substring(0,
			// -1) throws before anything is written.
			String stem = baseName.substring( 0, baseName.lastIndexOf( ".") );
			savePath = slash + separator + stem + "_" + (i+1) + fileExt;
			// Model pages are 1-based, so file number i + 1 holds page i + 1.
			PageNode pageNode = ubiDoc.getPage( i+1 );
			Document doc = null;

			Element root = new Element("Doc");
			doc = new Document(root);
			// Each file gets its own Doc root, which writeFilteredXml fills with this one page.
			ubiDoc.writeFilteredXml(root,pageNode);
			// An exception while writing one page ends the save and reaches the caller, as in
			// saveSingleFile.
			try{
				// JDOM pretty format with a two-space indent, written as UTF-8. Closing the writer
				// in the finally block also closes the file stream under it, even when output
				// fails.
				XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("  "));
				FileOutputStream fos = new FileOutputStream(savePath);
				OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
				try {
					outputter.output(doc,osw);
				} finally {
					osw.close();
				}
				if( urfFormat ) {
					// Post-processing runs only after the file is closed, and once per page file.
					DocXmlIo.postProcessFile( savePath );
				}
			}catch(Exception exe ) {
				// Checked I/O exceptions leave the method unchecked through rethrow, so
				// saveDocument does not need a throws clause.
				throw rethrow(exe);
			}
		}
		// Resets the embedImages flag that every save path sets, once all pages are written.
		ubiDoc.embedImages = false;
	}

	/** Saves the whole document to one file. */
	private final void saveSingleFile( ) {
		// Without plainTextMode, the whole document is first built as one JDOM tree in memory by
		// writeXml and then written in one go.
		try{
			if( plainTextMode ) {
				saveDocInfoFile( );
			}else{
				String savePath = null;
				Document doc = null;
				Element root = new Element("Doc");
				doc = new Document(root);
				String fileExt  = ".urf";
				String slash    = "";
				String baseName = filePath;
				if( ! urfFormat ) fileExt = ".xml";

				String separator = "\\";
				int index = filePath.lastIndexOf( separator );
				if( index == -1 ) {
					separator = "/";
					index = filePath.lastIndexOf("/");
				}
				if( index > -1 ) {
					slash = filePath.substring(0, index );
					baseName = filePath.substring( index + 1, filePath.length() );
				}
				ubiDoc.embedImages = plainTextMode;
				ubiDoc.enableNoPage = firstPageOnly;
				ubiDoc.docId = slash + separator;
				ubiDoc.setFontRevision( fontRevision );
				ubiDoc.writeXml(root);
				try{
					XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("  "));
					// The extension is replaced, not added to: "rep.xml" with urfFormat true is
					// saved as "rep.urf".
					baseName = baseName.substring( 0,baseName.lastIndexOf( "."));
					savePath = slash + separator + baseName + fileExt;
					FileOutputStream fos = new FileOutputStream(savePath);
					// As in saveDocInfoFile, a failed write still ends the deflater and closes the file.
					try {
						// Compression does not change the file name; a gzipped file still ends in
						// ".urf" or ".xml".
						if( gzipEnabled ) {
							GZIPOutputStream zos = new GZIPOutputStream(fos );
							try {
								OutputStreamWriter osw = new OutputStreamWriter(zos,"UTF-8");
								outputter.output(doc,osw);
								osw.close();
							} finally {
								// Closing the writer already finishes the gzip trailer and closes the
								// file stream; this close, like that of fos below, then has no further
								// effect. After a failed write it ends the deflater.
								zos.close();
							}
						}else{
							OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
							outputter.output(doc,osw);
							osw.close();
						}
					} finally {
						fos.close();
					}
					if( urfFormat ) {
						DocXmlIo.postProcessFile( savePath );
					}
				}catch(Exception exe ) {
					// Exceptions from writing go on to the outer catch, which turns every
					// Throwable into an undeclared rethrow.
					throw exe;
				}
			}
		}catch(Throwable thrown){
			throw rethrow(thrown);
		}
	}

	/**
	 * Writes one page to the caller's stream and returns the number of bytes written, counting the
	 * XML declaration if it was written here.
	 */
	private final long  writeStreamPart( OutputStream out, int pageIndex ) {
		long pageSize = 0L;
		String savePath = null;
		String fileExt  = ".urf";
		String slash    = "";
		String baseName = filePath;
		if( ! urfFormat ) fileExt = ".xml";

		String separator = "\\";
		int index = filePath.lastIndexOf( separator );
		if( index == -1 ) {
			separator = "/";
			index = filePath.lastIndexOf("/");
		}
		if( index > -1 ) {
			slash = filePath.substring(0, index );
			baseName = filePath.substring( index + 1, filePath.length() );
		}
		ubiDoc.setFontRevision( fontRevision );
		ubiDoc.embedImages = plainTextMode;
		ubiDoc.docId = slash + separator;
		ubiDoc.enableNoPage = firstPageOnly;
		ubiDoc.setViewer(viewer );
		// The page comes from pageCounter, not from pageIndex, so writePage must be the only thing
		// that advances the counter while streaming.
		PageNode pageNode = ubiDoc.getPage( pageCounter+1 );
		try{
			// The XML declaration is written only for the very first part of a fresh stream, when
			// both the counter and pageIndex are 0.
			if( pageCounter==0 && pageIndex==0 ) {
				byte data[] =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8");
				pageSize += data.length; 
				out.write(data);
			}
			pageSize += ubiDoc.writeToStream(out,pageNode,pageIndex==0 );
		}catch( Exception exe ) {
		}
		return pageSize;
	}

	/**
	 * Save doc info file.
	 */
	private final void saveDocInfoFile( ) {
		// Writes the document as text instead of through JDOM: the XML declaration, the model's
		// own output, the DocInfo elements, and finally the closing Doc tag written here, so load
		// finds DocInfo as children of the root element.
		String savePath = null;
		String fileExt  = ".urf";
		String slash    = "";
		String baseName = filePath;
		if( ! urfFormat ) fileExt = ".xml";

		String separator = "\\";
		int index = filePath.lastIndexOf( separator );
		if( index == -1 ) {
			separator = "/";
			index = filePath.lastIndexOf("/");
		}
		if( index > -1 ) {
			slash = filePath.substring(0, index );
			baseName = filePath.substring( index + 1, filePath.length() );
		}
		ubiDoc.embedImages = plainTextMode;
		ubiDoc.enableNoPage = firstPageOnly;
		ubiDoc.docId = slash + separator;
		ubiDoc.setFontRevision( fontRevision );
		ubiDoc.setViewer(viewer );
		try{
			// As in the other save paths, the extension of the file name is replaced by fileExt,
			// and a name without a dot throws here.
			baseName = baseName.substring( 0,baseName.lastIndexOf( "."));
			savePath = slash + separator + baseName + fileExt;
			FileOutputStream fos = new FileOutputStream(savePath);
			// When writing fails, the finally blocks still end the deflater and close the file.
			try {
				if( gzipEnabled ) {
					GZIPOutputStream zos = new GZIPOutputStream(fos );
					try {
						OutputStreamWriter osw = new OutputStreamWriter(zos,"UTF-8");
						osw.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
						ubiDoc.writeTo(osw);
						writeDocInfo( osw );
						osw.write("</Doc>\n");
						osw.close();
					} finally {
						zos.close();
					}
				}else{
					OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
					osw.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
					ubiDoc.writeTo(osw);
					writeDocInfo( osw );
					osw.write("</Doc>\n");
					osw.close();
				}
			} finally {
				fos.close();
			}
			if( urfFormat ) {
				DocXmlIo.postProcessFile( savePath );
			}
		}catch(Exception exe ) {
			throw rethrow(exe);
		}
	}

	/**
	 * Load.
	 *
	 * @return true, if successful
	 */
	public final boolean load() {
		// Every failure, including a missing file or a null filePath, ends in the catch and
		// returns false.
		try{
			String slash = "";
			String separator = "\\";
			int index = filePath.lastIndexOf( separator );
			if( index == -1 ) {
				separator = "/";
				index = filePath.lastIndexOf("/");
			}
			if( index > -1 ) {
				slash = filePath.substring(0, index );
			}
			// The directory plus separator is passed to UbiDoc.readDoc as the document's base
			// directory. Example: "/data/rep.urf" gives "/data/".
			slash = slash + separator;

			Document doc = null;
			// binaryFormat must match how the file was written; the wrong reader makes parsing
			// fail and load return false.
			if( ! binaryFormat ) {
				doc = DocXmlIo.readXmlFile(filePath);
			}else{
				doc = DocXmlIo.readBinaryFile( filePath );
			}
			// ubiDoc is replaced here, before the DocInfo elements are read, so a later failure
			// returns false with the new model already in place.
			ubiDoc = UbiDoc.readDoc(doc.getRootElement(), slash );
			ubiDoc.setViewer(viewer );
			// retrieve doc info
			int startIdx = 0;
			int pageCount = 0;
			List list = doc.getRootElement().getChildren("DocInfo");
			if( list.size() > 0 ) {
				docInfoPresent = true;
				startIndexes = new Vector();
				pageCounts = new Vector();
				docNames = new Vector();
				String prevDocName = "";
				for( int n = 0; n < list.size(); n++ ) {
					Element e = (Element)list.get(n);
					startIdx = XmlAttrs.getInt(e,"startindex");
					pageCount = XmlAttrs.getInt(e,"pagecount");
					String docName = XmlAttrs.getString(e,"docname");
					// Only a name equal to the one just before it is renamed, by appending the
					// element's index. Example: "A", "A", "B", "A" at indexes 0 to 3 become "A",
					// "A1", "B", "A". Empty names stay empty, and missing names stay null.
					if( docName != null ) {
						if( docName.equals("") ) {
						}else{
							if( prevDocName.equals(docName) ) {
								// same doc name, changes it
								docName = prevDocName + n;
							}else{
								prevDocName = docName;
							}
						}
					}
					startIndexes.add( new Integer(startIdx));
					pageCounts.add( new Integer(pageCount));
					docNames.add( docName );
				}
			}
			// These lines invert the constructor's mapping of header slots. pageCounter is set to
			// the page count, so a loaded document counts as fully produced.
			paperWidth = ubiDoc.getTopMargin();
			paperHeight = ubiDoc.getBottomMargin();
			fontRevision = ubiDoc.getFontRevision();
			marginRight = ubiDoc.getPaperWidth();
			marginBottom = ubiDoc.getLeftMargin();
			marginLeft = paperWidth -(marginRight + ubiDoc.getPaperHeight());
			marginTop = paperHeight -(marginBottom + ubiDoc.getRightMargin());
			pageCounter = ubiDoc.getPageCount();
			paperName = ubiDoc.getHeaderText();
			orientation = ubiDoc.getFooterText();
			// The title text, which the full constructor filled with the resolution argument,
			// becomes the document key.
			documentKey = ubiDoc.getTitleText();
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Load from reader.
	 *
	 * @param reader the reader
	 * @return true, if successful
	 */
	public final boolean loadFromReader( StringReader reader ) {
		// Like load, but it parses an XML string and reads no DocInfo elements. filePath must
		// still be non-null, because it supplies the base directory; a null path ends in the catch
		// and returns false.
		try{
			String slash = "";
			String separator = "\\";
			int index = filePath.lastIndexOf( separator );
			if( index == -1 ) {
				separator = "/";
				index = filePath.lastIndexOf("/");
			}
			if( index > -1 ) {
				slash = filePath.substring(0, index );
			}
			slash = slash + separator;

			Document doc = null;
			doc = DocXmlIo.parseXmlReader(reader);
			ubiDoc = UbiDoc.readDoc( doc.getRootElement(), slash );
			ubiDoc.setViewer(viewer );
			paperWidth = ubiDoc.getTopMargin();
			paperHeight = ubiDoc.getBottomMargin();
			fontRevision = ubiDoc.getFontRevision();
			marginRight = ubiDoc.getPaperWidth();
			marginBottom = ubiDoc.getLeftMargin();
			marginLeft = paperWidth -(marginRight + ubiDoc.getPaperHeight());
			marginTop = paperHeight -(marginBottom + ubiDoc.getRightMargin());
			pageCounter = ubiDoc.getPageCount();
			paperName = ubiDoc.getHeaderText();
			orientation = ubiDoc.getFooterText();
			documentKey = ubiDoc.getTitleText();
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Gets the orientation.
	 *
	 * @return the orientation
	 */
	public final String getOrientation() {
		return this.orientation;
	}

	/**
	 * Gets the paper name.
	 *
	 * @return the paper name
	 */
	public final String getPaperName( ) {
		return this.paperName;
	}

	/**
	 * Gets the model columns.
	 *
	 * @return the model columns
	 */
	public final int getModelColumns( ) {
		// Returns the model's paper-width slot, which the full constructor fills with marginRight.
		return ubiDoc.getPaperWidth();
	}

	/**
	 * Gets the left margin value.
	 *
	 * @return the left margin value
	 */
	public final int getLeftMarginValue( ) {
		// Returns the model's left-margin slot, which the full constructor fills with
		// marginBottom.
		return ubiDoc.getLeftMargin();

	}

	/**
	 * get viewer current page.
	 * 
	 * @return currenet page index
	 */
	public final int getCurrentPage() { return this.currentPage; }

	/**
	 * Paint page.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param pageNo the page no
	 */
	public final void paintPage( Graphics2D g, double wsize, int pageNo ) {
		// The font cache exists only during this call, so fontFor scales fonts for this page and
		// then forgets them.
		currentPage = pageNo;
		initFontCache();
		PageNode page = null;
		// Example: repeatItems ["1", "3", "2"] makes display page 2 paint stored page 3. A missing
		// list, an index out of range or a non-numeric entry falls back to pageNo itself.
		if( repeatPages ) {
			int repeatPageNo = pageNo;
			try{
				if( repeatItems.get(pageNo-1)!=null ) {
					repeatPageNo = Integer.parseInt( repeatItems.get(pageNo-1).toString() );
				}
			}catch(Exception exe ) {
				repeatPageNo = pageNo;
			}
			page = ubiDoc.getPage(repeatPageNo );
		}else{
			page = ubiDoc.getPage(pageNo );
		}
		// paintItems needs a non-null page. ubiDoc.getPage can return null for a number it does
		// not hold, so pageNo must lie within the model.
		paintItems( g, wsize, page );
		clearFontCache();
	}

	/**
	 * iterate and paint items.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param page the page
	 */
	public final void paintItems( Graphics2D g, double wsize, PageNode page ) {
		// Items are drawn in list order, so later items cover earlier ones. Invisible items and
		// unknown type names are skipped. The held-back image comes after all items, and sections
		// come last, on top of everything.
		double scale = wsize;
		PageList itemList = page.getItems();
		Item element = null;
		Item iconItem = null;

		for(int i = 0; i < itemList.size(); i++){
			element =(Item)itemList.get(i);
			if( ! element.isVisible() ) continue;
			if(element.getType().equals("UbiTextItem")){
				paintText(g,scale,(TextItem)element);
			}else if(element.getType().equals("UbiCircleItem")){
				paintCircle(g,scale,(BandData)element);
			}else if(element.getType().equals("UbiLineItem")){
				paintLine(g,scale,(LineItem)element);
			}else if(element.getType().equals("UbiRectangleItem")){
				paintRectangle(g,scale,(RectangleItem)element);
			}else if(element.getType().equals("UbiBarcodeItem")){
				paintBarcode(g,scale,(BarcodeItem)element);
			}else if(element.getType().equals("UbiImageItem")){
				ImageItem imageItem = (ImageItem)element;
				// Images whose name contains "brivovik" are held back rather than painted. Only the
				// last one on the page is kept. It is drawn after all other items, and only when
				// the link check below succeeds.
				if( imageItem.getImageName().indexOf( "brivovik" ) != -1 ){
					iconItem = element;
					continue;
				}else{
					paintImageItem(g,scale,(ImageItem)element);
				}
			}else if(element.getType().equals("UbiDrmItem")){
				// DRM items get the page's own index, not the display page number.
				paintDrm(g, page.getIndex(), scale,(DrmItem)element);
			}
			// For PDF output with the viewer flag set, every linked item records its link
			// rectangle in unscaled item coordinates, with the target and the item's text as
			// description.
			if (viewer != null
					&& g instanceof PdfGraphics2D
					&& viewer.isBrivovik && element.hasLink()) {
				String docId = element.getLinkTarget();
				String description = ((TextItem) element).getText();
				viewer.getPageLinks().addLink(element.getX(),
						element.getY(), element.getWidth(),
						element.getHeight(), docId, description);
			}
		}
		if( viewer != null
				&& viewer.isBrivovik
				&& g instanceof PdfGraphics2D
				&& iconItem != null ){
			ImageEntry iconEntry  = ubiDoc.getImage( ((ImageItem)iconItem).getImageName());
			int pageCount = ubiDoc.getPageCount();
			int pageNo = page.getIndex();
			String linkKey = ubiDoc.docId + iconEntry.getFileName();
			boolean hasLink = viewer.getPageLinks().checkLink( pageCount, pageNo, linkKey );
			if( hasLink ) {
				// The held-back image is drawn with onlyWeb set, so paintImage may fetch it over
				// HTTP and sizes it as a 600 dpi picture.
				paintImage( g, scale, true, (ImageItem)iconItem );
			}
		}

		// Each section gets the viewer before painting, because its group may need it.
		PageList sectionList = page.getSections();
		KeyComparator section = null;
		for(int i = 0; i < sectionList.size(); i++){
			section =(KeyComparator)sectionList.get(i);
			section.setViewer(viewer );
			paintSection(g,scale,section);
		}
	}

	/**
	 * Paint text.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param element the element
	 */
	private final void paintText( Graphics2D g, double wsize, TextItem element){
		double scale = wsize;
		double x = element.getX() * scale;
		double y = element.getY() * scale;
		double w = element.getWidth() * scale;
		double h = element.getHeight() * scale;

		// Example of the placeholder steps: "Page ^page^ of ^totalpage^" on page 3 of 10 first
		// becomes "Page ^page^ of 10". The position of ^page^ is then searched again, because the
		// replacement can move it.
		String value = element.getText();

		String totalPageText = "";
		String pageText = "";
		int pageIndex = -1;
		if( (pageIndex=value.indexOf("^totalpage^")) >= 0 ) {
			totalPageText = "" + this.getPageCount();
		}
		if( (pageIndex=value.indexOf("^page^")) >= 0 ) {
			pageText = "" + this.getCurrentPage();
		}
		// The reference comparison works because only the initial empty literal is unchanged; a
		// number found above is always a new string.
		if( totalPageText != "" ) {
			value = Convert.replace(value,"^totalpage^",totalPageText);
			pageIndex = value.indexOf("^page^");
		}
		if( pageText != "" ) {
			//pageIndex 가 0 보다 크면 
			// ^page^를 중심으로 이전항목중에서 숫자가 아닌 것이 나오기 직전 위치를 찾는다.
			if( pageIndex > 0 ) {
				// The digits directly before ^page^ are read as an offset to add. Example:
				// "p10^page^" on page 3 becomes "p13"; "Page ^page^" finds no digits, uses 0 and
				// gives "Page 3". Only the first ^page^ is rewritten on this path. When ^page^
				// starts the text, the plain replacement below is used.
				int digitStart = 0;
				for( int i = pageIndex - 1; i >= 0; i-- ) {
					if( value.charAt(i) > '9' || value.charAt(i) < '0' ) {
						digitStart = i + 1; break;
					}
				}
				String digits = value.substring(digitStart,pageIndex);
				if( digits.equals("") ) digits = "0";
				int pageNo = Integer.parseInt(digits) + this.getCurrentPage();
				pageText = "" + pageNo;
				value = value.substring(0,digitStart) + pageText + value.substring(pageIndex+"^page^".length());
			}else{
				value = Convert.replace(value,"^page^",pageText);
			}
		}

		// The font entry is looked up once, and every target branch takes name, style and size
		// from it.
		FontEntry font = ubiDoc.getFont(element.getFontKey());

		// The instanceof chain picks the first matching target. PdfGraphics2D and ordinary screen
		// graphics match none of the named export types and take the last branch.
		if (g instanceof XLSGraphics2D) {

			XLSGraphics2D xlGraphics = (XLSGraphics2D)g;
			xlGraphics.setForegroundColor(colorOf(element.getForegroundKey()));
			xlGraphics.setUnderline(element.isUnderline());
			int style = font.getStyle();
			int size = font.getSize();
			xlGraphics.setFont(FontFactory.getFont(font.getName(), style, size));
			xlGraphics.setAlignment(element.getAlign());
			xlGraphics.setVerticalAlignment(element.getValign());
			xlGraphics.setTextDirection(element.getDirection());
			xlGraphics.setItemtype(element.getItemtype());
			xlGraphics.setFormatstr(element.getFormatstr());
			if (!element.isTransparent()) {
				xlGraphics.setBackground(colorOf(element.getBackgroundKey()));
			}
			xlGraphics.setBorder(BorderFactory.create(ubiDoc.getBorderCells(element.getBorderKey())));

			// A non-empty default text is written to the spreadsheet cell instead of the value
			// with its placeholders resolved.
			if(element.getDefaultText().equals("")) {
				xlGraphics.drawItem(x, y,w,h,value);
			}else {
				xlGraphics.drawItem(x, y,w,h,element.getDefaultText());
			}

		}else if( g instanceof PrintGraphics2D ) {
			PrintGraphics2D pGraphics = (PrintGraphics2D)g;
			pGraphics.beginText();
			pGraphics.setForegroundColor(colorOf(element.getForegroundKey()));
			pGraphics.setFont(font.getName(), font.getStyle(), font.getSize());
			pGraphics.setAlignment(element.getAlign());
			pGraphics.setVerticalAlignment(element.getValign());
			if (!element.isTransparent()) {
				pGraphics.setBackground(colorOf(element.getBackgroundKey()));
			}
			pGraphics.setUnderline(element.isUnderline());
			pGraphics.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
			pGraphics.drawText(x, y, w, h, value, "", 0, element.getSpacing(), element.getMarginTop(), element.getMarginRight(), element.getMarginBottom());
		}else if( g instanceof HtmlGraphics2D ) {
			HtmlGraphics2D pGraphics = (HtmlGraphics2D)g;
			pGraphics.beginText();
			pGraphics.setForegroundColor(colorOf(element.getForegroundKey()));
			pGraphics.setFont(font.getName(), font.getStyle(), font.getSize());
			pGraphics.setAlignment(element.getAlign());
			pGraphics.setVerticalAlignment(element.getValign());
			if (!element.isTransparent()) {
				pGraphics.setBackground(colorOf(element.getBackgroundKey()));
			}
			pGraphics.setUnderline(element.isUnderline());
			pGraphics.setCharSpacing( element.getCharSpacing());
			pGraphics.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
			pGraphics.drawText(x, y, w, h, value, "", 0, element.getSpacing(), element.getMarginTop(), element.getMarginRight(), element.getMarginBottom(), element.getDirection());
		}else if( g instanceof PptxGraphics2D ) {
			PptxGraphics2D pGraphics = (PptxGraphics2D)g;
			pGraphics.beginText();
			pGraphics.setForegroundColor(colorOf(element.getForegroundKey()));
			pGraphics.setFont(font.getName(), font.getStyle(), font.getSize());
			pGraphics.setAlignment(element.getAlign());
			pGraphics.setVerticalAlignment(element.getValign());
			// This target always gets the background color, with transparency passed as a separate
			// flag; the print, HTML and PDF2 branches set a background only for opaque items.
			pGraphics.setTransparent(element.isTransparent());
			pGraphics.setBackground(colorOf(element.getBackgroundKey()));
			pGraphics.setUnderline(element.isUnderline());
			pGraphics.setTextDirection(element.getDirection());
			pGraphics.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
			pGraphics.drawText(x, y, w, h, value, "", element.getLineSpacing(), element.getSpacing(), element.getMarginTop(), element.getMarginRight(), element.getMarginBottom());
		}else if( g instanceof DocxPage ) {
			DocxPage pGraphics = (DocxPage)g;
			pGraphics.beginText();
			pGraphics.setForegroundColor(colorOf(element.getForegroundKey()));
			pGraphics.setFont(font.getName(), font.getStyle(), font.getSize());
			pGraphics.setAlignment(element.getAlign());
			pGraphics.setVerticalAlignment(element.getValign());
			pGraphics.setBackground(colorOf(element.getBackgroundKey()));
			pGraphics.setTransparent( element.isTransparent() );
			pGraphics.setUnderline(element.isUnderline());
			pGraphics.setCharSpacing(element.getCharSpacing());
			pGraphics.setIndent(element.getIndent());
			pGraphics.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
			pGraphics.drawText(x, y, w, h, value, "", element.getLineSpacing(), element.getSpacing(), element.getMarginTop(), element.getMarginRight(), element.getMarginBottom(), element.getDirection());
		}else if( g instanceof PdfGraphics2D2 ) {
			PdfGraphics2D2 pGraphics = (PdfGraphics2D2)g;
			pGraphics.beginText();
			pGraphics.setColor(colorOf(element.getForegroundKey()));
			pGraphics.setFont(font.getName(), font.getStyle(), font.getSize());
			pGraphics.setAlignment(element.getAlign());
			pGraphics.setVerticalAlignment(element.getValign());
			if (!element.isTransparent()) {
				pGraphics.setBackground(colorOf(element.getBackgroundKey()));
			}
			pGraphics.setUnderline(element.isUnderline());
			pGraphics.setCharSpacing(element.getCharSpacing());
			pGraphics.setIndent(element.getIndent());
			pGraphics.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
			pGraphics.drawText(x, y, w, h, value );
		}else if( g instanceof TextGraphics2D ) {
			g.setFont(FontFactory.getFont(font.getName(), font.getStyle(), font.getSize()));
			((TextGraphics2D)g).drawItem(x, y, w, h, value);
		}else{
			// Generic drawing: background first, then borders, then the text inside the border
			// lines.
			double tx = 0d, ty = 0d, tw = 0d, th = 0d;
			if(!element.isTransparent()){
				ValueSource.draw(g,x,y,w,h,colorOf(element.getBackgroundKey()));
			}
			paintBorders(g,x,y,w,h,element.getBorderKey(),scale);
			// The text box is shrunk by the width of each border line, so text does not overlap
			// the borders.
			BorderEntry border = ubiDoc.getBorder( element.getBorderKey() );
			int left   = ubiDoc.getLine(border.getLeftKey()).getWidth();
			int right  = ubiDoc.getLine(border.getRightKey()).getWidth();
			int top    = ubiDoc.getLine(border.getTopKey()).getWidth();
			int bottom = ubiDoc.getLine(border.getBottomKey()).getWidth();
			// With fontRevision the box stays unscaled and is shrunk further by spacing and
			// margins. Example: x 10, left border 1, spacing 2 gives tx 13 at any scale. Otherwise
			// x 10 and left border 1 at scale 2 give tx (10 + 1) * 2 = 22.
			if( fontRevision ) {
				tx = element.getX() + left + element.getSpacing();
				ty = element.getY() + top + element.getMarginRight();
				tw = element.getWidth() - left - right - element.getSpacing() - element.getMarginTop();
				th = element.getHeight() - top - bottom - element.getMarginRight() - element.getMarginBottom() + 1;
			}else{
				tx = (element.getX() + left) * scale;
				ty = (element.getY() + top) * scale;
				tw = (element.getWidth() - left - right) * scale;
				th = (element.getHeight() - top - bottom + 1) * scale;
			}
			int style = font.getStyle();
			int size  = font.getSize();
			// Hidden items still get their background and borders; only the text is left out.
			if(!element.isHidden()){
				ValueSource.draw(
						g,
						tx,ty,
						tw,th,
						value,element.getAlign(),
						element.getValign(),
						fontFor(element.getFontKey(),scale),
						style, size,
						colorOf(element.getForegroundKey()),
						element.isUnderline(),
						element.getCharSpacing(),
						element.getIndent(),
						element.getLineSpacing(),
						fontRevision, element.getDirection(), element.getRotation(),
						scale );
			}
		}
	}


	/**
	 * Paint circle.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param element the element
	 */
	private final void paintCircle( Graphics2D g, double wsize, BandData element ){
		// Spreadsheet, print and HTML targets get no circles. The others draw with dashedStroke,
		// whose dash array has a gap length of 0, so the outline has no gaps.
		if( (g instanceof XLSGraphics2D) || g instanceof PrintGraphics2D || g instanceof HtmlGraphics2D ) return;
		double scale = wsize;
		double x = element.getX() * scale;
		double y = element.getY() * scale;
		double w = element.getWidth() * scale;
		double h = element.getHeight() * scale;

		// Transparent circles pass a null fill color.
		Color backgroundColor = null;
		if(!element.isTransparent() ) {
			backgroundColor = this.colorOf(element.getBackgroundKey());
		}
		ValueSource.draw(g,x,y,
				w,h,colorOf(ubiDoc.getLine(element.getLineKey()).getColorKey()), dashedStroke,
				backgroundColor );
	}

	/**
	 * Paint line.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param element the element
	 */
	private final void paintLine( Graphics2D g, double wsize, LineItem element){
		// The viewer is read only for a spreadsheet target. Lines reach a spreadsheet only when the
		// viewer allows it.
		if( (g instanceof XLSGraphics2D) && !viewer.excelExportLineItem ) return;

		double scale = wsize;
		double x = element.getX() * scale;
		double y = element.getY() * scale;
		double w = element.getWidth() * scale;
		double h = element.getHeight() * scale;

		LineEntry lineEntry = ubiDoc.getLine(element.getLineKey());
		// The width is scaled and cut to an int, so width 1 at scale 0.5 becomes 0. PdfGraphics2D
		// uses the unscaled width and then falls through to the generic drawing at the end.
		int width = (int)(scale * lineEntry.getWidth());
		if( g instanceof PdfGraphics2D) {
			width = lineEntry.getWidth();
		}else if(g instanceof PrintGraphics2D ) {
			PrintGraphics2D _g = (PrintGraphics2D)g;
			_g.setColor(colorOf(lineEntry.getColorKey()));
			boolean reverse = false;
			// A nonzero arrow value reverses the line direction for these targets.
			if( element.getArrow() != 0 ) reverse = true;
			_g.drawLine(x,y, w,h,reverse, lineEntry.getStyle(),width );
			return;
		}else if(g instanceof HtmlGraphics2D ) {
			HtmlGraphics2D _g = (HtmlGraphics2D)g;
			_g.setColor(colorOf(lineEntry.getColorKey()));
			boolean reverse = false;
			if( element.getArrow() != 0 ) reverse = true;
			_g.setFlipped( reverse  );
			_g.setLineStyle(lineEntry.getStyle());
			_g.setLineWidth( width );
			// HTML output draws the line as an empty text box of kind "LINE", using the flip flag,
			// style and width set just before.
			_g.drawText(x,y, w,h,"","LINE",0,0,0,0,0,0 );
			return;
		}else if( g instanceof PdfGraphics2D2 ) {
			PdfGraphics2D2 _g = (PdfGraphics2D2)g;
			_g.setColor(colorOf(lineEntry.getColorKey()));
			boolean reverse = false;
			if( element.getArrow() != 0 ) reverse = true;
			_g.drawLine(x,y, w,h,reverse, lineEntry.getStyle(),width );
			return;
		} else if (g instanceof DocxPage) {
			DocxPage _g = (DocxPage)g;
			_g.setColor(colorOf(lineEntry.getColorKey()));
			boolean reverse = false;
			if( element.getArrow() != 0 ) reverse = true;
			_g.drawLine(x,y, w,h, reverse, lineEntry.getStyle(), width, element.getCap() );
			return;
		} else if (g instanceof PptxGraphics2D) {
			PptxGraphics2D _g = (PptxGraphics2D)g;
			_g.setColor(colorOf(lineEntry.getColorKey()));
			boolean reverse = false;
			if( element.getArrow() != 0 ) reverse = true;
			_g.drawLine(x,y, w,h, reverse, lineEntry.getStyle(), width, element.getArrowStart(), element.getArrowEnd());
			return;
		} else if (g instanceof XLSGraphics2D) {
			// For spreadsheets the line is drawn into a white raster, which is then placed as a
			// cell item.
			XLSGraphics2D _g = (XLSGraphics2D)g;
			_g.setColor( colorOf(lineEntry.getColorKey()));
			int imgWidth = 0;
			int imgHeight = 0;

			// A horizontal line (height 0) gets a raster as wide as the line. Its height is the
			// larger of width and arrow size when there are arrows, and otherwise the mapped
			// thickness 1 to 1, 2 to 4, 3 or more to 6. Width 0 stays 0, and BufferedImage needs
			// positive sizes.
			if (h == 0) {
				imgWidth = (int)w;
				if (element.getArrowStart() != 0x00 || element.getArrowEnd() != 0x00) {
					imgHeight = Math.max(width, element.getArrowSize());
				} else {
					if (width == 1) {
						width = 1;
					} else if (width == 2) {
						width = 2*2;
					} else if (width >= 3) {
						width = 3*2;
					}
					imgHeight = width;
				}

			} else if (w == 0) {

				if (element.getArrowStart() != 0x00 || element.getArrowEnd() != 0x00) {
					imgWidth = Math.max(width, element.getArrowSize());
				} else {	
					if (width == 1) {
						width = 1;
					} else if (width == 2) {
						width = 2*2;
					} else if (width >= 3) {
						width = 3*2;
					}
					imgWidth = width;
				}

				imgHeight = (int)h;

			} else {
				imgWidth = (int)w;
				imgHeight = (int)h;
			}



			BufferedImage img =	new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D previewGr2D = (Graphics2D) img.getGraphics();

			previewGr2D.setPaint(Color.WHITE);
			previewGr2D.fillRect(0, 0, imgWidth, imgHeight);

			previewGr2D.setPaint(colorOf(lineEntry.getColorKey()));
			// For lines without arrows the mapping runs a second time on the mapped value, and the
			// stroke then gets twice that. Example: width 2 becomes 4, then 6, and is drawn 12
			// wide; width 1 stays 1 and is drawn 2 wide.
			if (h == 0.0) {

				if (element.getArrowStart() == 0x00 && element.getArrowEnd() == 0x00) {
					if (width == 1) {
						width = 1;
					} else if (width == 2) {
						width = 2*2;
					} else if (width >= 3) {
						width = 3*2;
					}
				}
				BorderDrawer.drawBorder(previewGr2D, 0.0, 0.0, imgWidth, 0.0, width * 2, lineEntry.getStyle(), element.getArrowStart(), element.getArrowEnd(), element.getArrowSize());

			} else if (w == 0) {

				if (element.getArrowStart() == 0x00 && element.getArrowEnd() == 0x00) {
					if (width == 1) {
						width = 1;
					} else if (width == 2) {
						width = 2*2;
					} else if (width >= 3) {
						width = 3*2;
					}
				}
				BorderDrawer.drawBorder(previewGr2D, 0.0, 0.0, 0.0, imgHeight, width * 2, lineEntry.getStyle(), element.getArrowStart(), element.getArrowEnd(), element.getArrowSize());

			} else {
				if (element.getArrow() == 0 ) {
					BorderDrawer.drawBorder(previewGr2D, 0.0, 0.0, imgWidth, imgHeight, width * 2, lineEntry.getStyle(), element.getArrowStart(), element.getArrowEnd(), element.getArrowSize());
				} else {
					// For a sloped line with a nonzero arrow value, the width is passed negated,
					// as in the generic drawing at the end of this method.
					BorderDrawer.drawBorder(previewGr2D, 0.0, 0.0, imgWidth, imgHeight, -width * 2, lineEntry.getStyle(), element.getArrowStart(), element.getArrowEnd(), element.getArrowSize());
				}
			}

			previewGr2D.dispose();
			// Text settings left by earlier items are cleared, because the line goes in as a
			// picture.
			_g.setForegroundColor(null);
			_g.setFont(null);
			_g.setAlignment(0);
			_g.setVerticalAlignment(0);

			// Only an axis-aligned line without arrows is given the type "Line"; every other case
			// is placed as "Image".
			if (h == 0 || w == 0) {
				if (element.getArrowStart() == 0x00 && element.getArrowEnd() == 0x00) {
					_g.setItemtype("Line");
				} else {
					_g.setItemtype("Image");
				}
			} else {
				_g.setItemtype("Image");
			}

			_g.setFormatstr(null);
			_g.drawItem(x, y, imgWidth, imgHeight, img);
			return;
		}

		// ValueSource.draw gets the end point here, so the item's width and height act as offsets
		// from the start point.
		if( element.getArrow() == 0 ) {
			ValueSource.draw( g, x, y, x+w, y+h,
					colorOf(lineEntry.getColorKey()),
					lineEntry.getStyle(), width, element.getArrowStart(), element.getArrowEnd(), element.getArrowSize() );
		}else{
			ValueSource.draw( g, x, y, x+w, y+h,
					colorOf(lineEntry.getColorKey()),
					lineEntry.getStyle(), -width, element.getArrowStart(), element.getArrowEnd(), element.getArrowSize() );
		}
	}

	/**
	 * Paint rectangle.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param element the element
	 */
	private final void paintRectangle( Graphics2D g, double wsize, RectangleItem element ){

		// Spreadsheet output gets no rectangles.
		if (g instanceof XLSGraphics2D) return;

		double scale = wsize;
		double x = element.getX() * scale;
		double y = element.getY() * scale;
		double w = element.getWidth() * scale;
		double h = element.getHeight() * scale;

		Color backgroundColor = null;
		if(!element.isTransparent() ) {
			backgroundColor = this.colorOf( element.getBackgroundKey() );
		}
		LineEntry lineEntry = ubiDoc.getLine(element.getLineKey() );
		if( g instanceof PrintGraphics2D ) {
			PrintGraphics2D _g = (PrintGraphics2D)g;
			_g.setColor( colorOf(lineEntry.getColorKey()) );
			// Export targets draw the rectangle as an empty text box, with a fixed plain font of
			// size 6 and zero alignments, and the unscaled line width.
			_g.setFont("굴림체",Font.PLAIN,6);
			_g.setAlignment(0);
			_g.setVerticalAlignment(0);
			if( !element.isTransparent() ) {
				_g.setBackground(backgroundColor);
			}
			_g.setLine(lineEntry.getStyle(), lineEntry.getWidth() );
			_g.drawText(x,y,w,h,"");
		}else if( g instanceof HtmlGraphics2D ) {
			HtmlGraphics2D _g = (HtmlGraphics2D)g;
			_g.setColor( colorOf(lineEntry.getColorKey()) );
			_g.setFont("굴림체",Font.PLAIN,6);
			_g.setAlignment(0);
			_g.setVerticalAlignment(0);
			if( !element.isTransparent() ) {
				_g.setBackground(backgroundColor);
			}
			_g.setLineStyle(lineEntry.getStyle());
			_g.setLineWidth( lineEntry.getWidth() );
			_g.drawText(x,y,w,h,"");
		}else if( g instanceof DocxPage ) {
			DocxPage _g = (DocxPage)g;
			_g.setColor( colorOf(lineEntry.getColorKey()) );
			_g.setFont("굴림체",Font.PLAIN,6);
			_g.setAlignment(0);
			_g.setVerticalAlignment(0);
			_g.setTransparent(element.isTransparent());
			_g.setBackground(colorOf( element.getBackgroundKey() ));
			_g.setLine(lineEntry.getStyle(), lineEntry.getWidth() );
			// DOCX keeps the corner radius and always receives the background, with transparency
			// given separately.
			_g.drawRoundRect(x,y,w,h, lineEntry.getStyle(), lineEntry.getWidth(), element.getRadius() );
		}else if( g instanceof PptxGraphics2D ) {
			PptxGraphics2D _g = (PptxGraphics2D)g;
			_g.setColor( colorOf(lineEntry.getColorKey()) );
			_g.setFont("굴림체",Font.PLAIN,6);
			_g.setAlignment(0);
			_g.setVerticalAlignment(0);
			_g.setTransparent(element.isTransparent());
			_g.setBackground(colorOf( element.getBackgroundKey() ));
			_g.setLine(lineEntry.getStyle(), lineEntry.getWidth() );
			_g.drawText(x, y, w,h,"");
		}else if( g instanceof PdfGraphics2D2 ) {
			PdfGraphics2D2 _g = (PdfGraphics2D2)g;
			// Unlike colorOf, these direct lookups have no black fallback for an unknown color
			// key. Only this target scales the line width here.
			_g.setColor( ubiDoc.getColor(lineEntry.getColorKey()).getColor() );
			if( !element.isTransparent() ) {
				_g.setBackground( ubiDoc.getColor( element.getBackgroundKey() ).getColor() );
			}
			_g.drawRect(x,y,w,h,lineEntry.getStyle(), (int)(scale*lineEntry.getWidth()) );

		}else {

			// PdfGraphics2D keeps the unscaled line width. The arc width and height go along for
			// rounded corners, and a transparent rectangle passes a null fill.
			int width = (int)(scale *lineEntry.getWidth());
			if( g instanceof PdfGraphics2D ) {
				width = lineEntry.getWidth();
			}
			ValueSource.draw( g, x, y, w, h,
					colorOf(lineEntry.getColorKey()),
					lineEntry.getStyle(), width, element.getArcWidth(), element.getArcHeight(), backgroundColor);
		}
	}

	/**
	 * Paint barcode.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param element the element
	 */
	private final void paintBarcode( Graphics2D g, double wsize, BarcodeItem element){
		double scale = wsize;
		double x = element.getX() * scale;
		double y = element.getY() * scale;
		double w = element.getWidth() * scale;
		double h = element.getHeight() * scale;

		// Mode 1 uses a ready-made image from the item; when it has none, nothing is drawn.
		if(element.getMode() == 1) {
			Image image = element.getImage();
			if( image != null ) { 
				if (g instanceof XLSGraphics2D) {
					XLSGraphics2D _g = (XLSGraphics2D)g;
					_g.setForegroundColor(null);
					_g.setFont(null);
					_g.setAlignment(0);
					_g.setVerticalAlignment(0);
					_g.setItemtype("Image");
					_g.setFormatstr(null);
					_g.setBorder(BorderFactory.create(ubiDoc.getBorderCells(element.getBorderKey())));
					_g.drawItem(x, y, w, h, image);

				}else
					if( g instanceof PrintGraphics2D ) {
						PrintGraphics2D _g = (PrintGraphics2D)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0);
					}else if( g instanceof HtmlGraphics2D ) {
						HtmlGraphics2D _g = (HtmlGraphics2D)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0 );
					} else if( g instanceof DocxPage ) {
						DocxPage _g = (DocxPage)g;
						_g.setColor( null );
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0,element.isFlipped() );
					}else if( g instanceof PptxGraphics2D ) {
						PptxGraphics2D _g = (PptxGraphics2D)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x, y, w, h, image, 0 );
					}else if( g instanceof PdfGraphics2D2 ) {
						PdfGraphics2D2 _g = (PdfGraphics2D2)g;
						_g.setColor( null );
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x, y, w, h, image );
					}else if( g instanceof PdfGraphics2D ) {

						// With no image file name, the image is first put onto a white raster of
						// the same size and drawn scaled. Otherwise the file path under docId goes
						// along with the image. Any exception leaves the barcode undrawn.
						try{
							if( element.getImageFile().equals("") ) {
								BufferedImage _image = new BufferedImage(
										image.getWidth(null),
										image.getHeight(null),
										BufferedImage.TYPE_INT_ARGB 
								);
								Graphics _g = _image.getGraphics();
								_g.setColor(Color.white);
								_g.fillRect(0,0,image.getWidth(null),image.getHeight(null) );
								_g.drawImage( image, 0,0,null );
								g.drawImage( _image, (int)x, (int)y, (int)w, (int)h,null );
							}else{
								String imageFile = ubiDoc.docId + element.getImageFile();
								((PdfGraphics2D)g).drawImage(imageFile, image, (int)x, (int)y, (int)w,(int)h, null, null );
							}
						}catch(Exception exe ) {}
					}else{
						g.drawImage( image, (int)x, (int)y, (int)w, (int)h,null );
					}
			}

		} else {

			// Otherwise the symbol is painted by the item's own painters, either into a raster for
			// export targets or straight onto the graphics.
			Image img = null;

			if (g instanceof XLSGraphics2D) {

				XLSGraphics2D _g = (XLSGraphics2D)g;

				int imgWidth;
				int imgHeight;

				int imgFontWidth;
				int imgFontHeight;

				// A rotated barcode swaps raster width and height, and the dimensions given to the
				// painter. Example: box 100 by 40 at rotation 90 gives a 40 by 100 raster that
				// ImageDecoder.rotate then turns.
				if (element.getRotation() == 0) {

					imgWidth = (int) w;
					imgHeight = (int) h;

					imgFontWidth = element.getWidth();
					imgFontHeight = element.getHeight();

				} else {
					imgWidth = (int) h;
					imgHeight = (int) w;


					imgFontWidth = element.getHeight();
					imgFontHeight = element.getWidth();
				}

				Image image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

				Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, w, h);


				// The raster is filled first: with the background color when opaque, with white
				// when transparent.
				if(!element.isTransparent()) {
					previewGr2D.setColor(colorOf(element.getBackgroundKey()));

					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				} else {
					previewGr2D.setColor(Color.white);
					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				}

				// Types up to 17 use the linear painter, and 18, 19 and 20 each have their own
				// painter. Higher values paint only the background.
				if(element.getBarcodeType() <= 17) {
					element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
				} else {
					if(element.getBarcodeType() == 18) {
						element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 19) {
						element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 20) {
						element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);	
					}
				}

				image = ImageDecoder.rotate(image, element.getRotation());
				previewGr2D = (Graphics2D) image.getGraphics();
				// The border is drawn into the turned raster over a w by h rectangle, so it
				// follows the item's box and not the swapped raster size.
				BorderDrawer.drawBorder(previewGr2D, aRect, ubiDoc.getBorderCells(element.getBorderKey()), scale, true);
				if(element.isTransparent()) {
					image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
				}

				_g.setForegroundColor(null);
				_g.setFont(null);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				_g.setItemtype("Image");
				_g.setFormatstr(null);
				_g.setBorder(BorderFactory.create(ubiDoc.getBorderCells(element.getBorderKey())));
				// The spreadsheet also gets the border through setBorder, on top of the one drawn
				// into the raster.
				_g.drawItem(x, y, w, h, image);


			} else 	if( g instanceof PrintGraphics2D ) {

				PrintGraphics2D _g = (PrintGraphics2D)g;

				int imgWidth;
				int imgHeight;

				int imgFontWidth;
				int imgFontHeight;

				if (element.getRotation() == 0) {

					imgWidth = (int) w;
					imgHeight = (int) h;

					imgFontWidth = element.getWidth();
					imgFontHeight = element.getHeight();

				} else {
					imgWidth = (int) h;
					imgHeight = (int) w;


					imgFontWidth = element.getHeight();
					imgFontHeight = element.getWidth();
				}

				Image image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

				Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, w, h);


				if(!element.isTransparent()) {
					previewGr2D.setColor(colorOf(element.getBackgroundKey()));

					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				} else {
					previewGr2D.setColor(Color.white);
					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				}

				if(element.getBarcodeType() <= 17) {
					element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
				} else {
					if(element.getBarcodeType() == 18) {
						element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 19) {
						element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 20) {
						element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);	
					}
				}

				image = ImageDecoder.rotate(image, element.getRotation());
				previewGr2D = (Graphics2D) image.getGraphics();
				BorderDrawer.drawBorder(previewGr2D, aRect, ubiDoc.getBorderCells(element.getBorderKey()), scale, true);
				if(element.isTransparent()) {
					image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
				}

				_g.setFont("",-1,-1);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				// An empty text box frames the item at full size, and the picture goes one unit
				// inside its top and left edge. Example: x 10, w 50 gives a frame from 10 to 60
				// and a picture from 11 to 60.
				_g.drawText(x, y, w, h, "");
				_g.drawPicture(x + 1.0, y + 1.0, w - 1.0, h - 1.0, image, 0);

			} else	if( g instanceof HtmlGraphics2D ) {

				// HTML output builds the same raster as the print branch and places it with the
				// same one-unit inset.
				HtmlGraphics2D _g = (HtmlGraphics2D)g;

				int imgWidth;
				int imgHeight;

				int imgFontWidth;
				int imgFontHeight;

				if (element.getRotation() == 0) {

					imgWidth = (int) w;
					imgHeight = (int) h;

					imgFontWidth = element.getWidth();
					imgFontHeight = element.getHeight();

				} else {
					imgWidth = (int) h;
					imgHeight = (int) w;


					imgFontWidth = element.getHeight();
					imgFontHeight = element.getWidth();
				}

				Image image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

				Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, w, h);


				if(!element.isTransparent()) {
					previewGr2D.setColor(colorOf(element.getBackgroundKey()));

					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				} else {
					previewGr2D.setColor(Color.white);
					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				}

				if(element.getBarcodeType() <= 17) {
					element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
				} else {
					if(element.getBarcodeType() == 18) {
						element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 19) {
						element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 20) {
						element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);	
					}
				}

				image = ImageDecoder.rotate(image, element.getRotation());
				previewGr2D = (Graphics2D) image.getGraphics();
				BorderDrawer.drawBorder(previewGr2D, aRect, ubiDoc.getBorderCells(element.getBorderKey()), scale, true);
				if(element.isTransparent()) {
					image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
				}

				_g.setFont("",-1,-1);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				_g.drawText(x, y, w, h, "");
				_g.drawPicture(x + 1.0, y + 1.0, w - 1.0, h - 1.0, image, 0);
			} else	if( g instanceof DocxPage ) {

				DocxPage _g = (DocxPage)g;

				int imgWidth;
				int imgHeight;

				int imgFontWidth;
				int imgFontHeight;

				if (element.getRotation() == 0) {

					imgWidth = (int) w;
					imgHeight = (int) h;

					imgFontWidth = element.getWidth();
					imgFontHeight = element.getHeight();

				} else {
					imgWidth = (int) h;
					imgHeight = (int) w;


					imgFontWidth = element.getHeight();
					imgFontHeight = element.getWidth();
				}

				Image image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

				Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, w, h);

				if(!element.isTransparent()) {
					previewGr2D.setColor(colorOf(element.getBackgroundKey()));

					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				} else {
					previewGr2D.setColor(Color.white);
					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				}

				if(element.getBarcodeType() <= 17) {
					element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
				} else {
					if(element.getBarcodeType() == 18) {
						element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 19) {
						element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 20) {
						element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);	
					}
				}

				image = ImageDecoder.rotate(image, element.getRotation());
				previewGr2D = (Graphics2D) image.getGraphics();
				BorderDrawer.drawBorder(previewGr2D, aRect, ubiDoc.getBorderCells(element.getBorderKey()), scale, true);
				if(element.isTransparent()) {
					image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
				}

				_g.setFont("",-1,-1);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				// DOCX also gets the border settings before the frame, and passes the item's flip
				// flag with the picture.
				_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
				_g.drawText(x, y, w, h, "");
				_g.drawPicture(x + 1.0, y + 1.0, w - 1.0, h - 1.0, image, 0, element.isFlipped() );
			}else	if( g instanceof PptxGraphics2D ) {

				// PPTX builds the same raster and inset as the print branch.
				PptxGraphics2D _g = (PptxGraphics2D)g;

				int imgWidth;
				int imgHeight;

				int imgFontWidth;
				int imgFontHeight;

				if (element.getRotation() == 0) {

					imgWidth = (int) w;
					imgHeight = (int) h;

					imgFontWidth = element.getWidth();
					imgFontHeight = element.getHeight();

				} else {
					imgWidth = (int) h;
					imgHeight = (int) w;


					imgFontWidth = element.getHeight();
					imgFontHeight = element.getWidth();
				}

				Image image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

				Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, w, h);

				if(!element.isTransparent()) {
					previewGr2D.setColor(colorOf(element.getBackgroundKey()));

					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				} else {
					previewGr2D.setColor(Color.white);
					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				}

				if(element.getBarcodeType() <= 17) {
					element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
				} else {
					if(element.getBarcodeType() == 18) {
						element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 19) {
						element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 20) {
						element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);	
					}
				}

				image = ImageDecoder.rotate(image, element.getRotation());
				previewGr2D = (Graphics2D) image.getGraphics();
				BorderDrawer.drawBorder(previewGr2D, aRect, ubiDoc.getBorderCells(element.getBorderKey()), scale, true);
				if(element.isTransparent()) {
					image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
				}

				_g.setFont("",-1,-1);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				_g.drawText(x, y, w, h, "");
				_g.drawPicture(x + 1.0, y + 1.0, w - 1.0, h - 1.0, image, 0);

			}else	if( g instanceof PdfGraphics2D2 ) {

				// PDF2 output places the raster with the same inset but draws no frame first.
				PdfGraphics2D2 _g = (PdfGraphics2D2)g;

				int imgWidth;
				int imgHeight;

				int imgFontWidth;
				int imgFontHeight;

				if (element.getRotation() == 0) {

					imgWidth = (int) w;
					imgHeight = (int) h;

					imgFontWidth = element.getWidth();
					imgFontHeight = element.getHeight();

				} else {
					imgWidth = (int) h;
					imgHeight = (int) w;


					imgFontWidth = element.getHeight();
					imgFontHeight = element.getWidth();
				}

				Image image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

				Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, w, h);

				if(!element.isTransparent()) {
					previewGr2D.setColor(colorOf(element.getBackgroundKey()));

					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				} else {
					previewGr2D.setColor(Color.white);
					previewGr2D.fillRect(0, 0, imgWidth, imgHeight);
				}

				if(element.getBarcodeType() <= 17) {
					element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
				} else {
					if(element.getBarcodeType() == 18) {
						element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 19) {
						element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);
					} else if(element.getBarcodeType() == 20) {
						element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);	
					}
				}

				image = ImageDecoder.rotate(image, element.getRotation());
				previewGr2D = (Graphics2D) image.getGraphics();
				BorderDrawer.drawBorder(previewGr2D, aRect, ubiDoc.getBorderCells(element.getBorderKey()), scale, true);
				if(element.isTransparent()) {
					image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
				}

				_g.setFont("",-1,-1);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				_g.drawPicture(x + 1.0, y + 1.0, w - 1.0, h - 1.0, image );
			}
			else {


				// A data matrix on PdfGraphics2D is rendered at a fixed scale of 3 with the image
				// density set to 3. Example: a 20 by 20 item gives a 60 by 60 raster, drawn at x,
				// y without a target size.
				if (element.getBarcodeType() == 19 && g instanceof PdfGraphics2D) {
					// render at a fixed density of 3 and restore the page scale afterwards
					double savedScale = scale;
					int densityX = 3;
					PdfGraphics2D pdfGr2d = (PdfGraphics2D)g;
					double imageDS = pdfGr2d.getImageDS();
					pdfGr2d.setImageDS(densityX);
					scale = densityX;

					double imgWidth = element.getWidth() * scale;
					double imgHeight = element.getHeight() * scale;

					int imgFontWidth = element.getWidth();
					int imgFontHeight = element.getHeight();

					if (element.getRotation() == 0) {
					} else {
						imgWidth = (int)(element.getHeight() * scale);
						imgHeight = (int)(element.getWidth() * scale);

						imgFontWidth = element.getHeight();
						imgFontHeight = element.getWidth();
					}

					Image image = new BufferedImage((int)imgWidth, (int)imgHeight, BufferedImage.TYPE_INT_RGB);
					Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

					Rectangle2D.Double aRect = new Rectangle2D.Double(0.0D, 0.0D, imgWidth, imgHeight);


					if(!element.isTransparent()) {
						previewGr2D.setColor(colorOf(element.getBackgroundKey()));

						previewGr2D.fillRect(0, 0, (int)imgWidth, (int)imgHeight);
					} else {
						previewGr2D.setColor(Color.white);
						previewGr2D.fillRect(0, 0, (int)imgWidth, (int)imgHeight);
					}

					element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgFontWidth, imgFontHeight);

					image = ImageDecoder.rotate(image, element.getRotation());
					previewGr2D = (Graphics2D) image.getGraphics();

					if(element.isTransparent()) {
						image = ImageDecoder.fillBackground((BufferedImage) image, Color.white);						
					}

					if (image != null) { 
						((PdfGraphics2D)g).drawImage(image, (int)x, (int)y, null);
					}



					scale = savedScale;
					pdfGr2d.setImageDS(imageDS);

					// The border is drawn after the scale is restored, so it uses the page scale
					// and not the render scale.
					paintBorders(g,x,y,element.getWidth() * scale,element.getHeight() * scale,element.getBorderKey(),scale);

					return;

				} else {

					// Unrotated barcodes are painted straight onto the target at the scaled
					// position, over an optional background.
					if(element.getRotation() == 0) {
						if(!element.isTransparent()) {
							ValueSource.draw(g,x,y,
									w,h,
									colorOf(element.getBackgroundKey()));
						}

						if(element.getBarcodeType() <= 17) {
							element.getLinearPainter().paint(g, (int)x, (int)y, scale, element.getWidth(), element.getHeight());
						} else {
							if(element.getBarcodeType() == 18) {
								element.getEan128Painter().paint(g, (int)x, (int)y, scale, element.getWidth(), element.getHeight());
							} else if(element.getBarcodeType() == 19) {
								element.getDataMatrixPainter().paint(g, (int)x, (int)y, scale, element.getWidth(), element.getHeight());	
							} else if(element.getBarcodeType() == 20) {
								element.getPdf417Painter().paint(g, (int)x, (int)y, scale, element.getWidth(), element.getHeight());	
							}
						}
					} else {

						// Rotated barcodes are painted into an h by w raster, turned, and copied
						// onto a w by h image with white behind, before being drawn at x, y.
						int imgHeight = element.getHeight();
						int imgWidth = element.getWidth();

						Image image = new BufferedImage((int) h, (int) w, BufferedImage.TYPE_INT_RGB);
						Graphics2D previewGr2D = (Graphics2D) image.getGraphics();

						if(!element.isTransparent()) {
							ValueSource.draw(previewGr2D, 0.0, 0.0, h, w, colorOf(element.getBackgroundKey()));
						} else {
							ValueSource.draw(previewGr2D, 0.0, 0.0, h, w, Color.white);
						}

						if(element.getBarcodeType() <= 17) {
							element.getLinearPainter().paint(previewGr2D, 0, 0, scale, imgHeight, imgWidth);
						} else {

							if(element.getBarcodeType() == 18) {
								element.getEan128Painter().paint(previewGr2D, 0, 0, scale, imgHeight, imgWidth);
							} else if(element.getBarcodeType() == 19) {
								element.getDataMatrixPainter().paint(previewGr2D, 0, 0, scale, imgHeight, imgWidth);
							} else if(element.getBarcodeType() == 20) {
								element.getPdf417Painter().paint(previewGr2D, 0, 0, scale, imgHeight, imgWidth);
							}
						}

						image = ImageDecoder.rotate(image, element.getRotation());

						BufferedImage bufImage = new BufferedImage((int) w, (int) h,BufferedImage.TYPE_INT_ARGB);
						Graphics gr = bufImage.getGraphics();
						gr.drawImage(image,0,0, Color.WHITE, null);
						g.drawImage( bufImage, (int)x, (int)y, Color.WHITE, null );
					}
					// Borders come last, over the barcode, in both generic cases.
					paintBorders(g,x,y,w,h,element.getBorderKey(),scale);
				}
			}
		}
	}

	/**
	 * Paint image.
	 *
	 * @param g the g
	 * @param wsize the wsize
	 * @param element the element
	 */
	private final void paintImageItem( Graphics2D g, double wsize, ImageItem element ){
		// Normal items never take the web path; only the held-back image in paintItems uses it.
		paintImage( g, wsize, false, element);
	}
	/**
	 * Works in stages: get the image, work out the drawn size w1 by h1 from the sizing mode, shift
	 * by alignment, draw for the target, and draw borders for generic targets. fx, fy, fw and fh
	 * keep the item's full box for frames and borders.
	 */
	private final void paintImage(Graphics2D g, double wsize, boolean onlyWeb, ImageItem element ) {
		double scale = wsize;
		double x = element.getX() * scale;
		double y = element.getY() * scale;
		double w = element.getWidth() * scale;
		double h = element.getHeight() * scale;

		double fx = x, fy = y, fw = w, fh = h;

		ImageEntry imageEntry = ubiDoc.getImage(element.getImageName());
		Image image = imageEntry.getImage();
		// On the web path a missing image is fetched through the viewer from docId plus the file
		// name. A failure leaves it null and ends in the no-image case.
		if (image == null && onlyWeb) {
			try {
				String imageFile = ubiDoc.docId + imageEntry.getFileName();
				image = ImageDecoder.decode(
						viewer.openHttpConnection(imageFile),
						imageFile, viewer.sessionid);
			}catch(Exception exe ) {}
		}
		// Kind 2 entries without an image are fetched by their file name as it stands, without the
		// docId prefix.
		if (image==null && imageEntry.getKind()==2) {
			if( !imageEntry.getFileName().equals("") ) {
				try{
					String path = imageEntry.getFileName();
					image = ImageDecoder.decode( viewer.openHttpConnection(path),path,viewer.sessionid );
				}catch(Exception e ){
				}
			}
		}

		if(image != null){
			int w1 = 0, h1 = 0;

			double _x = 0;
			double _y = 0;
			int _align = element.getHAlign();
			int _valign = element.getVAlign();

			if( onlyWeb ) {
				// The image is measured as if printed at 600 dpi, with 72.27 units per inch, and
				// right-aligned when it is narrower. Example: 1200 pixels give 2 inches, so 144
				// units; in a box 200 wide x moves right by 56.
				int dpi = 600;
				w1 = (int)(((double)(image.getWidth(null) / (double)dpi) * 72.27));
				h1 = (int)(((double)(image.getHeight(null) / (double)dpi) * 72.27));
				double _xx = x;
				double _yy = y;
				if( w1 < w ) {
					_xx += ( w - w1 );
				}

				x = _xx;
				y = _yy;
				w = w1;
				h = h1;
			}else
				if( imageEntry.getKind() == 2 ) {
					int tw = image.getWidth( new Canvas() );				
					int th = image.getHeight( new Canvas() );

					// The first fixed-size use fits the image to the box and stores the result in
					// the shared entry with the resized flag, so later items that use the entry
					// reuse it. The size is the smaller of original and box: tw 300 in a box 200
					// wide gives w1 200.
					if( imageEntry.isFixedSize() ) {
						if( ! imageEntry.isResized() ) { 
							// resize the image
							image = ImageDecoder.fit(image, (int)w, (int)h );
							w1 = Math.min( tw,(int)w);
							h1 = Math.min( th,(int)h);
							imageEntry.setImage( image );
							imageEntry.setResized(true);
						}else{
							w1 = Math.min( tw,(int)w);
							h1 = Math.min( th,(int)h);
						}
					}else if( imageEntry.isProportional() ) {
						// Proportional images are scaled by the smaller of the two ratios.
						// Example: 400 by 100 in a 200 by 100 box gives a ratio of 0.5 and a size
						// of 200 by 50.
						double ds = Math.min(element.getWidth() * wsize / tw, element.getHeight() * wsize / th );
						w1 = (int)(tw * ds);
						h1 = (int)(th * ds);
					}else{
						// Otherwise the image is stretched to the scaled box.
						w1 = (int)(element.getWidth() * wsize );
						h1 = (int)(element.getHeight() * wsize ) ;
					}

					if( imageEntry.getRotation() != 0 ) {
						image = ImageDecoder.rotate( image, imageEntry.getRotation() );
					}
				}else{
					// Other kinds start from a third of their natural size. Example: 600 by 300
					// gives 200 by 100; in a fixed-size 150 by 120 box it is resized, fitted and
					// cut to 150 by 100.
					w1 = imageEntry.getNaturalWidth() / 3;
					h1 = imageEntry.getNaturalHeight() / 3;

					if( imageEntry.isFixedSize() ) {
						if( w < w1 || h < h1 ) {
							Image image2 = ImageDecoder.resize( image,w1,h1 );
							// resize the image
							image = ImageDecoder.fit(image2,(int)w, (int)h );
							w1 = Math.min( w1,(int)w);
							h1 = Math.min( h1,(int)h);
						}
					}
				}

			// Only proportional or fixed-size images are aligned and resized. Alignment 1 centers
			// and 2 pushes to the right or bottom. Example: box 200, image 150, alignment 1 gives
			// an offset of 25. Stretched images keep the full box.
			if(! onlyWeb && (imageEntry.isProportional() || imageEntry.isFixedSize() )) {
				if( w1 < w && _align != 0 ) {
					if( _align==1 )
						_x = (w - w1) / 2.0;
					else if( _align==2 )
						_x = w - w1;
				}
				if( h1 < h && _valign != 0 ) {
					if( _valign==1 )
						_y = (h - h1) / 2.0;
					else if( _valign==2 )
						_y = h - h1;
				}
				x += _x;
				y += _y;
				w = w1;
				h = h1;
			}

			if (g instanceof XLSGraphics2D) {
				XLSGraphics2D _g = (XLSGraphics2D)g;
				_g.setForegroundColor(null);
				_g.setFont(null);
				_g.setAlignment(0);
				_g.setVerticalAlignment(0);
				_g.setItemtype("Image");
				_g.setFormatstr(null);
				_g.setBorder(BorderFactory.create(ubiDoc.getBorderCells(element.getBorderKey())));
				_g.drawItem(x, y, w, h, image);

			}else if( g instanceof PrintGraphics2D ) {
				PrintGraphics2D _g = (PrintGraphics2D)g;
				// A frame is drawn around the full box unless the mode name is "COMP1". The
				// picture then goes at the aligned position.
				if( !element.getModeName().equals("COMP1") ) {
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(fx,fy,fw,fh,"");
				}
				_g.drawPicture(x,y,w,h,image,0);
			}else if( g instanceof HtmlGraphics2D ) {
				HtmlGraphics2D _g = (HtmlGraphics2D)g;
				if( !element.getModeName().equals("COMP1") ) {
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(fx,fy,fw,fh,"");
				}
				_g.drawPicture(x,y,w,h,image,0);
			}else if( g instanceof DocxPage ) {
				DocxPage _g = (DocxPage)g;
				if( !element.getModeName().equals("COMP1") ) {
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(fx,fy,fw,fh,"");
				}
				_g.drawPicture(x,y,w,h,image,0, element.getRotation() );


			}else if( g instanceof PptxGraphics2D ) {
				// PPTX output gets the picture only, without a frame.
				PptxGraphics2D _g = (PptxGraphics2D)g;
				_g.drawPicture(x,y,w,h,image,0);
			}else if( g instanceof PdfGraphics2D2 ) {
				PdfGraphics2D2 _g = (PdfGraphics2D2)g;
				if( !element.getModeName().equals("COMP1") ) {
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(fx,fy,fw,fh,"");
				}
				_g.drawPicture(x, y, w, h, image );
			}else{
				g.drawImage(image, (int)x, (int)y, (int)w,(int)h, null);
			}
		}else{
			// Without an image, only the frame is drawn, on the export targets that draw frames.
			if( !element.getModeName().equals("COMP1") ) {
				if( g instanceof PrintGraphics2D ) {
					PrintGraphics2D _g = (PrintGraphics2D)g;
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(x,y,w,h,"");
				}else if( g instanceof HtmlGraphics2D ) {
					HtmlGraphics2D _g = (HtmlGraphics2D)g;
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(x,y,w,h,"");
				}else if( g instanceof DocxPage ) {
					DocxPage _g = (DocxPage)g;
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(x,y,w,h,"");
				}else if( g instanceof PdfGraphics2D2 ) {
					PdfGraphics2D2 _g = (PdfGraphics2D2)g;
					_g.setBorderProps(ubiDoc.getBorderCells(element.getBorderKey()));
					_g.drawText(x,y,w,h,"");
				}

			}
		}
		// Export targets received their border settings above; ordinary graphics get the borders
		// here, around the full box.
		if(!(g instanceof XLSGraphics2D) && !(g instanceof PrintGraphics2D) && !(g instanceof HtmlGraphics2D) && !(g instanceof DocxPage)  && !(g instanceof PdfGraphics2D2) && !(g instanceof PptxGraphics2D)) {
			paintBorders(g,fx,fy,fw,fh,element.getBorderKey(),scale);
		}
	}

	private final void paintDrm(Graphics2D g, int pageNo, double wsize, DrmItem element ) {
		// Drawn only on PdfGraphics2D with the viewer's isRedbc flag set. Type 1 also passes the
		// page number, type 0 does not, and other types draw nothing. Coordinates are passed
		// unscaled.
		if( g instanceof PdfGraphics2D && viewer.isRedbc ){
			if( element.getDrmType() == 1 ) {
				viewer.reportState.drawDrm(
						(PdfGraphics2D) g, pageNo,
						element.getX(),element.getY(),element.getWidth(),element.getHeight(),
						element.getDrmSource(),element.getDrmTarget());
			}else if( element.getDrmType() == 0 ) {
				viewer.reportState.drawDrm(
						(PdfGraphics2D) g,
						element.getX(),element.getY(),element.getWidth(),element.getHeight(),
						element.getDrmSource(),element.getDrmTarget());
			}
		}
	}

	/**
	 * Kind 1 sections are a single image; every other kind is drawn by its DataSource group plus
	 * its own items, painted over it.
	 */
	private final void paintSection(Graphics2D g, double wsize, KeyComparator section){
		double scale = wsize;
		double x = section.getX() * scale;
		double y = section.getY() * scale;
		double w = section.getWidth() * scale;
		double h = section.getHeight() * scale;
		if(section.getKind() == 1){
			Image image = section.getImage();

			if(image != null ){
				if (g instanceof XLSGraphics2D) {

					XLSGraphics2D _g = (XLSGraphics2D)g;
					_g.setForegroundColor(null);
					_g.setFont(null);
					_g.setAlignment(0);
					_g.setVerticalAlignment(0);
					_g.setItemtype("Image");
					_g.setFormatstr(null);
					_g.setBorder(null);
					_g.drawItem(x, y, w, h, image);

				}else
					if( g instanceof PrintGraphics2D ) {
						PrintGraphics2D _g = (PrintGraphics2D)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0);
					}else if( g instanceof HtmlGraphics2D ) {
						HtmlGraphics2D _g = (HtmlGraphics2D)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0);
					} else if( g instanceof DocxPage ) {
						DocxPage _g = (DocxPage)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0, false);
					} else if( g instanceof PptxGraphics2D ) {
						PptxGraphics2D _g = (PptxGraphics2D)g;
						_g.setFont("",-1,-1);
						_g.setAlignment(0);
						_g.setVerticalAlignment(0);
						_g.drawPicture(x,y,w,h,image,0);
					}else if( g instanceof PdfGraphics2D2 ) {
						PdfGraphics2D2 _g = (PdfGraphics2D2)g;
						_g.drawPicture(x,y,w,h,image);
					}
				else{
					// PdfGraphics2D gets the file path under docId when the section names an image
					// file.
					if( g instanceof PdfGraphics2D && !section.getImageFile().equals("") ) {
						String imageFile = ubiDoc.docId + section.getImageFile();
						((PdfGraphics2D)g).drawImage(imageFile, image, (int)x, (int)y, (int)w,(int)h, null, null );
					}else
						g.drawImage( image, (int)x, (int)y, (int)w, (int)h ,null );
				}
			}
		}else{			
			DataSource group = section.getGroup();
			group.setViewer(viewer );

			double _x = 0;
			double _y = 0;
			double _w = 0;
			double _h = 0;
			double savedScale = 0;
			Image _image = null;
			Graphics2D _g = null;
			// Kind 2 sections on PdfGraphics2D draw the group at scale 1.0 straight onto the page
			// and then the items at page scale. Hidden items are not skipped here. An exception is
			// printed and the rest of the section is left out.
			if( section.getKind() == 2 && g instanceof PdfGraphics2D ) {
				try{
					group.setViewer(viewer );
					group.paintTo(g,(int)x,(int)y,1.0d);
					PageList itemList = section.getItems();
					Item element = null;
					for(int i = 0; i < itemList.size(); i++){
						element =(Item)itemList.get(i);
						if(element.getType().equals("UbiTextItem")){
							paintText(g,scale,(TextItem)element);
						}else if(element.getType().equals("UbiCircleItem")){
							paintCircle(g,scale,(BandData)element);
						}else if(element.getType().equals("UbiLineItem")){
							paintLine(g,scale,(LineItem)element);
						}else if(element.getType().equals("UbiRectangleItem")){
							paintRectangle(g,scale,(RectangleItem)element);
						}else if(element.getType().equals("UbiBarcodeItem")){
							paintBarcode(g,scale,(BarcodeItem)element);
						}else if(element.getType().equals("UbiImageItem")){
							paintImageItem(g,scale,(ImageItem)element);
						}				
					}
				}catch(Exception exe ) {
					exe.printStackTrace();
				}
			}else{
				// export targets get the section as an image rendered at three times the scale
				if( g instanceof PdfGraphics2D2 || g instanceof PrintGraphics2D ||
						g instanceof HtmlGraphics2D || g instanceof PptxGraphics2D||
						g instanceof DocxPage) { 
					double factor = 3.0d;
					savedScale = scale;
					scale *= factor;

					_x = x;
					_y = y;
					_w = w;
					_h = h;

					x *= factor;
					y *= factor;
					w = (w + 1) * factor;
					h = (h + 1) * factor;

					_image = new BufferedImage((int)w, (int)h,BufferedImage.TYPE_INT_RGB);
					Graphics gr = _image.getGraphics();
					gr.setColor( Color.white );
					gr.fillRect(0,0,(int)w,(int)h );

					group.paintTo(_image.getGraphics(),0,0,scale);
					_g = (Graphics2D)_image.getGraphics();
				}else 
					if (useNativeText && g instanceof PdfGraphics2D ){ 
						double factor = 3.0d;
						savedScale = scale;
						scale *= factor;

						_x = x;
						_y = y;
						_w = w;
						_h = h;

						x *= factor;
						y *= factor;
						w = (w + 1) * factor;
						h = (h + 1) * factor;

						_image = new BufferedImage((int)w, (int)h,BufferedImage.TYPE_INT_RGB);
						Graphics gr = _image.getGraphics();
						gr.setColor( Color.white );
						gr.fillRect(0,0,(int)w,(int)h );

						group.paintTo(_image.getGraphics(),0,0,scale);
						_g = (Graphics2D)_image.getGraphics();
					}else

						if (g instanceof XLSGraphics2D) { 
							double factor = 3.0d;
							savedScale = scale;
							scale *= factor;

							_x = x;
							_y = y;
							_w = w;
							_h = h;

							x *= factor;
							y *= factor;
							w = (w+1) * factor;
							h = (h+1) * factor;

							_image = new BufferedImage((int)w, (int)h,BufferedImage.TYPE_INT_RGB);
							Graphics gr = _image.getGraphics();
							gr.setColor( Color.white );
							gr.fillRect(0,0,(int)w,(int)h );

							group.paintTo(_image.getGraphics(),0,0,scale);
							_g = (Graphics2D)_image.getGraphics();
						}

						else{

							// Other targets paint the group directly. _g is the target itself and
							// scale is unchanged, so no raster is drawn back afterwards.
							group.paintTo(g,(int)x,(int)y,scale);
							_g = g;
						}

				// Items are painted onto _g at the current scale, which is three times the page
				// scale when a raster is used.
				PageList itemList = section.getItems();
				Item element = null;
				for(int i = 0; i < itemList.size(); i++){
					element =(Item)itemList.get(i);
					if(element.getType().equals("UbiTextItem")){
						paintText(_g,scale,(TextItem)element);
					}else if(element.getType().equals("UbiCircleItem")){
						paintCircle(_g,scale,(BandData)element);
					}else if(element.getType().equals("UbiLineItem")){
						paintLine(_g,scale,(LineItem)element);
					}else if(element.getType().equals("UbiRectangleItem")){
						paintRectangle(_g,scale,(RectangleItem)element);
					}else if(element.getType().equals("UbiBarcodeItem")){
						paintBarcode(_g,scale,(BarcodeItem)element);
					}else if(element.getType().equals("UbiImageItem")){
						paintImageItem(_g,scale,(ImageItem)element);
					}				
				}
				// Groups that ask for a white background have it filled into the raster after the
				// items are drawn.
				if( group.isWhiteBackground() ) {
					if( _image != null ) {
						_image = ImageDecoder.fillBackground( (BufferedImage)_image,Color.white );
					}
				}
				// The raster is drawn back into the original box, so the threefold image is shrunk
				// into the section's area. Restoring scale affects only the local variable.
				if( section.getKind() != 2 && useNativeText && g instanceof PdfGraphics2D ){
					scale = savedScale;
					((PdfGraphics2D)g).drawImage(_image, (int)_x, (int)_y, (int)_w, (int)_h,null );
				}else if( g instanceof PdfGraphics2D2 ) {
					scale = savedScale;
					((PdfGraphics2D2)g).drawPicture( _x, _y, (int)_w, (int)_h, _image );
				}else if( g instanceof PrintGraphics2D ) {
					scale = savedScale;
					PrintGraphics2D _g2 = (PrintGraphics2D)g;
					_g2.setFont("",-1,-1);
					_g2.setAlignment(0);
					_g2.setVerticalAlignment(0);
					_g2.drawPicture(_x,_y,_w,_h,_image,0);
				}else if( g instanceof HtmlGraphics2D ) {
					scale = savedScale;
					HtmlGraphics2D _g2 = (HtmlGraphics2D)g;
					_g2.setFont("",-1,-1);
					_g2.setAlignment(0);
					_g2.setVerticalAlignment(0);
					_g2.drawPicture(_x,_y,_w,_h,_image,0);
				}else if( g instanceof DocxPage ) {
					scale = savedScale;
					DocxPage _g2 = (DocxPage)g;
					_g2.setFont("",-1,-1);
					_g2.setAlignment(0);
					_g2.setVerticalAlignment(0);
					_g2.drawPicture(_x,_y,_w,_h,_image,0, false );
				}else if( g instanceof PptxGraphics2D ) {
					scale = savedScale;
					PptxGraphics2D _g2 = (PptxGraphics2D)g;
					_g2.setFont("",-1,-1);
					_g2.setAlignment(0);
					_g2.setVerticalAlignment(0);
					_g2.drawPicture(_x,_y,_w,_h,_image,0);
				}else if (g instanceof XLSGraphics2D) {

					scale = savedScale;
					XLSGraphics2D _g2 = (XLSGraphics2D)g;
					_g2.setForegroundColor(null);
					_g2.setFont(null);
					_g2.setAlignment(0);
					_g2.setVerticalAlignment(0);
					_g2.setItemtype("Image");
					_g2.setFormatstr(null);
					_g2.setBorder(null);
					_g2.drawItem(_x, _y, _w, _h, _image);
				}
			}

			// Only GraphicsWrapper targets run section scripts, and only those of type "SCRIPT".
			// The expression is parsed again on every paint and drawn at the section's unscaled
			// position with the current scale.
			if( g instanceof GraphicsWrapper ) {
				if( section.isScripted() ) {
					if( "SCRIPT".equals(section.getScriptType())) {
						BorderValue expression = ExprParser.parse(
								section.getScript() );
						group.paintScript(g,section.getX(), section.getY(), scale, expression );
					}
				}
			}

		}
	}
	/**
	 * Paint borders.
	 *
	 * @param g the g
	 * @param x the x
	 * @param y the y
	 * @param w the w
	 * @param h the h
	 * @param keyName the key name
	 * @param scale the scale
	 */
	private final void paintBorders( Graphics2D g, double x, double y, double w, double h, String keyName, double scale ) {
		// Draws the four sides and two diagonals of a border entry. Each line is drawn only when
		// its style is above -1 and its width above 0. Widths are scaled, except on PdfGraphics2D.
		BorderEntry element = ubiDoc.getBorder(keyName);
		int offset = 0;
		double x2 = x + w;
		double y2 = y + h;

		x = NumberUtil.round(x,5);
		y = NumberUtil.round(y,5);
		x2 = NumberUtil.round(x2,5);
		y2 = NumberUtil.round(y2,5);

		LineEntry top   = ubiDoc.getLine(element.getTopKey());
		if( top.getStyle() > -1 && top.getWidth() > 0 ) {
			int _w = (int)(top.getWidth() * scale);
			if( g instanceof PdfGraphics2D ) {
				_w = top.getWidth();
			}
			ValueSource.draw(g, x, (y+  offset), x2, (y+  offset),
					colorOf(top.getColorKey()), top.getStyle(), _w  );
		}

		LineEntry bottom   = ubiDoc.getLine(element.getBottomKey());
		if( bottom.getStyle() > -1 && bottom.getWidth() > 0 ) {
			int _w = (int)(bottom.getWidth() * scale);
			if( g instanceof PdfGraphics2D ) {
				_w = bottom.getWidth();
			}
			// The bottom line moves up by about half its width. _w 1 or 2 gives 0, _w 3 or 4 gives
			// 1, _w 5 gives 2. Even widths also reach one unit past the right end.
			int _d = (_w / 2 - 1) + (_w % 2 == 0 ? 0 : 1);
			ValueSource.draw(g, x, (y2 - _d), (x2 + (_w % 2 == 0 ? 1 : 0)), (y2 - _d),
					colorOf(bottom.getColorKey()), bottom.getStyle(), _w  );
		}

		LineEntry left  = ubiDoc.getLine(element.getLeftKey());
		if( left.getStyle() > -1 && left.getWidth() > 0 ) {
			int _w = (int)(left.getWidth() * scale);
			if( g instanceof PdfGraphics2D ) {
				_w = left.getWidth();
			}
			// The top and left lines sit exactly on the box edge, without an inset.
			ValueSource.draw(g, x, y, x, y2,
					colorOf(left.getColorKey()), left.getStyle(),  _w );
		}

		LineEntry right  = ubiDoc.getLine(element.getRightKey());
		if( right.getStyle() > -1 && right.getWidth() > 0 ) {
			int _w = (int)(right.getWidth() * scale);
			if( g instanceof PdfGraphics2D ) {
				_w = right.getWidth();
			}
			// The right line moves left by the same amount as the bottom line moves up.
			int _d = (_w / 2 - 1) + (_w % 2 == 0 ? 0 : 1);

			ValueSource.draw(g, (x2 - _d), y, (x2 - _d), y2,
					colorOf(right.getColorKey()), right.getStyle(), _w );
		}


		LineEntry diag1  = ubiDoc.getLine(element.getDiagKey1());
		if( diag1.getStyle() > -1 && diag1.getWidth() > 0 ) {
			int _w = (int)(diag1.getWidth() * scale);
			if( g instanceof PdfGraphics2D ) {
				_w = diag1.getWidth();
			}
			int _d = (_w / 2 - 1) + (_w % 2 == 0 ? 0 : 1);

			// The first diagonal runs from top left to the inset bottom right.
			ValueSource.draw(g, x, y, x2, (y2 - _d),
					colorOf(diag1.getColorKey()), diag1.getStyle(), _w );
		}

		LineEntry diag2  = ubiDoc.getLine(element.getDiagKey2());
		if( diag2.getStyle() > -1 && diag2.getWidth() > 0 ) {
			int _w = (int)(diag2.getWidth() * scale);
			if( g instanceof PdfGraphics2D ) {
				_w = diag2.getWidth();
			}
			int _d = (_w / 2 - 1) + (_w % 2 == 0 ? 0 : 1);

			// The second diagonal runs from bottom left to the top right, lifted by the same
			// inset.
			ValueSource.draw(g, x, y2, x2, (y - _d),
					colorOf(diag2.getColorKey()), diag2.getStyle(), _w );
		}
	}

	private final void initFontCache( ) {
		fontCache = new Hashtable();
	}
	private final void clearFontCache( ) {
		fontCache = null;
	}
	/**
	 * get color.
	 *
	 * @param keyName the key name
	 * @return java.awt.Color
	 */
	private final Color colorOf(String keyName){
		// Unknown color keys give black instead of failing.
		ColorEntry color = ubiDoc.getColor(keyName);
		if(color != null){
			return color.getColor();
		}
		return new Color(0,0,0);
	}

	/**
	 * get font.
	 *
	 * @param keyName the key name
	 * @param scale the scale
	 * @return java.awt.Font
	 */
	private final Font fontFor(String keyName,double scale){
		// The cache uses the font key alone, so within one paintPage call the scale of the first
		// lookup decides the size for that key. Outside paintPage there is no cache, and a plain
		// 10-point Dialog font is returned.
		Font font = null;
		if( fontCache != null ) {
			font = (Font)fontCache.get( keyName );
			if( font==null ) {
				FontEntry fontEntry = ubiDoc.getFont(keyName);
				int size = 0;
				// Scales of 1 or more round to the nearest size, smaller scales cut the fraction.
				// Example: size 10 at 1.25 gives 13, at 0.75 gives 7.
				if( scale >= 1.0 ) {
					size = (int)(((fontEntry.getSize() * scale)) + 0.5);
				}else{
					size = (int)(fontEntry.getSize() * scale);
				}
				font = new Font(fontEntry.getName(), fontEntry.getStyle(), size);
				fontCache.put(keyName, font );
			}
		}else{
			return new Font("Dialog",Font.PLAIN,10 );
		}
		return font;
	}
	public final void setFontRevision( boolean fontRevision ){
		this.fontRevision = fontRevision;
	}
	public final void setStitchPages( boolean stitchPages ){
		this.stitchPages = stitchPages;
	}


	/**
	 * Adds the document.
	 *
	 * @param filePath the file path
	 */
	public final void addDocumentFromPath( String filePath ) {
		// The file is read with the path-only constructor and load, then merged like any other
		// document.
		UbiDocument doc = new UbiDocument(filePath);
		doc.load();
		this.addDocument( doc );
	}
	/**
	 * Adds the document.
	 *
	 * @param doc the doc
	 */
	public final void addDocument( UbiDocument doc ) {
		// The first call also records the base document as entry one, starting at page 1. Example:
		// a base of 5 pages plus a document of 3 gives entries (1, 5) and (6, 3).
		if( startIndexes == null ) {
			startIndexes = new Vector();
		}
		if( pageCounts == null ) {
			pageCounts = new Vector();
		}
		docInfoPresent = true;
		// The start page is taken before merging, so it is the first page after the pages already
		// present.
		int _startIndex = ubiDoc.getPageCount() + 1;
		int _1stIndex = 1;
		if( startIndexes.size() < 1 ) {
			startIndexes.add(new Integer(_1stIndex));
			pageCounts.add(new Integer(ubiDoc.getPageCount() ));
		}
		if( docNames == null ) {
			docNames = new Vector();
		}
		docNames.add(doc.getDocumentName() );

		// After the merge the counter follows the combined page count, so later merges start after
		// all pages so far.
		ubiDoc.mergeFrom( doc.ubiDoc );
		pageCounter = ubiDoc.getPageCount();

		startIndexes.add(new Integer(_startIndex));
		pageCounts.add(new Integer(doc.getUbiDoc().getPageCount() ));
	}
	/**
	 * Must run before the first addDocument, so that the base name takes index 0 next to its start
	 * index.
	 */
	public final void initDocNames() {
		docNames = new Vector();
		docNames.add( ubiDoc.getDocName() );
	}
	public final void refreshItems() {
		ubiDoc.buildBorderTable();
	}
	/**
	 * Returns a flat array of pairs: the left edge and the right edge (x plus width) of each
	 * visible item that is not a circle, line or rectangle. A negative docIndex covers every page;
	 * otherwise only the pages of that merged document. Example: start 6 and count 3 scan pages 6
	 * to 8.
	 */
	public final int[] getItemBounds( int docIndex ) {
		int bounds[] = new int[0];
		int startIndex = 0;
		int endIndex = ubiDoc.getPageCount();
		PageList itemList = null;
		Item element = null;
		if( docIndex >= 0 ) {
			startIndex = getStartIndex(docIndex) - 1;
			endIndex = startIndex + getPageCountAt(docIndex );
		}
		for( int n = startIndex; n < endIndex; n++ ) {
			PageNode pageNode = ubiDoc.getPage( n+1 );
			itemList = pageNode.getItems();
			for( int i = 0; i < itemList.size(); i++ ){
				element =(Item)itemList.get(i);
				if( !element.isVisible()) continue;
				if(
						element.getType().equals("UbiCircleItem") ||
						element.getType().equals("UbiLineItem")   ||
						element.getType().equals("UbiRectangleItem")
				) continue;

				// The array grows by two entries for each item, copying the earlier values each
				// time.
				int prev[] = bounds;
				bounds = new int[prev.length+2];
				System.arraycopy( prev,0,bounds,0,prev.length );
				bounds[prev.length+0] = element.getX();
				bounds[prev.length+1] = element.getX()+element.getWidth();
			}
		}
		return bounds;
	}

	/**
	 * Sets the page ranges.
	 *
	 * @param pageRanges the new page ranges
	 */
	public final void setPageRanges( Vector pageRanges ) {
		// An empty or null list turns page repetition off; any other list turns it on.
		if( pageRanges == null || pageRanges.size() < 1 ) {
			this.repeatPages = false;
		}else{
			this.repeatPages = true;
		}
		this.pageRanges = pageRanges;
	}
	/**
	 * recordPageIndex must have run with repeatPages set, because repeatIndex must exist and hold
	 * every page in each range. Example: range {1, 2} with "1" to ["1", "3"] and "2" to ["2", "4"]
	 * gives repeatItems ["1", "2", "3", "4"], so each repeat of the range runs through all its
	 * pages.
	 */
	public final void sortRepeatPages() {
		if( this.repeatPages ) {
			int pageStart = 0;
			int pageEnd = -1;
			int repeatMaxCount = 0;
			Vector _list = null;
			int tmpRepeatMax = 0;
			// The loop limit is the number of distinct source pages recorded. Pages outside every
			// range add no entries.
			int totalPageCount = this.repeatIndex.size();

			repeatItems = new Vector();
			for( int pageNo  = 1; pageNo <= totalPageCount; pageNo++ ) {
				int range[] = findRange(pageNo);
				if( range == null) continue;
				pageStart = range[0];
				pageEnd = range[1];
				repeatMaxCount = 0;
				tmpRepeatMax = 0;
				// target index has repeat version, we must start a version and repeat item count
				for( int k = pageStart; k <= pageEnd;k++ ) {
					_list = (Vector)this.repeatIndex.get( Integer.toString(k) );
					tmpRepeatMax = _list.size();
					repeatMaxCount = Math.max( tmpRepeatMax, repeatMaxCount );
				}
				tmpRepeatMax = 0;
				for(int n = 0; n < repeatMaxCount; n++ ) {
					for( int k = pageStart; k <= pageEnd; k++ ) {
						_list = (Vector)this.repeatIndex.get( Integer.toString(k) );
						if( n < _list.size() ) {
							repeatItems.add( _list.get(n) );
						}
					}
				}
				// Setting pageNo to the end of the range lets the loop continue just after it, so
				// each range is expanded once.
				pageNo = pageEnd;
			}
		}
	}
	/**
	 * Returns the first range that contains pageNo, with both ends included, or null. Each entry
	 * must be an int array with at least two values.
	 */
	private int[] findRange( int pageNo ) {
		int range[] = null;
		Object item = null;
		for( int n = 0; n < pageRanges.size(); n++ ) {
			item = pageRanges.get(n);
			range = (int[])item;
			if( pageNo >= range[0] && pageNo <= range[1] ) {
				return range;
			}
		}
		return null;
	}
	/**
	 * Only stored here; loading, saving and streaming later pass it on to ubiDoc.
	 */
	public final void setViewer( UbiViewer viewer ) { this.viewer = viewer; }
	/** 1 for a .urf document, 2 for an .xml one (read with binaryFormat). */
	public final int getFileType() { return binaryFormat ? 2 : 1; }
	/** Restarts the page counter before the pages are drawn again. */
	public final void resetPages() { this.pageCounter = 0; }

	/** Rethrows the given throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		// The unchecked cast is erased, and T is inferred as RuntimeException at each call, so
		// callers need no throws clause. The RuntimeException return type lets them write "throw
		// rethrow(e)" so the compiler sees the branch end.
		throw (T) thrown;
	}
}
