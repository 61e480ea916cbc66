/*
 * Runs one report: it holds the request values (servlet URLs, form directory and name, a
 * '#'-separated data source and argument string, an exec type), fetches a report form, binds
 * datasets and arguments to it and hands it to a printer or exporter. Constructors with parameters
 * store these and call initialize; otherwise callers set them through setParameters or
 * decodeParameters and then call loadReport. loadReport runs one of four paths: a single form, a
 * comma list or repeated form joined into one UbiDocument, a stored urf/xml document, or a runtime
 * report built from client source. The steps share currentForm, loadedFormName, datasetMap,
 * pageArgs and lastError, and an empty lastError means success.
 */
package com.syroria.report.preview;

import app.stream.TextCell;

import brivovik.BrivovikTableWriter;

import script.ScriptParser;

import logging.DataLogger;
import defs.ExprDefs;
import common.FontRegistry;

import model.ArgumentTable;
import report.BaseDatasetInfo;
import report.DatasetInfo;
import model.MetaColumnSet;
import model.PageSetup;
import model.PrintContext;
import model.SqlScript;

import app.data.DataFetcher;

import app.brateto.DatasetReportBuilder;
import app.brateto.SheetConverter;

import app.report.preview.ReportPrinter;


import app.render.GraphicsWrapper;
import app.render.ImageWriter;

import app.state.ReportState;

import app.error.ReportException;

import app.util.HttpConnector;
import app.util.PadUtil;
import app.util.PaperSize;
import app.util.ResponseParser;
import app.util.TempFiles;
import app.util.TextLines;
import app.util.UrlCodec;

import com.syroria.jdf.util.Convert;
import com.syroria.jdf.util.base64.BASE64Encoder;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.file.FormReader;
import com.syroria.report.file.PropertiesLoader;
import com.syroria.util.FileDrmImpl;
import com.syroria.util.HttpConnectionImpl;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.swing.JFrame;

public class UbiViewer
    implements ExprDefs
{
    /**
     * Prefix for the common item file path when resource is "fixed"; with any other resource
     * value, jrfFileDir is used instead.
     */
    public String fileURL;
    public String servletRootURL;
    /**
     * Endpoint for form requests; when null or empty, readForm reads the form locally instead
     * (classpath in bundle mode, an http or https address, or a file path).
     */
    public String servletURL1;
    /**
     * Selects how datasets are supplied, as applyDatasets reads it: empty means data parsed from
     * dataSource, an "LDfile" or "LRfile" prefix names a file to read, "vector" converts
     * datasetMap, "array" leaves data as it is, and any other value only sets sources from
     * dataSource.
     */
    public String servletURL2;
    /**
     * Prefix joined to form names with no separator added, so it normally ends with a slash;
     * loadMasterForm puts masterFileDir here for the length of the master load and then restores
     * it.
     */
    public String jrfFileDir;
    public String jrfFileName;
    /**
     * When masterFileName is non-empty, every loadReport call first loads it as a master form,
     * from masterFileDir when that is set.
     */
    public String masterFileDir = "";
    public String masterFileName = "";
    public String printRange = "all";
    /**
     * Pairs "name#value#name#value" that are mapped onto dataset infos by name; a string that
     * gives one token when split on '#' becomes singleDataset, the source for every dataset.
     */
    public String dataSource;
    /**
     * Picks what dispatchExectype does after loading; the constructor keeps only TYPE3 and TYPE5
     * and turns every other value into TYPE2, while loadReport also keeps TYPE4 and TYPE6.
     */
    public String exectype;
    /**
     * Argument pairs "name#value#..."; in multi-form runs a name such as "title.2" applies only to
     * the second form, as mergePageArgs sets it up.
     */
    public String arg;
    public boolean isUTF8 = false;
    /**
     * Together with isUnicode and isBase64 this picks how form names are encoded in servlet
     * requests; getEncodingType turns the three flags into one code.
     */
    public boolean isDeflater = false;
    public boolean isBase64 = false;
    public boolean addEnabled = true;
    public int elementLimit = 100;
    public boolean addPages = true;
    public boolean appendEnabled = true;
    public boolean isUnicode = false;
    public double exportDs = 1;
    /**
     * With a single form name and multiCount above 1, loadReport renders that one form multiCount
     * times and joins the results into one document.
     */
    public boolean isMultiReport = false;
    public int multiCount = 1;
    public String resource;
    public String backgroundColor = "255,255,255";
    public String reportTitle = "";
    public String sheetName = "";
    public String loadedFormName = "";
    public String clientType ="";
    public boolean isRuntimeReport = false;
    public String runtimeReportSrc = "";

    //DataSet Infomation
    public String datasetInfos = "";
    /**
     * Entries of four strings each (URL, send data, out dataset, type), rebuilt from datasetInfos
     * on every non-runtime loadReport call; null when datasetInfos is empty.
     */
    public ArrayList datasets = null;
    public boolean ignoreCase = false;
    public boolean isSkipCheck = false;
    //Matrix Column/Row Dimension
    public String rowdim = "^n";
    public String coldim = "^t";
    /**
     * The three tables are filled together from one PropertiesLoader result; all three being null
     * means nothing is loaded yet, and only then do parseCommonProperties and
     * loadCommonPropertiesFile fill them.
     */
    public Properties commonProperties;
    public Properties commonPropertiesD;
    public Properties commonPropertiesF = null;
    public String fontSpec = null;

    public String defaultFontName = "Dialog";
    public String imagePath = "/work/images/";
    public String imageCachePath = "/work/images/";
    public String commonImagePath = "/work/commonimages/";
    public String commonImageCachePath = "/work/commonimages/";
    public String commonItemPath = "property/commonitem.xml";

    /**
     * Set to this by init and initialize, and handed to FormReader when a form is parsed.
     */
    public UbiViewer self;
    public JFrame frame;
    public PagePanel handler;
    public PrintContext currentForm;
    public PrintContext masterForm;
    /**
     * Clones of the forms of the last comma list, one per position; loadReport reuses them when it
     * sees the same name string again, so each form is fetched once.
     */
    public PrintContext[] forms;
    public boolean isReady = true;
    public boolean isExecutable = true;
    private int pageHeight;
    /**
     * Orientation code of the current form, refreshed by each prepareForm.
     */
    public String pageOrientation = "D";
    public boolean elementAtEnabled = false;
    /**
     * Cleared by TYPE6 runs and by the exportReport methods before they export.
     */
    public boolean encodeOutput = true;
    public boolean isEnabled = true;
    /**
     * Common item text from the last readForm; parseCommonProperties builds the property tables
     * from it.
     */
    private String formContent = "";
    /**
     * Form text from the last readForm, which FormReader parses into the PrintContext.
     */
    private String printContent = "";
    /**
     * Datasets keyed by name: setDataset and setDatasetFile add encoded strings, convertDatasetMap
     * turns Vectors of rows into arrays. Every setParameters call replaces this map, with null
     * unless a map is passed.
     */
    public Hashtable datasetMap = null;
    private boolean preloaded = false;
    private boolean bundleMode = false;

    /**
     * Target file of exports; joined URF runs save to it and clear it, and TYPE6 runs clear it
     * afterwards except for a supported URFIPA export.
     */
    public String exportFileName = null;
    public String exportType;
    public String exportMode = "PACKBITS";
    /**
     * Scale factor set by setImageScale from a percentage, so 150 becomes 1.5.
     */
    public double imageScale = 1.0;
    public String exportPassword;
    public boolean isCached = false;
    public Connection dbConnection = null;
    /**
     * All three caches are set to null by clearCaches after each form of a multi-form run, so no
     * cached entry is carried from one form to the next.
     */
    public Hashtable cacheOne = null;
    public Hashtable cacheTwo = null;
    public Hashtable cacheThree = null;
    /**
     * Argument table of a multi-form run, parsed once from arg; mergePageArgs adds each form's
     * plain entries to it before binding.
     */
    public java.util.Hashtable pageArgs = null;
    public boolean useDrm = false;
    /**
     * Non-empty when dataSource has no '#'; applyDatasetInfo then gives this one value to every
     * dataset info instead of matching names.
     */
    public String singleDataset ="";
    /**
     * Base for the temp file names that makeReportForm and loadCommonPropertiesFile use;
     * readFormTemp and readFormDrm set a fresh one for each read and restore the old one
     * afterwards.
     */
    public String tempName = "";
    /**
     * Set by loadReport while the result is a UbiDocument; a URF request for one plain .jrf file
     * is turned into a multi-report run.
     */
    public boolean isURF = false;
    public UbiDocument document = null;
    public boolean isDebug = false;
    public boolean fontRevision = false;
    /**
     * Message of the last failure; loadReport clears it at the start and reports success only when
     * it is still empty at the end.
     */
    private String lastError = "";
    /**
     * Page count of the last runExport, taken from its printer.
     */
    private int totalPage = 0;

    public boolean includeImage = false;
    public boolean isHtmlPageBreak = false;
    public String daemonId = "";
    public boolean sortRepeatPages = false;

    //excel 내보내기 관련 설정 항목
    public boolean excelExportLineItem = false;
    public boolean adjustpage = false;
    public String excelPrintPaperSize = "";
    public int excelPrintfitWidth = 0;
    public int excelPrintfitHeight = 0;
    public boolean excelSheetPerReport = false;
    public boolean excelSheetPerMasterPage = false;
    public boolean excelSheetPerPage = false;
    public boolean hml_TableProtect = false;
    public String session = "";
    public String sessionid = "";
    public String gatewayProtocolType = "1";

    //html export 관련 설정
    public boolean isExportChartImage = true;


    public boolean isSupported = true;
    private app.printing.ReportPrinter[] printers = null;
    private UbiDocument pendingDocument = null;
    private boolean imageFlag = false;
    public boolean isBrivovik = false;
    /**
     * Made on first need by loadDocument, sendSvgPage or getBrivovikWriter, and then kept for
     * later use.
     */
    private BrivovikTableWriter brivovikWriter = null;
    public String brivovikClassName = "";

    /**
     * In multi-form runs, exportRange writes the pages as each form is exported and no joined
     * document is kept or saved.
     */
    public boolean isStreaming = false;

    public boolean isSvg = false;
    public OutputStream socketOutput = null;
    public boolean isRedbc = false;

    //report state 객체
    public ReportState reportState = null;

    public String drmDocNumber = "";
    public String drmDocName = "";
    public String drmPageNames = "";
    public String drmCopyProtectFileName = "";
    public String drmBarcodeType = "";
    
    public String clientAddr = "";
    
    public String clientAgent = "";

    public String MetaservletURL = "";
    
    private boolean inputStreamFlag = false;
    /**
     * Empty means plain URL connections; a non-empty name sends every request in openConnection2
     * and openHttpConnection through httpConnection.
     */
    private String httpClassName = "";
    /**
     * Connection factory used once an HTTP class name is set; setHttpConnectionClassName replaces
     * this default with an instance of the named class.
     */
    public HttpConnectionImpl httpConnection = new HttpConnector();
    private String fileDrmClassName = "";
    
    /**
     * Created on the first runExport and reused by later runExport calls.
     */
    private app.printing.ReportPrinter reportPrinter = null;
    
    //report id
    public String reportId = "";

    // Paper key to print on: "D" (or "default") prints on the report's own paper size.
    public String printerName = "D";
    // Page numbers are painted as ^page^/^totalpage^ placeholders (replaced at paint time).
    public boolean previewMode = false;
    // Linked items register their clickable area on the preview panel (handler), shifted by these offsets.
    public boolean linkEnabled = false;
    public double linkOffsetX = 0;
    public double linkOffsetY = 0;
    // The component whose context evaluates the voice titles of items.
    public app.data.ReportContainer voiceEyes = null;
    /**
     * Collects link areas; each checkLink call takes in the links added since the previous call.
     */
    private PageLinks pageLinks = new PageLinks();

    /** The name of the report: its title if set, else the form file name. */
    public final String getReportName() {
        // A null or empty title falls back to the form file name, which may be a comma list in
        // multi-form runs.
        if (reportTitle != null && !reportTitle.equals(""))
            return reportTitle;
        return jrfFileName;
    }

    /** The link areas of the pages written to PDF (voice-code output). */
    public final PageLinks getPageLinks() {
        return pageLinks;
    }

    /** Link areas (x, y, width, height, target document id, text) of exported pages. */
    public static class PageLinks {
        /**
         * Each element is an Object[] holding a Rectangle, the target id and the text, kept in the
         * order the links were added.
         */
        public Vector links = new Vector();
        /**
         * Size of links at the last checkLink call.
         */
        private int checked = 0;

        public void addLink(int x, int y, int w, int h, String target, String text) {
            links.addElement(new Object[] { new java.awt.Rectangle(x, y, w, h), target, text });
        }

        /**
         * Whether page pageNo of pageCount shows its link icon (key names the icon): the links
         * added since the last check are that page's, and the icon shows when there are any.
         */
        public boolean checkLink(int pageCount, int pageNo, String key) {
            // For example, with 3 links and checked at 1 the call returns true and sets checked to
            // 3; a second call with no new link returns false.
            boolean found = links.size() > checked;
            checked = links.size();
            return found;
        }
    }

    static {
        // Runs once when the class loads, before any viewer exists, so AWT image and font work
        // needs no display; a headless value the caller already set is left alone.
        if (java.lang.System.getProperty("java.awt.headless") == null)
            java.lang.System.setProperty("java.awt.headless", "true");
    }

    public UbiViewer() {
    }

    public static final void main(String[] args) {
        // A null array builds a preloaded viewer with no form; 6 to 10 arguments pick the matching
        // constructor, the tenth counting as true only when it is exactly "true"; any other count
        // creates nothing.
        if (args == null) {
            new UbiViewer(true);
        }
        else {
            int alen = args.length;
            if (alen == 6) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4],
                              args[5]);
            }
            else if (alen == 7) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4],
                              args[5], args[6]);
            }
            else if (alen == 8) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4],
                              args[5], args[6], args[7]);
            }
            else if (alen == 9) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4],
                              args[5], args[6], args[7], args[8]);
            }
            else if (alen == 10) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4],
                          args[5], args[6], args[7], args[8], args[9].equals("true"));
            }
        }
    }

    /**
     * Builds a viewer that loads nothing yet; parameters are set later and loadReport then runs.
     */
    public UbiViewer(boolean preloaded) {
        this(preloaded, false);
    }

    /**
     * bundleMode makes readForm read forms and the common item file from the classpath.
     */
    public UbiViewer(boolean preloaded, boolean bundleMode) {
        this.preloaded = preloaded;
        this.bundleMode = bundleMode;
        init();
    }

    /**
     * The chained constructors fill missing values with defaults (empty arg, exec type TYPE2,
     * resource "auto", flags false, dims "^n" and "^t") and all end in the full constructor below.
     */
    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, "", "TYPE2", "auto", false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, "TYPE2", "auto", false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, exectype, "auto", false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, exectype, resource, false);

    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource, boolean isEnabled) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, exectype, resource, isEnabled, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource, boolean isEnabled, boolean isUTF8) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, exectype, resource, isEnabled, isUTF8, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource, boolean isEnabled, boolean isUTF8, boolean useDrm) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, exectype, resource, isEnabled, isUTF8, useDrm, "^n", "^t");
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource, boolean isEnabled, boolean isUTF8, boolean useDrm, String rowdim, String coldim) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
             dataSource, arg, exectype, resource, isEnabled, isUTF8, useDrm, rowdim, coldim, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource, boolean isEnabled, boolean isUTF8, boolean useDrm, String rowdim, String coldim, boolean isUnicode) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName,
                dataSource, arg, exectype, resource, isEnabled, isUTF8, useDrm, rowdim, coldim, isUnicode, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2,
                     String jrfFileDir, String jrfFileName,
                     String dataSource, String arg, String exectype,
                     String resource, boolean isEnabled, boolean isUTF8, boolean useDrm, String rowdim, String coldim, boolean isUnicode, boolean isBase64) {
		this.isUnicode = isUnicode;
		this.useDrm = useDrm;

		this.fileURL = fileURL;
		this.servletURL1 = servletURL1;
		this.servletURL2 = servletURL2;
		this.jrfFileDir = jrfFileDir;
		this.jrfFileName = jrfFileName;
		this.dataSource = dataSource;
		this.arg = arg;
		this.isEnabled = isEnabled;
		// Only TYPE3 and TYPE5 are kept here; every other value, TYPE4 and TYPE6 included, becomes
		// TYPE2.
		if (!exectype.equals("TYPE3") && !exectype.equals("TYPE5")) {
		  exectype = "TYPE2";
		}
		this.exectype = exectype;
		this.resource = resource;
		this.isUTF8 = isUTF8;
		this.rowdim = expandEscapes(rowdim);
		this.coldim = expandEscapes(coldim);
		this.isBase64 = isBase64;
		// Loading starts at once, so every field above must be set before this call.
		initialize();
    }

    /**
     * Loads the form and common properties, then runs the exec type. prepareForm must come first:
     * it fills formContent, which parseCommonProperties reads. A failed step stops quietly with
     * lastError set by prepareForm, and an exception from the exec type only sets lastError.
     */
    public final void initialize() {
        this.self = this;

        // Cleared here and in init; mergePageArgs checks it when deciding how to build page
        // arguments.
        isReady = false;
        registerFonts();
        logStart();

        if (!prepareForm()) return;
        if (!loadCommonProperties()) return;
		
		try {
			dispatchExectype();
		}
		catch (Exception e) {
			lastError = e.getMessage();
		} 
    }

    /**
     * Prepares the shared font and paper tables only, without loading a form; used by the
     * constructors that take no report parameters.
     */
    public final void init() {
        isReady = false;
        this.self = this;
        registerFonts();
    }

    private void clearCaches() {
        cacheOne = null;
        cacheTwo = null;
        cacheThree = null;
    }

    /**
     * Static and synchronized, so viewers built on several threads fill the shared FontRegistry
     * tables under the class lock.
     */
    private static final synchronized void registerFonts() {
        // The paper table is rebuilt from PAPER_SIZES whenever it is missing or empty.
        if ((FontRegistry.paperSizes == null) ||
            (FontRegistry.paperSizes.size() < 1)) {
            FontRegistry.paperSizes = new Hashtable();
            for (int i = 0; i < PAPER_SIZES.length; i++) {
                FontRegistry.paperSizes.put(PAPER_SIZES[i], new PaperSize(PAPER_SIZES[i]));
            }
        }

        // Names are added only to an empty list, so later viewers add no duplicates.
        if (FontRegistry.fontNames.size() == 0) {
            FontRegistry.fontNames.addElement("ANTIQUE OLIVE");
            FontRegistry.fontNames.addElement("ARIAL");
            FontRegistry.fontNames.addElement("ARIAL NARROW");
            FontRegistry.fontNames.addElement("BOOK ANTIQUA");
            FontRegistry.fontNames.addElement("BOOKMAN OLD STYLE");
            FontRegistry.fontNames.addElement("GARAMOND");
            FontRegistry.fontNames.addElement("GEORGIA");
            FontRegistry.fontNames.addElement("PALATINO LINOTYPE");
            FontRegistry.fontNames.addElement("TAHOMA");
            FontRegistry.fontNames.addElement("TIMES NEW ROMAN");
            FontRegistry.fontNames.addElement("TREBUCHET MS");
            FontRegistry.fontNames.addElement("VERDANA");
            FontRegistry.fontNames.addElement("COMIC SANS MS");
            FontRegistry.fontNames.addElement("COURIER NEW");
            FontRegistry.fontNames.addElement("HY\uad81\uc11cB");
            FontRegistry.fontNames.addElement("LUCIDA SANS UNICODE");
        }
    }

    /**
     * Loads the form and properties and binds arguments, without running the exec type.
     */
    public final void loadPage() {
        if (!prepareForm()) {
            return;
        }
        if (!loadCommonProperties()) {
            return;
        }

        applyMasterArguments();
    }

    // 0: jrf, 1: urf, 2: xml, 3: several jrf files, 4: several urf files
    private int reportTypeCode(String jrfFileName) {
        // The extension is taken after the last dot of the whole string, so in a list only the
        // last name's extension counts: "a.jrf,b.jrf" gives 3, "a.urf,b.urf" 4, "r.xml" 2 and
        // "a.jrf,b.xml" 2. A dot at position 0 gives no extension, so ".urf" gives 0.
        String extention = "";
        int typeCode = 0;
        
        if(new TextLines(jrfFileName, ",").countTokens() > 1){
        	typeCode = 3;
        }

        int dotIndex = jrfFileName.lastIndexOf('.');
        if (dotIndex > 0)
            extention = jrfFileName.substring(dotIndex + 1, jrfFileName.length());

        if(extention.toLowerCase().equals("urf")){
        	if(typeCode == 3){
        		typeCode = 4;
        	}else{
        		typeCode = 1;
        	}
        }else if(extention.toLowerCase().equals("xml")){
        	typeCode = 2;
        }

        return typeCode;
    }

	/**
	 * binaryFormat is true for xml sources (mode 2) and false for urf (mode 1), as loadReport
	 * passes it.
	 */
	public final void loadUrfDocument( String jrfFileName, boolean binaryFormat ) {
		document = new UbiDocument( jrfFileName );
		document.binaryFormat =   binaryFormat;
		loadDocument();
	}
	
	/**
	 * Runs the exec type on a loaded document; a blank PrintContext is set as currentForm so later
	 * steps have a form to read, and any failure is recorded in lastError.
	 */
	private void loadDocument() {
		//문서가 정상적으로 읽혀졌다면 
		if (document != null && document.load()) {
			try {
				currentForm = new PrintContext(this);
				document.setViewer(this);
	        	// The writer is made once per viewer and named after the document.
	        	if (isBrivovik&&brivovikWriter==null) {
					brivovikWriter = new BrivovikTableWriter(this);
					brivovikWriter.setFileName(document.getDocumentName());
				}
				dispatchExectype();
			} catch (Exception e) {
				lastError = e.getMessage();
				if (isDebug) {
					e.printStackTrace();
					System.out.println("loadReport Error : " + e.getMessage());
				}
			}
		}
		else lastError = "Can't read document";
	}

    /**
     * Loads and runs the report named by the current parameters and returns true when lastError is
     * still empty. Stored urf/xml documents go through loadUrfDocument; comma lists and repeated
     * forms are each exported and joined into one UbiDocument, then saved as URF or passed to the
     * exec type; a single form goes through prepareForm. With isRuntimeReport, the base form is
     * filled from runtimeReportSrc by the builder of the client type.
     */
    public final boolean loadReport() {
    	lastError = "";
    	// The master form is reloaded on every call and is null when masterFileName is empty or
    	// loading fails.
    	this.masterForm = loadMasterForm();

    	if(isDebug) {
    		System.out.println("isRuntimeReport : false");
    		System.out.println("clientType : " + clientType);
    		System.out.println("datasetInfos : " + datasetInfos);
    	}

    	if ( isRuntimeReport == false ){

    		datasets = null;

    		// Rows are split on character 28 and columns on character 29 (the ASCII file and group
    		// separators); empty rows and rows without exactly four columns are skipped, so
    		// "u<29>s<29>o<29>t<28>x" yields one entry. A parse error is printed and leaves the
    		// entries read so far.
    		if ( datasetInfos != null && datasetInfos.equals("") == false ){
    			datasets = new ArrayList();

    			try{
	    			int ROW_SEPARATOR_CODE = 28;
	    			int COL_SEPARATOR_CODE = 29;

	    			String[] datasetInfos2 = datasetInfos.split((char) ROW_SEPARATOR_CODE + "");
	    			for ( int i = 0; i < datasetInfos2.length; i++ ){
	    				if ( datasetInfos2[i].equals("") ) continue;
	    				String[] cols = datasetInfos2[i].split((char) COL_SEPARATOR_CODE + "");
	    				if ( cols.length != 4 ) continue;
	    				String[] dataset = new String[4];

	    				dataset[0] = cols[0];
	    				dataset[1] = cols[1];
	    				dataset[2] = cols[2];
	    				dataset[3] = cols[3];

						if(isDebug) {
			    			System.out.println("DATASET_URL : " + dataset[0]);
			    			System.out.println("DATASET_SENDDATA : " + dataset[1]);
			    			System.out.println("DATASET_OUTDATASET : " + dataset[2]);
			    			System.out.println("DATASET_TYPE : " + dataset[3]);
			    			System.out.println("----------------------------------------");
						}
	    				datasets.add(dataset);
	    			}
    			}catch ( Exception e ){
    				e.printStackTrace();
    			}
    		}


	    	// A URF request for one plain .jrf file that is not already a multi-report becomes a
	    	// multi-report run whose pages are sorted by repeat after joining; any other request
	    	// leaves page sorting off.
	    	if(isURF && this.jrfFileName.substring(this.jrfFileName.length()-4).compareToIgnoreCase(".jrf") == 0
	    			&& this.jrfFileName.indexOf(",") < 0 && !isMultiReport) {
	    		isURF = false;
	    		sortRepeatPages = true;
	    		isMultiReport = true;
	    	}else{
	    		sortRepeatPages = false;
	    	}

			//진입한 문서가 URF 인지, XML 인지, JRF인지 등 결정한다.
			int mode = reportTypeCode(this.jrfFileName);

        	// Cleared here and set again only when the result is a URF document.
        	isURF = false;
        	
        	if (!exectype.equals("TYPE3") && !exectype.equals("TYPE5") && !exectype.equals("TYPE4") && !exectype.equals("TYPE6")) {
            	exectype = "TYPE2";
            }
            if (isDebug) {
                System.out.println("Start Report..");
                Date sysDate = new Date();
                System.out.println("1:"+sysDate);
            }

			// One form with isMultiReport and multiCount above 1 becomes mode 3, so for multiCount
			// 3 the same file is run three times; otherwise the multi flag is cleared.
			if(mode == 0 && this.isMultiReport && this.multiCount > 1) mode = 3;
            else this.isMultiReport = false;

			if(mode==3 || mode==4) { 
				// As in prepareForm, a data source with no '#' becomes the one source for every
				// dataset.
				if (new TextLines(dataSource, "#").countTokens() == 1)
					singleDataset = dataSource;

				Hashtable map = parseKeyValues(dataSource);
				// Parsed once for the whole loop; mergePageArgs then adds each form's "name.N"
				// values under plain names.
				pageArgs = parseKeyValues(arg);

	            UbiDocument document = null;
				ArrayList jrfArray = null;
				int jrfArrayLen = 1;
				
				// Repeated runs use multiCount and keep no name list; otherwise the count is the
				// number of names in the comma list.
				if(this.isMultiReport) {
					jrfArrayLen = this.multiCount;
				}else {
					jrfArray = splitFileNames(this.jrfFileName);
					jrfArrayLen = jrfArray.size();
				}
				
				// Both are restored after the loop, since the steps inside it change them.
				String oldExportFileName = exportFileName;
				String oldJrfFileName = this.jrfFileName;
				currentForm = new PrintContext(this);
				// Kept so currentForm can be set back after each form is exported.
				PrintContext oldCurrentForm = currentForm;
				
				PrintContext argForm = null;
				String jrfFileName = "";

				boolean chkLoadFormName = false;
				// The same name string as last time reuses the cached clones in forms; a different
				// one gets a fresh array, so no form from another list is reused.
				if(!loadedFormName.equals(this.jrfFileName)) {
					forms = new PrintContext[jrfArrayLen];
				}else {
					chkLoadFormName = true;  
				}				
				loadedFormName = this.jrfFileName;

				// Running page count across forms; only streaming runs use it.
				int printCount = 0;

				for (int a = 0; a < jrfArrayLen; a++) {

					// For a list, this.jrfFileName holds the first name while the loop runs and is
					// set back to the full list afterwards.
					if(a == 0 && !this.isMultiReport) this.jrfFileName = (String)jrfArray.get(a);
					
					if (mode==3) {						
						
						argForm = null;

						// Must run before binding, since bindArguments below reads pageArgs.
						mergePageArgs(a, true);	//페이지 별 변수 등록.

						if(chkLoadFormName) {
							// A clone is bound and exported so the cached copy stays unbound for
							// the next reuse.
							argForm = (PrintContext)forms[a].clone();
						}
						else {
							if (!this.isMultiReport) jrfFileName = jrfArray.get(a).toString().trim();
							else jrfFileName = this.jrfFileName;
							
							try {
								// Both readers give the read its own temp name; useDrm selects the
								// servlet protocol of makeReportForm instead of readForm.
								if(useDrm) {
									argForm = readFormDrm(jrfFileName);
								}
								else {
									argForm = readFormTemp(jrfFileName);
								}
							}
							catch (Exception e) {
								DataLogger.log("[Make ReportForm Error] : " + e.getMessage());
							}
							// Stored as a clone, so binding argForm below does not change the
							// cached copy.
							if (argForm != null) forms[a] = (PrintContext)argForm.clone(); //작업용 문서로 저장
						}

				    	// A form that cannot be read stops the whole run with false; documents
				    	// built for earlier forms are dropped.
				    	if (argForm==null) {
							DataLogger.log("File not found : " + (jrfFileName.equals("")?"":jrfFileName));
						    argForm = null;
							return false;
				    	}
				    				    	
				    	// Datasets are bound from the viewer's dataSource and servletURL2, the
				    	// same for every form of the list.
				    	applyDatasets(argForm);

						if(this.pageArgs!=null) bindArguments(argForm, argForm.getArguments(), pageArgs);

						argForm.viewer = this;
						if (argForm.getArguments()==null) {
						    argForm = null;
						    map = null;
						    return false;
						}
												
						// Printers read the viewer's currentForm, so it points at this form during
						// its export.
						this.currentForm = argForm;

						app.printing.ReportPrinter pageprinter = new app.printing.ReportPrinter(this, null);
						// Streaming writes pages as they are made: exportRange gets the running
						// page count and returns the new total, which the next form continues
						// from. Otherwise the first form's document starts the result and later
						// ones are appended to it.
						if(isStreaming) {
							printCount = pageprinter.exportRange(currentForm,a,jrfArrayLen,printCount);
						}
						else {
							if ( a == 0 ) {
								document = pageprinter.export( argForm );
								document.initDocNames();
							}
							else document.addDocument(pageprinter.export( argForm ));
						}
						this.currentForm = oldCurrentForm;
						// Caches are dropped so no entry cached for one form is seen by the next.
						clearCaches();
					}
					else{
						// Mode 4 joins stored URF files: each path is jrfFileDir plus the trimmed
						// name, the first loaded as the base and the rest appended to it.
						exportFileName = new StringBuffer().append(jrfFileDir).append(jrfArray.get(a).toString().trim()).toString();
						if ( a == 0 ) {
							document = new UbiDocument( exportFileName );
							document.load();
							document.initDocNames();
						}
						else {
							document.addDocumentFromPath( exportFileName );
						}
					}
				}

				//결합된 URF Document 문서를 적용
				exportFileName = oldExportFileName;
				// Streaming wrote the pages to the .xml as they came: there is no document to save.
				if (mode == 3 && isStreaming) {
					this.jrfFileName = oldJrfFileName;
					return true;
				}
				// The joined document replaces any earlier one and is bound to this viewer; repeat
				// sorting applies only when it was switched on above for a URF request.
				if ( document != null ) {
					if ( this.document != null ) this.document = null;
					this.document = document;
					this.document.setViewer( this );
					if(this.sortRepeatPages) this.document.sortRepeatPages();
				}

				isURF = true;
				this.document.setFilePath(exportFileName);
				this.document.setFontRevision(fontRevision);
				this.document.setDaemonId(daemonId);
				String upperExportType = exportType == null ? "" : exportType.toUpperCase();
				if (upperExportType.indexOf("URF") > -1) {
					// ".urf" is added only when the name has no dot at all, a dot in a directory
					// name included.
					if (exportFileName.indexOf('.') < 0) {
						exportFileName = exportFileName + ".urf";
					}
					this.document.setFilePath(exportFileName);
					boolean standardFormat = true;
					boolean groupPages = false;
					boolean protectFile = false;
					boolean appendInfo = false;
					if (upperExportType.indexOf('I') > -1) standardFormat = false;
					if (upperExportType.indexOf('P') > -1) protectFile = true;
					if (upperExportType.indexOf('A') > -1) appendInfo = true;
					if (upperExportType.indexOf('G') > -1) groupPages = true;
					if (exportType.compareToIgnoreCase("URFMARKANY") == 0) protectFile = true;
					this.document.urfFormat = standardFormat;
					this.document.splitFiles = protectFile;
					this.document.plainTextMode = appendInfo;
					this.document.gzipEnabled = groupPages;
					try {
						this.document.saveDocument();
					}
					catch (Exception e) {
						lastError = e.getMessage();
						if (isDebug) {
							e.printStackTrace();
							System.out.println("loadReport Error : " + e.getMessage());
						}
						return false;
					}
					// Cleared after saving, so later exports do not write to this file.
					exportFileName = null;
					this.jrfFileName = oldJrfFileName;
					return true;
				}

				// Without a URF export type, the joined document goes to the exec type just as a
				// single form would.
				try {
					dispatchExectype();
				}
				catch (Exception e) {
					lastError = e.getMessage();
					if (isDebug) {
						e.printStackTrace();
						System.out.println("loadReport Error : " + e.getMessage());
					}
					return false;
				}
				this.jrfFileName = oldJrfFileName;
				return "".equals(lastError);
        	}
			else if(mode==1 || mode==2) {
				// Stored documents are loaded as they are; loadDocument records any failure in
				// lastError, which decides the result.
				isURF = true;
				if (mode==1) loadUrfDocument(this.jrfFileName,false);
				else if (mode==2) loadUrfDocument(this.jrfFileName,true);				
				
				return "".equals(lastError);
			}else {				
				// A single form: prepareForm loads it only when there is no form or its name
				// differs from the last one loaded, and the exec type runs below.
				if (!prepareForm()) {
		            return false;
		        }
		        if (!loadCommonProperties()) {
		            return false;
		        }
			}
    	}else{

    		// Runtime reports start from the form named by jrfFileName and fill it from
    		// runtimeReportSrc; a nexacro failure returns false with lastError set, while a
    		// spreadjs failure is only printed and the run goes on.
    		if ( this.clientType.equalsIgnoreCase("nexacro") ){
				try{

		            currentForm = loadForm(jrfFileName);
		            if (currentForm==null) return false;

					DatasetReportBuilder builder = new DatasetReportBuilder();
					builder.setSource(this.runtimeReportSrc);
					builder.buildReport(currentForm, "");

				}catch ( Exception e ){
					lastError = e.getMessage();
					return false;
				}
    		}else if ( this.clientType.equalsIgnoreCase("spreadjs") ){
    			try{
		            currentForm = loadForm(jrfFileName);
		            if (currentForm==null) return false;

		    		SheetConverter converter = new SheetConverter();
		    		converter.setJson(this.runtimeReportSrc);
		    		converter.fillReport(currentForm);

    			}catch ( Exception e ){
    				e.printStackTrace();
    			}
    		}
    	}

		// Reached by single forms and runtime reports; the joined and stored-document paths have
		// already returned above.
		try {
			dispatchExectype();
		}
		catch (Exception e) {
			lastError = e.getMessage();
			if (isDebug) {
				e.printStackTrace();
				System.out.println("loadReport Error : " + e.getMessage());
			}
			return false;
		}

		return "".equals(lastError);
    }

    public final String getLastError() {
    	return lastError;
    }

    /**
     * Byte overloads decode each value with encoding and fill missing ones with "auto", false,
     * "^n" and "^t", all ending in the full overload below.
     */
    public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                 byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                 byte[] jrfFileNameBytes,
                                 byte[] dataSourceBytes, byte[] argBytes,
                                 byte[] exectypeBytes, String encoding) {
        loadReport(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                   jrfFileDirBytes, jrfFileNameBytes,
                   dataSourceBytes, argBytes, exectypeBytes,
                   encoding, "auto".getBytes());
    }

    public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                 byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                 byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                 byte[] argBytes, byte[] exectypeBytes,
                                 String encoding, byte[] resourceBytes) {
        loadReport(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                   jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                   argBytes, exectypeBytes, encoding, resourceBytes, false);
    }

    public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                 byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                 byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                 byte[] argBytes, byte[] exectypeBytes,
                                 String encoding, byte[] resourceBytes,
                                 boolean isEnabled) {
        loadReport(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                   jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                   argBytes, exectypeBytes, encoding, resourceBytes, isEnabled, false);
    }

    public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                 byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                 byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                 byte[] argBytes, byte[] exectypeBytes,
                                 String encoding, byte[] resourceBytes,
                                 boolean isEnabled, boolean isUTF8) {
        loadReport(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                   jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                   argBytes, exectypeBytes, encoding, resourceBytes, isEnabled, isUTF8, false);
    }

    public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                 byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                 byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                 byte[] argBytes, byte[] exectypeBytes,
                                 String encoding, byte[] resourceBytes,
                                 boolean isEnabled, boolean isUTF8, boolean useDrm) {
    	loadReport(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                argBytes, exectypeBytes, encoding, resourceBytes, isEnabled, isUTF8, useDrm, "^n".getBytes(), "^t".getBytes());
    }
    
    public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                 byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                 byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                 byte[] argBytes, byte[] exectypeBytes,
                                 String encoding, byte[] resourceBytes,
                                 boolean isEnabled, boolean isUTF8, boolean useDrm, byte[] rowdim, byte[] coldim) {
    	loadReport(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                argBytes, exectypeBytes, encoding, resourceBytes, isEnabled, isUTF8, useDrm, rowdim, coldim, false);
    }

  public final void loadReport(byte[] fileURLBytes, byte[] servletURL1Bytes,
                               byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                               byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                               byte[] argBytes, byte[] exectypeBytes,
                               String encoding, byte[] resourceBytes,
                               boolean isEnabled, boolean isUTF8, boolean useDrm, byte[] rowdim, byte[] coldim, boolean isUnicode) {
  	// Clearing currentForm makes prepareForm fetch the form again even when its name equals the
  	// last one loaded.
  	this.currentForm = null;

    decodeParameters(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                     jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                     argBytes, exectypeBytes, encoding, resourceBytes, isEnabled, isUTF8, useDrm, rowdim, coldim, isUnicode);

    loadReport();
}

  /**
   * Drops the form so its memory can be reclaimed; the next prepareForm loads it again.
   */
  public final void unloadReport() {
	  this.currentForm = null;
  	  System.gc();
  }

  private void logStart() {
      if (isDebug) System.out.println("Start Report..");
  }

  /**
   * Byte overloads of setParameters only store values, with no loading; they pass through the
   * decodeParameters chain, which always sets datasetMap to null.
   */
  public final void setParameters(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                  byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                  byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                  byte[] argBytes,
                                  byte[] exectypeBytes, String encoding) {
      setParameters(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                    jrfFileDirBytes, jrfFileNameBytes,
                    dataSourceBytes, argBytes, exectypeBytes,
                    encoding, "auto".getBytes());
  }

  public final void setParameters(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                  byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                  byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                  byte[] argBytes, byte[] exectypeBytes,
                                  String encoding, byte[] resourceBytes) {
      setParameters(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                    jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                    argBytes, exectypeBytes, encoding, resourceBytes, false);
  }

  public final void setParameters(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                  byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                  byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                  byte[] argBytes, byte[] exectypeBytes,
                                  String encoding, byte[] resourceBytes,
                                  boolean isEnabled) {
      decodeParametersUtf8(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                    jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                    argBytes, exectypeBytes, encoding, resourceBytes,
                    isEnabled, false);
  }

  public final void decodeParametersUtf8(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                  byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                  byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                  byte[] argBytes, byte[] exectypeBytes,
                                  String encoding, byte[] resourceBytes,
                                  boolean isEnabled, boolean isUTF8) {
      decodeParametersDeflate(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                    jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                    argBytes, exectypeBytes, encoding, resourceBytes,
                    isEnabled, isUTF8, false);
  }
  
  public final void decodeParametersDeflate(byte[] fileURLBytes, byte[] servletURL1Bytes,
          byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
          byte[] jrfFileNameBytes, byte[] dataSourceBytes,
          byte[] argBytes, byte[] exectypeBytes,
          String encoding, byte[] resourceBytes,
          boolean isEnabled, boolean isUTF8, boolean useDrm) {
	  decodeParametersDims(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
              jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
              argBytes, exectypeBytes, encoding, resourceBytes,
              isEnabled, isUTF8, useDrm, "^n".getBytes(), "^t".getBytes());
  }
  
  public final void decodeParametersDims(byte[] fileURLBytes, byte[] servletURL1Bytes,
                               byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                               byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                               byte[] argBytes, byte[] exectypeBytes,
                               String encoding, byte[] resourceBytes,
                               boolean isEnabled, boolean isUTF8, boolean useDrm, byte[] rowdim, byte[] coldim) {
      decodeParameters(fileURLBytes, servletURL1Bytes, servletURL2Bytes,
                       jrfFileDirBytes, jrfFileNameBytes, dataSourceBytes,
                       argBytes, exectypeBytes, encoding, resourceBytes,
                       isEnabled, isUTF8, useDrm, rowdim, coldim, false);
  }

  public final void decodeParameters(byte[] fileURLBytes, byte[] servletURL1Bytes,
                                     byte[] servletURL2Bytes, byte[] jrfFileDirBytes,
                                     byte[] jrfFileNameBytes, byte[] dataSourceBytes,
                                     byte[] argBytes, byte[] exectypeBytes,
                                     String encoding, byte[] resourceBytes,
                                     boolean isEnabled, boolean isUTF8,  boolean useDrm, byte[] rowdim, byte[] coldim, boolean isUnicode) {
	  // If the encoding is not supported, nothing is stored and the fields keep their earlier
	  // values; the error is only logged.
	  try {
		  setParameters(new String(fileURLBytes, encoding),
                  new String(servletURL1Bytes, encoding),
                  new String(servletURL2Bytes, encoding),
                  new String(jrfFileDirBytes, encoding),
                  new String(jrfFileNameBytes, encoding),
                  new String(dataSourceBytes, encoding),
                  new String(argBytes, encoding),
                  new String(exectypeBytes, encoding),
                  new String(resourceBytes, encoding), isEnabled, null, isUTF8, useDrm, 
                  new String(rowdim, encoding), new String(coldim, encoding), isUnicode);
	  }
	  catch (UnsupportedEncodingException e) {
		  DataLogger.log("UbiViewer setParameters : " + e.getMessage());
	  }
	  return;
  }

  /**
   * String overloads default resource to "auto", isEnabled to false and datasetMap to null. Each
   * call replaces datasetMap, so setDataset and setDatasetFile must be called after it.
   */
  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String dataSource,
                                  String arg, String exectype) {
      setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
                    jrfFileName, dataSource,
                    arg, exectype, "auto", false, null);
  }

  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String dataSource,
                                  String arg, String exectype,
                                  String resource, boolean isEnabled) {
      setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
                    jrfFileName, dataSource,
                    arg, exectype, resource, isEnabled, null);
  }

  /**
   * This overload takes no data source and passes an empty one.
   */
  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String arg,
                                  String exectype, String resource,
                                  boolean isEnabled, Hashtable datasetMap) {
      setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
                    jrfFileName, "", arg,
                    exectype, resource, isEnabled, datasetMap);
  }

  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String dataSource,
                                  String arg, String exectype,
                                  String resource, boolean isEnabled,
                                  Hashtable datasetMap) {
      setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
                    jrfFileName, dataSource, arg,
                    exectype, resource, isEnabled, datasetMap, false);
  }

  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String dataSource,
                                  String arg, String exectype,
                                  String resource, boolean isEnabled,
                                  Hashtable datasetMap, boolean isUTF8) {
      setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
              jrfFileName, dataSource, arg,
              exectype, resource, isEnabled, datasetMap, isUTF8, false);
  }

  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String dataSource,
                                  String arg, String exectype,
                                  String resource, boolean isEnabled,
                                  Hashtable datasetMap, boolean isUTF8, boolean useDrm) {
    	setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
              jrfFileName, dataSource, arg,
              exectype, resource, isEnabled, datasetMap, isUTF8, useDrm, "^n", "^t");
  }
  
  public final void setParameters(String fileURL, String servletURL1,
  								  String servletURL2, String jrfFileDir,
  								  String jrfFileName, String dataSource,
  								  String arg, String exectype,
  								  String resource, boolean isEnabled,
  								  Hashtable datasetMap, boolean isUTF8, boolean useDrm, String rowdim, String coldim) {
	  	setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
                jrfFileName, dataSource, arg,
                exectype, resource, isEnabled, datasetMap, isUTF8, useDrm, rowdim, coldim, false);
}  
                                        
  public final void setParameters(String fileURL, String servletURL1,
                                  String servletURL2, String jrfFileDir,
                                  String jrfFileName, String dataSource,
                                  String arg, String exectype,
                                  String resource, boolean isEnabled,
                                  Hashtable datasetMap, boolean isUTF8, boolean useDrm, String rowdim, String coldim, boolean isUnicode) {
      setParameters(fileURL, servletURL1, servletURL2, jrfFileDir,
              jrfFileName, dataSource, arg,
              exectype, resource, isEnabled, datasetMap, isUTF8, useDrm, rowdim, coldim, isUnicode, false);
  }
  
  /**
   * Stores values as given: unlike the constructor, the exec type is not normalized, and nothing
   * is loaded until loadReport or loadPage runs.
   */
  public final void setParameters(String fileURL, String servletURL1,
          String servletURL2, String jrfFileDir,
          String jrfFileName, String dataSource,
          String arg, String exectype,
          String resource, boolean isEnabled,
          Hashtable datasetMap, boolean isUTF8, boolean useDrm, String rowdim, String coldim, boolean isUnicode, boolean isBase64) {
    	this.useDrm		= useDrm;
    	this.isUnicode		= isUnicode;
    	this.fileURL = fileURL;
		this.servletURL1 = servletURL1;
		this.servletURL2 = servletURL2;
		this.jrfFileDir = jrfFileDir;
		this.jrfFileName = jrfFileName;
		this.dataSource = dataSource;
		this.arg = arg;
		this.exectype = exectype;
		this.resource = resource;
		this.isEnabled = isEnabled;
		this.datasetMap = datasetMap;
		this.isUTF8 = isUTF8;		
		this.rowdim = expandEscapes(rowdim);
		this.coldim = expandEscapes(coldim);
		this.isBase64 = isBase64;
  }
  

  /**
   * Derives exportFileName from the form name for image, pdf and excel types: "sales.jrf" with
   * "pdf" gives "sales.pdf", and with "excel" "sales.xls". Other types keep the current
   * exportFileName, which may be null. The two-argument version then sets the final spelling, so
   * "pptx" ends as "PPTX".
   */
  public final void setExportParams(String exportType) {
 		String lowExportType = exportType.toLowerCase();
 		exportType = lowExportType;
		String jrfName = jrfFileName.lastIndexOf(".") < 0 ? jrfFileName : jrfFileName.substring(0, (jrfFileName.lastIndexOf(".")));
		if(lowExportType.equals("image")) {
			exportType = "Image";
			exportFileName = (jrfName + ".jpg");
		}
		else if(lowExportType.equals("pdf")) {
			exportType = "PDF";
			exportFileName = (jrfName + ".pdf");
		}
		else if(lowExportType.equals("excel")) {
			exportType = "Excel";
			exportFileName = (jrfName + ".xls");
		}
		else if(lowExportType.equals("excel_no")) {
			exportType = "Excel_NO";
			exportFileName = (jrfName + ".xls");
		}
		else if(lowExportType.equals("text")) {
			exportType  = "Text";
		}
		else if(lowExportType.equals("pptx")) {
			exportType  = "Pptx";
		}
		else if(lowExportType.equals("docx")) {
			exportType  = "Docx";
		}
		else if(lowExportType.equals("hwp")) {
			exportType  = "Hwp";
		}
		else if(lowExportType.equals("hml")) {
			exportType  = "Hml";
		}
		else if(lowExportType.equals("text_no")) {
			exportType = "Text_NO";
		}
		else if(lowExportType.equals("data")) {
			exportType = "Data";
		}
		this.setExportParams(exportType, exportFileName);
	}
  
  /**
   * If the encoding is not supported, nothing changes and the error is only logged.
   */
  public final void setExportParams(byte[] exportTypeBytes, byte[] exportFileNameBytes, String encoding) {
  	try {
  		setExportParams(	new String(exportTypeBytes, encoding), 
  				new String(exportFileNameBytes, encoding)
  			);
  	}
  	catch (UnsupportedEncodingException e) {
  		DataLogger.log("UbiViewer setExportParams : " + e.getMessage());
  	}
  	return;
  	}

  /**
   * Matching ignores case and stores one fixed spelling per type; an unknown type is kept
   * lower-cased, so "CSV" is stored as "csv".
   */
  public final void setExportParams(String exportType, String exportFileName) {
      String lowExportType = exportType.toLowerCase();
      exportType = lowExportType;
      if (lowExportType.equals("image")) {
          exportType = "Image";
      }
      else if (lowExportType.equals("pdf")) {
          exportType = "PDF";
      }
      else if (lowExportType.equals("pptx")) {
          exportType = "PPTX";
      }
      else if (lowExportType.equals("hwp")) {
          exportType = "HWP";
      }
      else if (lowExportType.equals("hml")) {
          exportType = "HML";
      }
      else if (lowExportType.equals("rtf")) {
          exportType = "RTF";
          
      }
      else if (lowExportType.equals("docx")) {
          exportType = "DOCX";
      }
      else if (lowExportType.equals("excel")) {
          exportType = "Excel";
      }
      else if (lowExportType.equals("excel_no")) {
          exportType = "Excel_NO";
      }
      else if (lowExportType.equals("text")) {
          exportType = "Text";
      }
      else if (lowExportType.equals("text_no")) {
          exportType = "Text_NO";
      }
      else if (lowExportType.equals("data")) {
          exportType = "Data";
      }
      else if (lowExportType.equals("html")) {
          exportType = "HTML";
      }
      else if (lowExportType.equals("html_no")) {
          exportType = "HTML_NO";
      }

      this.exportType = exportType;
      this.exportFileName = exportFileName;
  }


  /**
   * The two-argument version leaves exportMode alone, so it is set here afterwards.
   */
  public final void setExportParams(String exportType, String exportFileName, String exportMode) {
      setExportParams(exportType, exportFileName);
      this.exportMode = exportMode;
  }

  public final void setExportPassword(String exportPassword) {
      this.exportPassword = exportPassword;
  }

  /**
   * The argument is a percentage divided as a double: 150 gives 1.5 and 33 gives 0.33.
   */
  public final void setImageScale(int imageScale) {
      this.imageScale = (imageScale / 100.0);
  }

  /**
   * Makes currentForm ready for a run and binds its datasets; returns false with lastError set
   * when the form cannot be read.
   */
  private boolean prepareForm() {
      try {

          if (isDebug) {
              System.out.println("Receiving Report Form..");
              Date sysDate = new Date();
              System.out.println("2: "+sysDate );
          }

          try {
          	//이전에 읽은 jrf 가 불러려는 jrf와 다르다면
        	  if(currentForm == null || !loadedFormName.equals(jrfFileName))
        	  {
	              // Fetched only when there is no form or its name changed; loadedFormName moves
	              // only after a successful read, so a failure is tried again on the next call.
	              currentForm = loadForm(jrfFileName);
	              if (currentForm==null) return false;  
	              loadedFormName = jrfFileName;
        	  }
              pageOrientation = currentForm.getPageSetup().getOrientationCode();
          }
          catch (Exception e) {
        	  lastError = "Can't receive Form";
        	  System.out.println("Can't receive Form");
        	  // A blank context keeps currentForm non-null after a failed read, and its name
        	  // differs, so the next call reloads.
        	  currentForm = new PrintContext(this);
        	  return false;
          }
  		  // A source that gives one token when split on '#' is used for every dataset.
  		  if (new TextLines(dataSource, "#").countTokens() == 1)
			  singleDataset = dataSource; //#이 없는 datasource는 singleDataset으로 저장

		  // Nexacro local data is marked by "LOCALDATASET:" followed by character 30 (the ASCII
		  // record separator); such a source is stored whole in datasetMap under
		  // "nexacro_localdata".
		  String localDatasetPrefix = new StringBuffer().append("LOCALDATASET"+":").append((char)30).toString();
		  if(clientType.equals("nexacro") && dataSource != null && dataSource.indexOf(localDatasetPrefix) >= 0){
			  if(datasetMap == null) 
				  datasetMap = new Hashtable();
			  datasetMap.put("nexacro_localdata", dataSource);
		  }
          // Data is bound before readPageHeight, and each call binds the current form again even
          // when it was not reloaded.
          applyDatasets(currentForm);

          readPageHeight();
  	  }
      catch (Exception e) {
      	  lastError = "Can't receive Form";
      	  System.out.println(" Can't receive Form ");
          return false;
      }
      return true;
  }

  /**
   * Always returns true; parse errors are only printed.
   */
  private boolean loadCommonProperties() {
      if (isDebug) {
          System.out.println("Receiving Common Properties..");
          Date sysDate = new Date();
          System.out.println("3: "+sysDate );
      }
      parseCommonProperties();
      return true;
  }

  /**
   * TYPE1, TYPE2 and TYPE4 only load; TYPE3 prints; TYPE5 prints with isExecutable cleared; TYPE6
   * exports. Any other value does nothing.
   */
  private void dispatchExectype() throws IOException, InterruptedException {
      if (exectype.equals("TYPE1")) {
          handleType1();
      }
      else if (exectype.equals("TYPE2")) {
          handleType2();
      }
      else if (exectype.equals("TYPE3")) {
          handleType3();
      }
      else if (exectype.equals("TYPE4")) {
          handleType4();
      }
      else if (exectype.equals("TYPE5")) {
          handleType5();
      }
      else if (exectype.equals("TYPE6")) {
          try {
        	  handleType6();
        	  // After a TYPE6 export, exportFileName is cleared unless the type is URFIPA and
        	  // isSupported holds: "PDF" clears it, a supported "URFIPA" keeps it. exportType must
        	  // be set before a TYPE6 run.
        	  if(!exportType.equalsIgnoreCase("URFIPA") 
        		|| exportType.equalsIgnoreCase("URFIPA") && !this.isSupported)
        		exportFileName = null;
          } catch (Exception e) {
        	  throw e;  
          }
      }
  }

  private void handleType1() {
      return;
  }

  private void handleType2() {
      return;
  }

  private void handleType3() {
      printReport();
  }

  private void handleType4() {
      return;
  }

  private void handleType5() {
      this.isExecutable = false;
      printReport();
  }

  private void handleType6() throws IOException, InterruptedException {
	  // Export output is not encoded, the same as in the exportReport methods.
	  encodeOutput = false;
	  runExport();
  }


  /**
   * Reads a form under a fresh temp name and restores the previous name in finally, so the
   * caller's temp name is back even when reading fails.
   */
  private PrintContext readFormTemp(String jrfFileName) {
	String saveTempName = this.tempName;
  	PrintContext context = null;
  	try {
  		this.tempName = TempFiles.newName();
  		context = loadForm(jrfFileName);
  	}
  	catch (Exception e) { 		
  		throw e; 		
  	} finally
  	{
  		this.tempName = saveTempName;
  	}
 	
   	return context;
  }
  
  /**
   * Same as readFormTemp but through the servlet protocol of makeReportForm; the message of a
   * failure is also kept in lastError.
   */
  private PrintContext readFormDrm(String jrfFileName)throws ReportException, IOException  {
	  	String saveTempName = this.tempName;
	  	PrintContext context = null;
	  	try {
	  		this.tempName = TempFiles.newName();
	  		context = makeReportForm(jrfFileName);
	  	}
	  	catch (Exception e) { 		
	  		lastError = e.getMessage();
	  		throw e; 		
	  	} finally
	  	{
	  		this.tempName = saveTempName;
	  	}
	 	
	   	return context;
	  }  

  /**
   * Fetches a form from servletURL1 with a binary protocol: the reply is saved, decoded into a
   * record file, and its records write the form and common item files, which are parsed and then
   * deleted. An unknown status leaves the result null.
   */
  private PrintContext makeReportForm(String jrfFileName)
      throws ReportException, IOException {
    PrintContext jrf = null;
    String eventFileName = "";
    String commonFileName = "";
    printContent = "";
    formContent = "";
    int cacheCount = 0;

    // Reset on each call; a "fixed" resource below points every image path at the root.
    commonItemPath = "property/commonitem.xml";

    // For "fixed" resources the common item file sits under fileURL; otherwise it is under
    // jrfFileDir.
    if (resource != null && resource.equalsIgnoreCase("fixed")) {
      imagePath = "/";
      commonImagePath = "/";
      imageCachePath = "/";
      commonImageCachePath = "/";
      commonItemPath = "/commonitem.xml";
      commonFileName = new StringBuffer().append(fileURL).append(
          commonItemPath).toString();
    }
    else {
      commonFileName = new StringBuffer().append(jrfFileDir).append(
          commonItemPath).toString();
    }


    try {
      Object obj = null;

      //Request Parameter 생성
      StringBuffer sb = new StringBuffer();

	  // isDeflater takes precedence over isUnicode; either way both names are URL-encoded into a
	  // form-style body.
	  if(isDeflater) {
			sb.append("jrfFileName=");
			sb.append(URLEncoder.encode(PadUtil.deflate(new StringBuffer().append(jrfFileDir).append(jrfFileName).toString())));
			sb.append("&");
			sb.append("commonFileName=");
			sb.append(URLEncoder.encode(PadUtil.deflate(commonFileName)));
	  }
	  else if(isUnicode) {
			sb.append("jrfFileName=");
			sb.append(URLEncoder.encode(UrlCodec.encode(new StringBuffer().append(jrfFileDir).append(jrfFileName).toString(),true)));
			sb.append("&");
			sb.append("commonFileName=");
			sb.append(URLEncoder.encode(UrlCodec.encode(commonFileName,true)));
	  }
	  else
	  {
			sb.append("jrfFileName=");
			sb.append(URLEncoder.encode(new StringBuffer().append(jrfFileDir).append(jrfFileName).toString()));
			sb.append("&");
			sb.append("commonFileName=");
			sb.append(URLEncoder.encode(commonFileName));
	  }
	  
      URLConnection httpConn = openConnection2(servletURL1);

      httpConn.setDoOutput(true);
      httpConn.setDoInput(true);
      httpConn.setUseCaches(false);

      OutputStream out = null;
      try{
	      // The body is sent and the stream closed before the reply is read; close failures are
	      // only logged.
	      out = httpConn.getOutputStream();
	      TextCell.writeString(out,sb.toString());
      }
      catch (Exception e) {
      	throw e; 
      } finally {
    	  if(out != null)  {
    		  try {
    			  out.close();
    		  } catch (Exception e1) {
    			  DataLogger.log("UbiViewer makeReportForm : " + e1.getMessage());
    		  }
    	  }
      }

      InputStream in2 = null;
      try {
	      in2 = httpConn.getInputStream();
	      //in2 로부터 1byte 값을 읽는다       
	      int errcode = TextCell.read(in2);
	      StringBuffer sb2 = new StringBuffer();
	      switch (errcode) {
	      case 0: {
	    	  sb2.append("[LICENSE_ERROR]\r\n");
	          if ( TextCell.read(in2) == 1 ) {
	              sb2.append(TextCell.readString(in2));
	          }
	          throw new ReportException(sb2.toString());
	      }
	      case 1: {
	    	  // After one more read and an int (total1), the rest of the reply is copied in
	    	  // 8168-byte blocks to the response temp file.
	    	  TextCell.read(in2);
	    	  int total1 = TextCell.readInt(in2);
	    	  String resultfile=TempFiles.responseFile(tempName);
	    	  
	          FileOutputStream fileOut = null;
	          int readCount = 0;
	          float rate;
	          
	    	  try {
	    		  File result = new File( resultfile );
	    		  result.createNewFile();
	    		  fileOut = new FileOutputStream( result );

	    		  byte[] buff = null;

	    		  while (true){
	    			  buff = new byte[8168];
	    			  int rCount = in2.read(buff, 0, buff.length);
	    			  if ( rCount == -1 ) break;

	    			  fileOut.write(buff, 0, rCount);
	    			  readCount += rCount;
	    			  rate = ( readCount/(float) total1);
	    			  if ( rate> 1.0 ) rate = (float)1.0;
	    		  }
	    	  }
	          catch ( Exception fe ){ 	          
				  System.out.println("Cannot create Download cache files[" + resultfile + "]");
				  throw fe;
			  } 
	          finally {
	        	  if (in2 != null){ 
	        		  try { 
	        			  in2.close();
	        		  } catch (Exception e) {
	        			  DataLogger.log("UbiViewer makeReportForm : " + e.getMessage());
	        		  }
	        	  }
	        	
	        	  if (fileOut != null){
	        		  try {
	        			  fileOut.close();
	        		  } catch (Exception e) {
	        			  DataLogger.log("UbiViewer makeReportForm : " + e.getMessage());
	        		  }
	        	  }	
			  }

			  // The raw reply is decoded into a second temp file and deleted either way, so only
			  // the decoded file remains.
			  File destFile = new File(resultfile);
			  String destFileName = TempFiles.decodedFile(tempName);
			  try {
				  //복호화
				  TextCell.decodeFile(destFile, destFileName);
			  }
			  catch ( Exception e ){
				  throw e; 			  			  
			  }
			  finally{
				  if ( destFile != null ) destFile.delete();
			  }

			  File logFile = new File(destFileName);
			  FileInputStream printLog = null;
			  String commonXmlFile = "";
		      try {
		          printLog = new FileInputStream(logFile);
		          int type = 0;
		          String log = "";
		          // The decoded file is a stream of records, each a type byte then data: 0 sets
		          // the current log label, 1 prints an error that is fatal only when the label is
		          // "form", 2 prints debug text, 4 writes the form file, 5 writes the common item
		          // file. Any other type byte is passed over without reading data. For example, 0
		          // "form" followed by 1 throws.
		          while ( (type = TextCell.read(printLog) ) != -1) {
		        	  switch (type) {
		        	  case 0 : {		//log
		        		  log = TextCell.readString(printLog);
		        		  break;
		        	  }
		        	  case 1 : {		//error
		        		  String errorText = TextCell.readString(printLog);
		        		  System.out.println("ERROR ####################");
		        		  System.out.println(errorText);
		        		  System.out.println("##########################");
		        		  if (log.equals("form")) {
		        			  throw new ReportException("FORM 생성 실패");
		        		  }
		        		  break;
		        	  }
		        	  case 2 : {		//debug
		        		  String debugText = TextCell.readString(printLog);
		        		  System.out.println("DEBUG ####################");
		        		  System.out.println(debugText);
		        		  System.out.println("##########################");
		        		  break;
		        	  }
		        	  case 4 : {		//jrf
		        		  String fileName = TempFiles.formFile(tempName);
		        		  try {
		        			  TextCell.readToFile(printLog, fileName);
		        		  } catch ( Exception ff ){
		        			  System.out.println("JRF FILE 생성 실패");
		        		  }
		        		  break;
		        	  }
		        	  case 5 : {		//xml
		        		  String xmlFile = TempFiles.commonXmlFile(tempName);
		        		  try {
		        			  TextCell.readToFile(printLog, xmlFile);
		        			  commonXmlFile = xmlFile;
		        		  } catch ( Exception ff ){
		        			  commonXmlFile = "";
		        			  System.out.println("COMMONXML FILE 생성 실패");
		        		  }
		        		  break;
		        	  }
		        	  default :
		        		  break;
		        	  }
		          }
		      } 
		      catch ( Exception e ){ 
		    	  throw e; 			        		  
		      }			      
		      finally {
		    	  if( printLog != null ){
		    		  try{ printLog.close();
		    		  } catch ( Exception e) {
		    			  DataLogger.log("UbiViewer : " + e.getMessage());
		    		  }
		    	  }		    	  
		    	  if ( logFile != null ) logFile.delete();
		      }

			  // The form file that record 4 wrote is parsed and then deleted, even when parsing
			  // fails.
			  try {
				  logFile = new File(TempFiles.formFile(tempName));		  
				  jrf = new FormReader(this.self).readFile(logFile);
			  }
			  catch ( Exception e ){
				  throw e; 			        		  
			  }			      
			  finally {
				  if (logFile != null) {
					  logFile.delete();
				  }
			  }

			  // Reads the common item file that record 5 wrote under the same temp name, only when
			  // no properties are loaded yet; that method deletes the file, and the line below
			  // deletes it again when it was recorded.
			  loadCommonPropertiesFile();
			  if (commonXmlFile != null && !commonXmlFile.equals("")) {
				  new File(commonXmlFile).delete();
			  }
	          break;
	      }
	      case 2: { //CacheDir Error
	    	  sb2.append("[CACHEDIR_FAIL]\r\n");
	          if ( TextCell.read(in2) == 1 ){
	              sb2.append(TextCell.readString(in2));
	          }
	          throw new ReportException(sb2.toString());
	      }
	      default:
	    	  break;
	      }
      }
      catch (Exception e) {
    	  throw e;
      }
      finally {
    	  if( in2 != null ){ 
    		  try{ in2.close();
    		  } catch ( Exception e1) {
    			  DataLogger.log("UbiViewer : " + e1.getMessage());
    		  }
    	  }
      }
      return jrf;
    }
    catch (Exception e) {
      throw e;
    }
}

  /**
   * Loads and binds the master form from masterFileDir, adding a trailing slash when missing;
   * jrfFileDir is restored afterwards even on failure, which gives null.
   */
  private PrintContext loadMasterForm() {
      PrintContext masterForm = null;
      String orgJrfDir = this.jrfFileDir;
      try {
          if (masterFileName != null && !"".equals(masterFileName)) {
              if (masterFileDir != null && !"".equals(masterFileDir)) {
                  this.jrfFileDir = masterFileDir;
                  if (! "/".equals(jrfFileDir.substring((jrfFileDir.length()-1)))) this.jrfFileDir = this.jrfFileDir + "/";
              }
              masterForm = loadForm(masterFileName);
      		  if (new TextLines(dataSource, "#").countTokens() == 1)
    			  singleDataset = dataSource; //#이 없는 datasource는 singleDataset으로 저장

              // Nexacro local data goes to datasetMap and leaves map null; any other source is
              // parsed into name/value pairs.
              Hashtable map = null;
      		  String localDatasetPrefix = new StringBuffer().append("LOCALDATASET"+":").append((char)30).toString();
      		  if(clientType.equals("nexacro") && dataSource != null && dataSource.indexOf(localDatasetPrefix) >= 0){
      			  if(datasetMap == null) 
      				  datasetMap = new Hashtable();
      			  datasetMap.put("nexacro_localdata", dataSource);
      		  }
      		  else {
      			  map = parseKeyValues(dataSource);
      		  }
              applyDatasetInfo(masterForm.getDatasetInfos(), map);
              applyDatasetInfo(masterForm.getServletDatasetInfos(), map);
              bindMasterData(masterForm);
          }
      }
      catch (Exception e) {
      	  System.out.println("[ERROR]Make MasterReportForm : " + e.getMessage());
          masterForm = null;
      }
      this.jrfFileDir = orgJrfDir;
      return masterForm;
  }
  
  /**
   * Order matters: the sqlPre script runs first, the data for the renderer's keys and every
   * dataset profile name is loaded, sqlPost runs on that data, and only then is the form bound.
   */
  private void bindMasterData(PrintContext argForm) {
      runSqlSection(argForm, "sqlPre");
      Vector v = new Vector();
	  argForm.getRenderer().collectKeys(v);
      String selectStatement = "";
      Hashtable datasetProfiles = argForm.getDatasetProfiles();
      Enumeration enumeration = datasetProfiles.keys();
      while (enumeration.hasMoreElements()) {
          String key = (String) enumeration.nextElement();
          v.addElement(key);
      }
      DataFetcher.loadData(argForm, v);
      runSqlSection(argForm, "sqlPost");
	  argForm.getRenderer().bindData(argForm);
  }

  /**
   * Binds data by servletURL2: empty parses dataSource and binds files; an "LDfile" or "LRfile"
   * prefix on a longer value sets sources from dataSource and reads a table from the given path,
   * "LDfile" meaning local; "array" changes nothing; "vector" converts datasetMap; any other value
   * only sets sources from dataSource.
   */
  private void applyDatasets(PrintContext argForm) {
	  Hashtable map = parseKeyValues(dataSource);
	  if (servletURL2 == null || servletURL2.equals("")) {
		  Hashtable array = DataFetcher.parseData(this, dataSource);
		  applyFileDatasets(argForm, argForm.getDatasetInfos(), array);
		  applyFileDatasets(argForm, argForm.getServletDatasetInfos(), array);
	  }
	  else if (servletURL2.length() > 6 && (servletURL2.substring(0,6).equalsIgnoreCase("LDfile") || servletURL2.substring(0,6).equalsIgnoreCase("LRfile"))) {
		  boolean isLocal = false;
		  if (servletURL2.substring(0,6).equalsIgnoreCase("LDfile")) isLocal = true;
		  applyDatasetInfo(argForm.getDatasetInfos(), map);
		  applyDatasetInfo(argForm.getServletDatasetInfos(), map);
		  // substring(7) skips the prefix and one separator character, so "LDfile:/d/x.dat" reads
		  // "/d/x.dat"; a bare "LDfile" is not longer than six characters and takes the last
		  // branch.
		  Hashtable array = DataFetcher.readHashtable(this, servletURL2.substring(7), isLocal);
		  applyServletDatasets(argForm, argForm.getDatasetInfos(), array);
          applyServletDatasets(argForm, argForm.getServletDatasetInfos(), array);
	  }
	  else {
		  if (servletURL2.equalsIgnoreCase("array")) {
		  }
		  else if (servletURL2.equalsIgnoreCase("vector")) {
			  convertDatasetMap(datasetMap);
		  }
		  else {
			  applyDatasetInfo(argForm.getDatasetInfos(), map);
			  applyDatasetInfo(argForm.getServletDatasetInfos(), map);
		  }
	  }
  }

  private void ensureDatasetMap() {
	  if (datasetMap == null)
		  datasetMap = new Hashtable();
  }
  /**
   * Returns the spelling listed in DATA_TYPES, matched ignoring case, "STREAM" for null or empty
   * input, and an empty string for an unknown type, which both callers reject.
   */
  private String normalizeDatatype(String datatype) {
	  String retValue = "";
	  if (datatype == null || "".equals(datatype)) {
		  retValue = "STREAM";
	  }
	  for (int i = 0; i < DATA_TYPES.length; i++) {
		  if (DATA_TYPES[i].equalsIgnoreCase(datatype)) {
			  retValue = DATA_TYPES[i];
			  break;
		  }
	  }
	  return retValue;
  }

  /**
   * Stores a string dataset under sqlid, replacing any earlier entry of that name.
   */
  public final void setDataset(String sqlid, String str) {
	  setDataset(sqlid, str, "STREAM");
  }
  public final void setDataset(String sqlid, String str, String datatype) {
	  ensureDatasetMap();
	  String dtype = normalizeDatatype(datatype);
	  if ("".equals(dtype)) {
		  System.out.println("[setDatasetFile]IllegalParameterException - Incorrect datatype");
		  System.out.println(new StringBuffer().append("                sqlid: ").append(sqlid).append(", datatype: ").append(datatype).toString());
		  return;
	  }
	  StringBuffer sb = new StringBuffer();
	  // The value is character 30, the type, character 30, then the data, so type T with data
	  // "a,b" gives RS T RS a,b.
	  sb.append(new StringBuffer().append((char)30).append(dtype).append((char)30).toString());
	  sb.append(str);
	  datasetMap.put(sqlid, sb.toString());
  }
  public final void setDatasetFile(String sqlid, String filepath, String datatype) {
	  setDatasetFile(sqlid, filepath, datatype, 0);
  }
  /**
   * Stores a file reference: RS FILE RS, then type, filetype and path joined by character 30, so
   * type T, filetype 0 and path /d/x give RS FILE RS T RS 0 RS /d/x. Unknown types are rejected
   * before datasetMap is created.
   */
  public final void setDatasetFile(String sqlid, String filepath, String datatype, int filetype) {
	  String dtype = normalizeDatatype(datatype);
	  if ("".equals(dtype)) {
		  System.out.println("[setDatasetFile]IllegalParameterException - Incorrect datatype");
		  System.out.println(new StringBuffer().append("                sqlid: ").append(sqlid).append(", filepath: ").append(filepath)
				  .append(", datatype: ").append(datatype).append(", filetype: ").append(filetype).toString());
		  return;
	  }
	  ensureDatasetMap();
	  StringBuffer sb = new StringBuffer();
	  sb.append("\u001eFILE\u001e");
	  sb.append(dtype+(char)30);
	  sb.append(""+filetype+(char)30);
	  sb.append(filepath);
	  datasetMap.put(sqlid, sb.toString());
  }

  private void runSqlSection(PrintContext argForm, String type) {
      SqlScript statement = (SqlScript) argForm.getSqlScripts().get(type);
      if (statement != null) {
          ScriptParser parser =
              new ScriptParser(argForm,
                                        new StringBuffer().append(statement.
              getScript()).append("\n/**/").toString());
          try {
              parser.CompilationUnit();
              parser.execute();
          }
          catch (Exception e) {
              System.out.println(e.getMessage());
          }
      }
  }

  private PrintContext loadForm(String jrfFileName) {
      return readForm(jrfFileName, false);
  }

  /**
   * Reads the form and common item text from the servlet, or locally when servletURL1 is empty,
   * then parses the form. Exceptions of any kind leave unchanged, checked ones through
   * sneakyThrow.
   */
  public final PrintContext readForm(String jrfFileName, boolean localeDesigner) {
    try {
      PrintContext jrf = null;
      String eventFileName = "";
      String commonFileName = "";
      printContent = "";
      formContent = "";

      boolean isLocaleFile = false;

      // Paths are reset on every read; only the local branch below switches them for "fixed"
      // resources.
      imagePath = "/work/images/";
      imageCachePath = "/work/images/";
      commonImagePath = "/work/commonimages/";
      commonImageCachePath = "/work/commonimages/";
      commonItemPath = "property/commonitem.xml";

      if (servletURL1 == null || servletURL1.equals(""))
          isLocaleFile = true;

      try {
          InputStream in = null;
          if (isLocaleFile == false) {
              // Checks the URL, so a malformed one throws before anything is sent.
              new URL(servletURL1);
              // Codes 0 to 2 deflate both names, 3 and 4 encode them with UrlCodec, and 0, 3 and 5
              // then Base64 them; 6 leaves them plain, and code 2 deflates only.
              int encodingCode = getEncodingType(isDeflater, isUnicode, isBase64);
              String tmpJrfFileName = new StringBuffer().append(jrfFileDir).append(jrfFileName).toString();
              String tmpCommonFileName = new StringBuffer().append(jrfFileDir).append(commonItemPath).toString();
              if (encodingCode == 0 || encodingCode == 1 || encodingCode == 2) {
    			tmpJrfFileName = PadUtil.deflate(tmpJrfFileName);
    			tmpCommonFileName = PadUtil.deflate(tmpCommonFileName);
              } else if (encodingCode == 3 || encodingCode == 4) {
    			tmpJrfFileName = UrlCodec.encode(tmpJrfFileName,true);
    			tmpCommonFileName = UrlCodec.encode(tmpCommonFileName,true);
              }

              if (encodingCode == 0 || encodingCode == 3 || encodingCode == 5) {
    			BASE64Encoder encoder = new BASE64Encoder();
    			tmpJrfFileName = encoder.encode(tmpJrfFileName.getBytes());
    			tmpCommonFileName = encoder.encode(tmpCommonFileName.getBytes());
              }
              String content = new StringBuffer().append("jrfFileName=").append(URLEncoder.encode(tmpJrfFileName)).append("&").append("commonFileName=").append(URLEncoder.encode(tmpCommonFileName)).toString();
              URLConnection httpConn = openConnection2(servletURL1);

		      httpConn.setDoOutput(true);
		      httpConn.setDoInput(true);
		      httpConn.setUseCaches(false);
		      
			  // writeBytes keeps only the low byte of each char, which loses nothing here since
			  // URLEncoder output is ASCII.
			  DataOutputStream wrtr = new DataOutputStream(httpConn.getOutputStream());
			  wrtr.writeBytes(content);
			  wrtr.flush();
			  wrtr.close();

              in = httpConn.getInputStream();

              StringBuffer responseMessage = new StringBuffer();
              // The reply is deflate-compressed text, decoded with the platform default charset.
              BufferedReader br =
                  new BufferedReader(new InputStreamReader(new BufferedInputStream(new InflaterInputStream(in))));
    		  int chunk = 8192;
              int b = 0;

              try {
            	  char[] cbuf;
            	  while ((b = br.read(cbuf = new char[chunk], 0, chunk)) != -1)
            		  responseMessage.append(new String(cbuf, 0, b));
                  String resMessage = responseMessage.toString().trim();
            	  // An error reply sets lastError to "code : message" and gives null.
            	  ResponseParser parser = new ResponseParser(resMessage);
            	  if ( parser.hasError() ){
        			  lastError = parser.getErrorCode() +" : " + parser.getErrorMessage();
            		  System.out.println(lastError);
            		  return null;
            	  }
            	  String data = parser.getData();
            	  // The data holds the form text first, then the common item text after
            	  // "***delimiter***", so "F***delimiter***C" gives F and C; with more tokens, the
            	  // last one wins.
            	  TextLines arrFileName = new TextLines(data, "***delimiter***");
            	  int tokenCount = arrFileName.countTokens();

            	  for(int i = 0; i < tokenCount; i++){
            		  if(i == 0){
            			  printContent = arrFileName.nextElement().toString().trim();
            		  }else{
            			  formContent = arrFileName.nextElement().toString().trim();
            		  }
            	  }
              } catch (Exception e) {
                    lastError = new StringBuffer().append("ReportForm.makeReportForm : ").append(e.toString()).toString();
            		System.out.println(lastError);
                    return null;
              } finally {
    			if (in != null) {
        		    // Closing the reader also ends its inflater and closes in.
        		    br.close();
        		    in = null;
        		}
        	  }
          } else {

              String tmpJrfFileName = new StringBuffer().append(jrfFileDir).append(jrfFileName).toString();
              String tmpCommonFileName;
              try {
            	  try {
		              // Bundle mode reads from the classpath; otherwise an http or https prefix,
		              // checked ignoring case, goes over the network, and anything else is a local
		              // file.
		              if (this.bundleMode) {
		            	  in = getClass().getResourceAsStream(tmpJrfFileName);
		              } else {
		            	  if(tmpJrfFileName.length() >= 7 && tmpJrfFileName.substring(0,7).equalsIgnoreCase("HTTP://")
		            			  || tmpJrfFileName.length() >= 8 && tmpJrfFileName.substring(0,8).equalsIgnoreCase("HTTPS://"))
		            	  {
		            		  // With a custom HTTP class the path itself is posted as the body;
		            		  // otherwise the URL is opened directly.
		            		  if(!"".equals(httpClassName)) {
		            			  URLConnection httpConn = openConnection2(tmpJrfFileName);
		            		      httpConn.setDoOutput(true);
		            		      httpConn.setDoInput(true);
		            		      httpConn.setUseCaches(false);

		            			  DataOutputStream wrtr = new DataOutputStream(httpConn.getOutputStream());
		            			  wrtr.writeBytes(tmpJrfFileName);
		            			  wrtr.flush();
		            			  wrtr.close();

		            			  in = httpConn.getInputStream();

		            		  }
		            		  else {
		            			  in = new URL(tmpJrfFileName).openStream();
		            		  }

		            	  }
		            	  else {
		            		  in = new FileInputStream(tmpJrfFileName);
		            	  }
		              }

            		  // Local forms are deflate-compressed too; the whole text becomes
            		  // printContent.
            		  StringBuffer responseMessage = new StringBuffer();
	                  BufferedReader br =
	                      new BufferedReader(new InputStreamReader(new BufferedInputStream(new InflaterInputStream(in))));
            		  int chunk = 8192;
	                  int b = 0;
	                  char[] cbuf;
	                  while ((b = br.read(cbuf = new char[chunk], 0, chunk)) != -1)
	                      responseMessage.append(new String(cbuf, 0, b));
	                  // Ends the inflater; the finally below closes in when reading fails.
	                  br.close();

	                  printContent = responseMessage.toString();
            	  }
	              catch ( Exception e1 ){
	            	  throw e1;
	              }
              }
              finally{
		        	if ( in != null ){
		        		in.close();
		        		in = null;
		        	}
              }


              // For "fixed" resources every image path is the root and the common item file is
              // read relative to fileURL.
              if (resource != null && resource.equalsIgnoreCase("fixed")) {
                  imagePath = "/";
                  imageCachePath = "/";
                  commonImagePath = "/";
                  commonImageCachePath = "/";
                  commonItemPath = "/commonitem.xml";
                  tmpCommonFileName = new StringBuffer().append(fileURL).append(commonItemPath).toString();
              }
              else {
            	  tmpCommonFileName = new StringBuffer().append(jrfFileDir).append(commonItemPath).toString();
              }

              try {
            	  if (this.bundleMode) {
            		  in = getClass().getResourceAsStream(tmpCommonFileName);
            	  } else {
            	  	  if(tmpCommonFileName.length() >= 7 && tmpCommonFileName.substring(0,7).equalsIgnoreCase("HTTP://")
            	  		  || tmpCommonFileName.length() >= 8 && tmpCommonFileName.substring(0,8).equalsIgnoreCase("HTTPS://"))
	            	  {
	            		  if(!"".equals(httpClassName)) {
	            			URLConnection httpConn = openConnection2(tmpCommonFileName);
	            		    httpConn.setDoOutput(true);
	            		    httpConn.setDoInput(true);
	            		    httpConn.setUseCaches(false);

	            			  DataOutputStream wrtr = new DataOutputStream(httpConn.getOutputStream());
	            			  wrtr.writeBytes(tmpCommonFileName);
	            			  wrtr.flush();
	            			  wrtr.close();

	            			  in = httpConn.getInputStream();
	            		  }
	            		  else {
	            			  in = (new URL(tmpCommonFileName).openStream());
	            		  }
	
	            	  }
	            	  else {
	            		  in = new FileInputStream(new File(tmpCommonFileName));
	            	  }
            	  }
            	  StringBuffer responseMessage = new StringBuffer();

            	  BufferedReader br = null;
            	  
            	  // euc-kr 로 선언된 파일은 EUC-KR 로 다시 읽는다
            	  br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
        		  // The first line picks the charset: a line naming euc-kr reopens the source and
        		  // reads it all again as EUC-KR; otherwise that line is kept, with the newline
        		  // readLine removed put back, and the rest is read in the default charset.
        		  String lineTemp = br.readLine();
        		  if(lineTemp.toLowerCase().indexOf("euc-kr") > -1) {
        			  if ( in != null ){
      	        		in.close();
      	        		  in = null;
      	        	  }
      	        	  if ( br != null ){
      	        		  br.close();
      	        		  br = null;
      	        	  }
      	        	  
      	        	if (this.bundleMode) {
                		in = getClass().getResourceAsStream(tmpCommonFileName);
        		    } else {
                		if(tmpCommonFileName.length() >= 7 && tmpCommonFileName.substring(0,7).equalsIgnoreCase("HTTP://")
                        	  	  || tmpCommonFileName.length() >= 8 && tmpCommonFileName.substring(0,8).equalsIgnoreCase("HTTPS://"))
    	            	  {
    	            		  if(!"".equals(httpClassName)) {
    	            			URLConnection httpConn = openConnection2(tmpCommonFileName);
    	            		    httpConn.setDoOutput(true);
    	            		    httpConn.setDoInput(true);
    	            		    httpConn.setUseCaches(false);

    	            			  DataOutputStream wrtr = new DataOutputStream(httpConn.getOutputStream());
    	            			  wrtr.writeBytes(tmpCommonFileName);
    	            			  wrtr.flush();
    	            			  wrtr.close();

    	            			  in = httpConn.getInputStream();
    	            		  }
    	            		  else {
    	            			  in = (new URL(tmpCommonFileName).openStream());
    	            		  }
    	
    	            	  }
    	            	  else {
    	            		  in = new FileInputStream(new File(tmpCommonFileName));
    	            	  }
        		    }      	        	  
        			  br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in), "EUC-KR"));
        		  }
        		  else {
        			  responseMessage.append(lineTemp).append('\n');
        		  }
            	
        		  int b = 0;
        		  int chunk = 8192;
        		  char[] cbuf;
	    		  while ((b = br.read(cbuf = new char[chunk], 0, chunk)) != -1)
	                      responseMessage.append(new String(cbuf, 0, b));

	                  formContent = responseMessage.toString().trim();
              }
              catch (Exception e) {
                  // Any failure, an empty common item file included, leaves formContent empty, so
                  // no common properties are parsed from it.
                  formContent = "";
              }
              finally{
		        	if ( in != null ){
		        		in.close();
		        		in = null;
		        	}
		        }
          }

          if (isDebug) {
              System.out.println("[formString]");
          }


          try {
              // Common properties are parsed once, before the form, only outside locale designer
              // mode and only when none are loaded.
              if (!localeDesigner && formContent != null && !formContent.equals("")
                      && commonProperties == null && commonPropertiesD == null && commonPropertiesF == null) {
                  this.parseCommonProperties();
              }
              jrf = new FormReader(this.self, localeDesigner).parse(printContent);

          }
          catch (Exception e) {
              throw e;
	      }
	      finally{
	          if ( jrf == null ) System.out.println("Fail on form creation");
          }
          return jrf;
      }
      catch (OptionalDataException e) {
          throw e;
      }
      catch (IOException e) {
          throw e;
      }
      catch (Exception e) {
          eventFileName = "(FORM)";
          System.out.println(eventFileName + " Exception : " + e);
          throw e;
      }
    }
    catch (Throwable undeclared) {
      // The cast in sneakyThrow is unchecked, so a checked exception leaves this method as itself
      // although it is not declared.
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Fills the three tables from formContent only when none is loaded and there is content; errors
   * are printed and leave them null.
   */
  private void parseCommonProperties() {
      try {

          if (commonProperties == null && commonPropertiesD == null &&
              commonPropertiesF == null) {
              if (formContent == null || formContent.equals("")) return;
	          Properties[] props =
	              PropertiesLoader.parse(formContent, this);
	          if (props != null) {
	
	              commonProperties = props[0];
	              commonPropertiesD = props[1];
	              commonPropertiesF = props[2];
	          }
          }
    }
    catch (Exception e) {
      String eventFileName = "COMMON PROPERTY";
      System.out.println("(" + eventFileName + ") Exception : " + e);
    }

  }

  /**
   * Fills the tables from the common item temp file of the current tempName and deletes the file;
   * errors are silent.
   */
  private void loadCommonPropertiesFile() {
      if (commonProperties == null && commonPropertiesD == null &&
          commonPropertiesF == null) {
    	  File f = null;
    	  
    	  try {
	          f = new File(TempFiles.commonXmlFile(this.tempName));
	          Properties[] props =
	              PropertiesLoader.load(f, this);
	          if (props != null) {
	              commonProperties = props[0];
	              commonPropertiesD = props[1];
	              commonPropertiesF = props[2];
	          }
    	  } 
    	  catch (Exception e) {
    	  } finally {
    		  if (f != null) {try { f.delete();} catch (Exception e1) {}}
          }
      }
  }

  private void readPageHeight() {
      PageSetup page = currentForm.getPageSetup();
      page.getOrientation();
      pageHeight = page.getHeight();
  }

  /**
   * Arguments are bound before printing; a print failure sets lastError.
   */
  public final void printReport() {
      applyMasterArguments();

      ReportPrinter reportPrinter = new ReportPrinter(this, null);
      try
      {
      	reportPrinter.printReport(currentForm, currentForm.pageInfo);
      }
      catch(Exception ff)
      {
      	lastError = ff.getMessage();
      }
  }

  //프린트/내보내기
  public final void runExport() throws IOException, InterruptedException {
      // Binds arguments, then prints or exports with exportType through one printer kept across
      // calls, and stores its page count in totalPage.
      if (isDebug) {
          System.out.println("execExport Start");
          Date sysDate = new Date();
          System.out.println("4: "+sysDate );
      }

      applyMasterArguments();

      if (isDebug) {
          System.out.println("setArginfo End");
      }
      if(reportPrinter == null){
    	  reportPrinter = new app.printing.ReportPrinter(this, null);
      }
      if (isDebug) {
          System.out.println("startExport Call");
      }

      reportPrinter.printPages(currentForm, currentForm.pageInfo, exportType);
      totalPage = reportPrinter.getPageCount();
  }

  /**
   * Binds arg to the current form and, when there is one, to the master form; currentForm must be
   * set.
   */
  public final void applyMasterArguments() {
  	  Hashtable map = parseKeyValues(arg);
  	  applyArguments(currentForm.getArguments(), map);
	  if (masterForm!=null) {
	      ArgumentTable info = masterForm.getArguments();
	      bindArguments(masterForm, info, map);
	  }
  }

  /**
   * Finds the image on the classpath; a missing path gives null, and bundle mode gives null even
   * when the image is found.
   */
  public final Image loadImage(String path, boolean bundleMode) {
      Image img = null;
      URL url = getClass().getResource(path);
      if (url != null) {
          if(bundleMode) return img;
          img = Toolkit.getDefaultToolkit().getImage(url);
      }
      return img;
  }

  /**
   * Reads "key#value" pairs, trimming both; a trailing key with no value is dropped and a repeated
   * key keeps its last value, so "a#1#b# 2 #c" gives a=1 and b=2.
   */
  private Hashtable parseKeyValues(String source) {
      Hashtable map = new Hashtable();
      if (source != null && !"".equals(source)) {
          TextLines tokenizer = new TextLines(source, "#");
          while (tokenizer.hasMoreTokens()) {
              String key = tokenizer.nextToken();
              if (tokenizer.hasMoreTokens()) {
                  String value = tokenizer.nextToken();
                  map.put(key.trim(), value.trim());
              }
          }
      }
      return map;
  }

  /**
   * With no singleDataset, each key in dataInfoArray sets the source of the dataset info of that
   * name, and unknown keys are skipped; with singleDataset, every info gets it. Errors, a null map
   * included, are printed and stop the rest.
   */
  private void applyDatasetInfo(Hashtable dbInfoArray,
                                Hashtable dataInfoArray) {
  	  try {
  		  if(singleDataset.equals("")) {
   			  Enumeration enum_ = dataInfoArray.keys();
   			  while (enum_.hasMoreElements()) {
   		   		  String key = enum_.nextElement().toString().trim();
   		   		  DatasetInfo info = (DatasetInfo) dbInfoArray.get(key);
				  if (info==null) continue;
				  info.setDataSource((String)dataInfoArray.get(key));
   			  }
          }
          else {
              Enumeration enum_ = dbInfoArray.keys();
              while (enum_.hasMoreElements()) {
                  String key = enum_.nextElement().toString();
                  DatasetInfo info =(DatasetInfo) dbInfoArray.get(key);
                  info.setDataSource(singleDataset);
              }
          }
      }
      catch (Exception e) {
          System.out.println("error on setting dbinfos : " + e.getMessage());
      }
  }

  private void applyArguments(ArgumentTable info, Hashtable arg) {
	  bindArguments(currentForm, info, arg);
  }
  
  /**
   * Servlet-sourced datasets whose name is an argument key get its value as parameter. Values are
   * then rebuilt in the order of the names, "" for a missing one: names [from, to] with {from=1}
   * give ["1", ""].
   */
  private void bindArguments(PrintContext argForm, ArgumentTable info, Hashtable arg) {
      try {
    	  Hashtable serTab = argForm.getServletDatasetInfos();
          if(serTab!=null) {
	          Enumeration enum_ = serTab.keys();
	          while (enum_.hasMoreElements()) {
	              String key = (String)enum_.nextElement();
	              BaseDatasetInfo datasetDTO = (BaseDatasetInfo) serTab.get(key);
	              if (datasetDTO.getSourceType().equals("Servlet") && arg.get(key)!=null)
	        	       datasetDTO.setParameter((String)arg.get(key));
	          }
        }
        Vector keyVec = info.getNames();
        Vector valueVec = info.getValues();
        valueVec.removeAllElements();
        for (int i = 0; i < keyVec.size(); i++) {
            String key = keyVec.elementAt(i).toString();
            Object obj = arg.get(key);
            valueVec.addElement((obj == null) ? "" : (String) arg.get(key));
        }
    }
    catch (Exception e) {
        System.out.println("error on setting arginfos");
    }
  }

  /**
   * First, each dataset whose source name is a key of dataMap gets that data in all its select and
   * update sets. Then each key of dataMap names a column set and a dataset profile, which get the
   * data when the table holds that key. Errors are silent.
   */
  public final void applyServletDatasets(PrintContext argForm, Hashtable nameList,Hashtable dataMap) {
  	  String key="";
      String defName = "";
	  String dataSource = "";
      try {
          Enumeration enum_ = nameList.keys();
          while (enum_.hasMoreElements()) {
   	   		  key = enum_.nextElement().toString().trim();
   	   		  DatasetInfo info = (DatasetInfo) nameList.get(key);
   	   		  dataSource = info.getDataSource();
   	   		  if(dataSource==null || dataMap.get(dataSource)==null) continue;

   	   		  Hashtable columnTable = argForm.getSelectSets(key);
   	   		  Enumeration enum_2 = columnTable.keys();
              while (enum_2.hasMoreElements()) {
	 			  MetaColumnSet ds = (MetaColumnSet) columnTable.get(
		                  enum_2.nextElement().toString().trim());
				  if (ds==null) continue;
				  ds.setDataSource((String) dataMap.get(dataSource));
              }
              columnTable = argForm.getUpdateSets(key);
              enum_2 = columnTable.keys();
              while (enum_2.hasMoreElements()) {
   				  MetaColumnSet ds = (MetaColumnSet) columnTable.get(
 		                  enum_2.nextElement().toString().trim());
 				  if (ds==null) continue;
 				  ds.setDataSource((String) dataMap.get(dataSource));
              }
          }

          enum_ = dataMap.keys();
          while (enum_.hasMoreElements()) {
        	  key = enum_.nextElement().toString().trim();
        	  Hashtable columnTable = argForm.getColumnSets();
     	   	  Enumeration enum_2 = columnTable.keys();
              while (enum_2.hasMoreElements()) {
     	 		  defName = enum_2.nextElement().toString().trim();
     	 		  MetaColumnSet ds = (MetaColumnSet) columnTable.get(key);
				  if (ds==null) continue;
     	 		  ds.setDataSource((String) dataMap.get(key));
     	 		  break;
              }
              columnTable = argForm.getDatasetProfiles();
              enum_2 = columnTable.keys();
              while (enum_2.hasMoreElements()) {
    	 		  defName = enum_2.nextElement().toString().trim();
    	 		  MetaColumnSet ds = (MetaColumnSet) columnTable.get(key);
				  if (ds==null) continue;
    	 		  ds.setDataSource((String) dataMap.get(key));
    	 		  break;
           	  }
          }
      }
      catch (Exception e) {
      }
  }

  /**
   * Does nothing for a null or empty map. A key with a dataset info gives the data to that
   * dataset's select and update sets; any other key gives it to the column set and dataset profile
   * of that name. Errors are silent.
   */
  public final void applyFileDatasets(PrintContext argForm, Hashtable nameList,Hashtable dataMap) {
  	  if(dataMap==null || dataMap.size()<1) return;
  	  String key="";
      String defName = "";
  	  try {
          Enumeration enum_ = dataMap.keys();
          while (enum_.hasMoreElements()) {
   	   		  key = enum_.nextElement().toString().trim();
           	  DatasetInfo info = (DatasetInfo) nameList.get(key);
  	   		  if(info==null) {
  	   			Hashtable columnTable = argForm.getColumnSets();
	   	   		Enumeration enum_2 = columnTable.keys();
	            while (enum_2.hasMoreElements()) {
	   	 		  defName = enum_2.nextElement().toString().trim();
	   	 		  MetaColumnSet ds = (MetaColumnSet) columnTable.get(key);
				  if (ds==null) continue;
	   	 		  ds.setDataSource((String) dataMap.get(key));
	   	 		  break;
	              }
	              columnTable = argForm.getDatasetProfiles();
	              enum_2 = columnTable.keys();
	              while (enum_2.hasMoreElements()) {
		 		  defName = enum_2.nextElement().toString().trim();
		 		  MetaColumnSet ds = (MetaColumnSet) columnTable.get(key);
				  if (ds==null) continue;
		 		  ds.setDataSource((String) dataMap.get(key));
		 		  break;
           	  }
  	   		  }
          	  else {
    	   		Hashtable columnTable = argForm.getSelectSets(key);
        	  	Enumeration enum_2 = columnTable.keys();
            	while (enum_2.hasMoreElements()) {
	 			  MetaColumnSet ds = (MetaColumnSet) columnTable.get(
		                  enum_2.nextElement().toString().trim());
				  if (ds==null) continue;
				  ds.setDataSource((String) dataMap.get(key));
            	}
	            columnTable = argForm.getUpdateSets(key);
	            enum_2 = columnTable.keys();
	            while (enum_2.hasMoreElements()) {
  				  MetaColumnSet ds = (MetaColumnSet) columnTable.get(
	                  enum_2.nextElement().toString().trim());
				  if (ds==null) continue;
				  ds.setDataSource((String) dataMap.get(key));
              }
          	  }
          }
      }
      catch (Exception e) {
      }
  }
  
  /**
   * -1 and any other negative value store -1, so -5 gives -1; zero and positive values are kept.
   */
  public final void setExportDS(double exportDs) {
      if (exportDs == -1) {
          this.exportDs = exportDs;
      }
      else {
          if (exportDs < 0) {
              this.exportDs = -1;
          }
          else {
              this.exportDs = exportDs;
          }
      }
  }

  public final void setServletURL1(String servletURL1) {
  	  this.servletURL1=servletURL1;
  }
  public final void setServletURL2(String servletURL2) {
  	  this.servletURL2=servletURL2;
  }
  public final void setJrfFileDir(String jrfFileDir) {
  	  this.jrfFileDir=jrfFileDir;
  }
  public final void setJrfFileName(String jrfFileName) {
  	  this.jrfFileName=jrfFileName;
  }
  public final void setDataSource(String dataSource) {
  	  this.dataSource=dataSource;
  }
  public final void setArg(String arg) {
  	  this.arg=arg;
  }
  public final void setExectype(String exectype) {
  	  this.exectype=exectype;
  }
  public final void setResource(String resource) {
  	  this.resource=resource;
  }

  public final String getFileURL() {
  	  return this.fileURL;
  }
  public final String getJrfFileName() {
	  return this.jrfFileName;
  }

  public final void setUTF8(boolean isUTF8) {
	  this.isUTF8 = isUTF8;
  }

  public final void setServletRootURL(String servletRootURL) {
	  this.servletRootURL = servletRootURL;
  }
  public final void setDeflater(boolean isDeflater)
  {
	  this.isDeflater = isDeflater;
  }
  public final void setBase64(boolean isBase64) {
	  this.isBase64 = isBase64;
  }
  public final void setUnicode(boolean isUnicode) {
	  this.isUnicode = isUnicode;
  }

  public final void setURF(boolean isURF) {
	  this.isURF = isURF;
  }
  public final synchronized void setFontPath(String path) {
 	FontRegistry.fontPath = path;
  }
  public final void setFontRevision(boolean fontRevision) {
	  this.fontRevision = fontRevision;
  }
  /**
   * Searches the lower-cased library path for "windows", then "winnt", and keeps from three
   * characters before the match through its end, so "c:\windows\system32" gives
   * "c:\windows\Fonts". No match, or a match within the first three characters, ends in an
   * exception and the "C:\windows" fallback.
   */
  public static final String getDefaultFontPath() {
  	String home = "";
  	try {
  		home = System.getProperty("java.library.path").toLowerCase();
  		String[] windows = new String[]{"windows", "winnt"};
  		boolean isWindow = true;
  		int index = 0;
  		int windowIndex = 0;
  		while (isWindow) {
  			windowIndex = home.indexOf(windows[index]);
  			if (windowIndex != -1) {
  				home = home.substring(windowIndex-3,windowIndex+windows[index].length());
  				isWindow = false;
  				break;
  			}
  			index++;
  		}
	} catch (Exception e) {
		home = "C:\\windows";
	}
    return new StringBuffer().append(home).append("\\Fonts").toString(); 
  }
  public final Hashtable getDatasets() {
  	  return this.datasetMap;
  }

  /**
   * Each value must be a Vector of String[] rows; it becomes a String[][] in the same order, and
   * the new map replaces datasetMap.
   */
  public final  void convertDatasetMap(Hashtable hash) {
  	  Hashtable convertedMap = new Hashtable();
      Enumeration keys = hash.keys();
      while (keys.hasMoreElements())
      {
          String key = (String)keys.nextElement();
          Vector rowVec = (Vector)hash.get(key);
          int vLength = rowVec.size();
          String[][] convertVec = new String[vLength][];

          for (int i = 0; i < vLength; ++i) convertVec[i] = (String[])rowVec.elementAt(i);
          convertedMap.put(key, convertVec);
      }

      this.datasetMap = convertedMap;
  }

  public final  boolean isBundleMode() {
  	return this.bundleMode;
  }

  public final  int getTotalPage() {
  	  return this.totalPage;
  }

  /**
   * Empty string when no form is loaded.
   */
  public final  String getOrientation() {
  	  if(currentForm == null) return "";
	  return currentForm.getPageSetup().getOrientation();
  }
  
  /**
   * Exports a clone with arg bound to it, so currentForm keeps its earlier argument values, in the
   * given type and file through printWithMode.
   */
  public final  void exportReportResizing(String arg, String exportType, String exportFileName) throws IOException, InterruptedException {
  	  PrintContext pageForm = (PrintContext)currentForm.clone();
  	  setArg(arg);
  	  Hashtable argMap = parseKeyValues(arg);
  	  applyArguments(pageForm.getArguments(), argMap);
  	  encodeOutput = false;
  	  
  	  this.exportFileName = exportFileName;
  	  app.printing.ReportPrinter printer = new app.printing.ReportPrinter(this, null);
  	  printer.printWithMode(pageForm, pageForm.pageInfo, exportType, exportFileName);  	  
  	  printer = null;
  }
  
  /**
   * Exports a clone of the current form as it is, with no argument change.
   */
  public final  void exportReportResizing(String exportType, String exportFileName) throws IOException, InterruptedException {
	  PrintContext pageForm = (PrintContext)currentForm.clone();
	  encodeOutput = false;
	  this.exportFileName = exportFileName;
	  
	  app.printing.ReportPrinter printer = new app.printing.ReportPrinter(this, null);
	  printer.printWithMode(pageForm, pageForm.pageInfo, exportType, exportFileName);  	  
  }
  
  /**
   * Like the resizing variant, but with the viewer's exportType and printPages.
   */
  public final  void exportReport(String arg, String exportFileName) throws IOException, InterruptedException {
	  PrintContext pageForm = (PrintContext)currentForm.clone();
	  setArg(arg);
	  Hashtable argMap = parseKeyValues(arg);
	  applyArguments(pageForm.getArguments(), argMap);
	  encodeOutput = false;
	  
	  this.exportFileName = exportFileName;
	  new app.printing.ReportPrinter(this, null).printPages(pageForm, pageForm.pageInfo, exportType);
  }

  /**
   * Uses the given type and leaves exportFileName as it was.
   */
  public final  void exportReport(String exportType) throws IOException, InterruptedException {
	  PrintContext pageForm = (PrintContext)currentForm.clone();
	  encodeOutput = false;
	  
	  app.printing.ReportPrinter printer = new app.printing.ReportPrinter(this, null);
	  printer.printPages(pageForm, pageForm.pageInfo, exportType);
  }
  
  public final  void setBundle( boolean bundle ) {
  	  this.bundleMode = bundle;
  }
  
  /**
   * Replaces the words TAB, ENTER, BACKSPACE, CARRIAGE-RETURN and FORM-FEED with their control
   * characters, so "TABENTER" gives a tab and a newline; input must not be null.
   */
  public static final String expandEscapes(String formatString) {
	  String chars = formatString;
	    
	    if (formatString.indexOf("TAB") != -1)
	        chars = Convert.replace(chars, "TAB", "\t");
	    if (formatString.indexOf("ENTER") != -1)
	        chars = Convert.replace(chars, "ENTER", "\n");
	    if (formatString.indexOf("BACKSPACE") != -1)
	        chars = Convert.replace(chars, "BACKSPACE", "\b");
	    if (formatString.indexOf("CARRIAGE-RETURN") != -1)
	        chars = Convert.replace(chars, "CARRIAGE-RETURN", "\r");
	    if (formatString.indexOf("FORM-FEED") != -1)
	        chars = Convert.replace(chars, "FORM-FEED", "\f");
	    
	    return chars;
  }
  
  public final void setDebugMode(boolean isDebug)
  {
  	this.isDebug = isDebug;
  }
  
  public final String getReportId() {
	  return reportId;
  }

	/**
	 * Returns the code that selects how the form file names are encoded
	 * for the servlet request.
	 */
	public final int getEncodingType(boolean bDeflator, boolean bUnicode, boolean bBase64) {
		// For example deflate and Base64 without Unicode give 2; Unicode and Base64 without
		// deflate give 3; all three give 0; none gives 6.
		int encodingCode = 0;
		if (bDeflator) {
			if (bUnicode) {
				if (!bBase64) encodingCode = 1;
			} else {
				encodingCode = 1;
				if (bBase64) encodingCode = 2;
			}
		} else {
			encodingCode = 6;
			if(bUnicode) {
				encodingCode = 4;
				if (bBase64) encodingCode = 3;
			} else {
				if (bBase64) encodingCode = 5;
			}
		}
		return encodingCode;
	}
  
  /**
   * Splits on commas and trims each name; positions match those in forms.
   */
  private ArrayList splitFileNames(String jrfFileName_Sources){
	  ArrayList arrJrfFileName = new ArrayList(); 
	  TextLines arrFileName = new TextLines(jrfFileName_Sources,",");
    	int tokenCount = arrFileName.countTokens();
    	for(int i = 0; i < tokenCount; i++){
    		String jrfFileName = arrFileName.nextElement().toString().trim();
    		arrJrfFileName.add(i, jrfFileName);
    	}    	
    	return arrJrfFileName;
  }
  
  /**
   * Reads name/value pairs; a name "x.N" is kept, as "x", only when N is index + 1, while plain
   * names always are, and a last name with no value gets "". For index 1, "x.2#v#y#w" gives x=v
   * and y=w. A suffix that is not a number throws NumberFormatException.
   */
  private java.util.Hashtable parsePageArgs(String arg, int index){
	  java.util.Hashtable pageArg_Table = new java.util.Hashtable();
	  
		if (arg != null) {
		    TextLines tokenizer = new TextLines(arg, "#");
		    int alen = tokenizer.countTokens();
		    for (int i = 0; i < alen; i += 2) {
				String argName = tokenizer.nextElement().toString().trim();
				String argValue = (i + 1 >= alen) ? "" : tokenizer.nextElement().toString().trim();
				int spilterIndex = argName.indexOf(".");
				if(spilterIndex > 0){
					int pageNo = Integer.parseInt(argName.substring(spilterIndex+1, argName.length()));
					if(pageNo - 1 != index) continue;
					argName = argName.substring(0, spilterIndex);
				}
				pageArg_Table.put(argName, argValue);
		    }
		}
		return pageArg_Table;
	}
  
  // Copies "name.page" arguments of the given page to plain "name" entries.
  private void mergePageArgs(int index, boolean useObjectId){
  	// Without useObjectId, a ready viewer parses the page arguments once, when none exist yet.
  	if(!exectype.equals("TYPE0") && isReady && !useObjectId) {
  		if(this.pageArgs == null) this.pageArgs = parsePageArgs(arg, index);
  	}
  	else if((this.isMultiReport || useObjectId) && this.pageArgs != null && !this.pageArgs.isEmpty() && this.pageArgs.size() > 0) {
  		// With useObjectId, as loadReport passes it, originals stay in the table: form 0 with
  		// title.1=A and title.2=B adds title=A, and form 1 then sets title=B. Entries are gathered
  		// first and put after the walk, so the table is not changed while its keys are enumerated.
  		ArrayList localKeyVector = new ArrayList();
  		ArrayList localvlueVector = new ArrayList();
        
  		index++; //페이지 번호를 0부터 처리한다.
  		Enumeration e = this.pageArgs.keys();
  		while (e.hasMoreElements()) {
  			String key = (String)e.nextElement();
  			String value = (String)this.pageArgs.get(key);
  			int spilterIndex = key.indexOf(".");
  			if(spilterIndex > 0){
  				int pageNo = Integer.parseInt(key.substring(spilterIndex+1, key.length()));
  				if(pageNo != index) continue;
  				key = key.substring(0, spilterIndex);
				
       			localKeyVector.add(key);
	   			localvlueVector.add(value);
  			}
  		}
  		for(int i = 0; i < localKeyVector.size(); i++) {
       		this.pageArgs.put(localKeyVector.get(i), localvlueVector.get(i));
  		}
       		
	   	localKeyVector = null;
	   	localvlueVector = null;
  	}
  }
  
  /**
   * Joins the PDFs in order into jrfExportFileName: the first file's first page sets the page
   * size, every page is copied and form fields too, each file read whole into memory. Returns
   * false for missing input or any failure, printing the stack trace.
   */
  public final boolean pdfMerge(String jrfExportFileName, String[] resultFiles){
	  if(jrfExportFileName == null || resultFiles == null || resultFiles.length < 1) return false;
	try {
		int totalPageCount = 0;
		Document document = null;
		PdfCopy copy = null;
		for(int i=0; i < resultFiles.length; i++) {
    		final File f = new File(resultFiles[i]);
    		final FileInputStream fis = new FileInputStream(f);
    		final byte[] data = new byte[(int)f.length()];
    		fis.read(data);
    		fis.close();
    		
    		final PdfReader reader = new PdfReader(data);
    		int n = reader.getNumberOfPages();
    		totalPageCount += n;
    		
    		if(i==0) {
		    	document = new Document(reader.getPageSizeWithRotation(1));
		        copy = new PdfCopy(document, new FileOutputStream(jrfExportFileName));
		        document.open();
    		}
        
	    	int j = 0;
	    	while (j < n) 
	    	{
	    		j++;
	    		copy.addPage(copy.getImportedPage(reader, j));
	    	}
	    	if (reader.getAcroForm() != null)
	    		copy.copyAcroForm(reader);
		}
		if(document != null) document.close();
		
		return true;
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
  }

  /** With isBrivovik, an export makes the writer on first use; its file is the export's name plus ".voice". */
  public final BrivovikTableWriter getBrivovikWriter() {
	  if (isBrivovik && brivovikWriter == null && exportFileName != null) {
		  brivovikWriter = new BrivovikTableWriter(this);
		  brivovikWriter.setFileName(exportFileName + ".voice");
	  }
	  return brivovikWriter;
  }
  
  /**
  * Renders one page of an XML report file to the stream as an image.
  * @param exportFileName - XML report file
  * @param indexFileName - file holding the page offsets
  * @param pageNumber - page number, starting at 1
  */
  public final boolean sendSvgPage(OutputStream out, String exportFileName, String indexFileName, int pageNumber) {
	  lastError = "";
	  File file = new File(exportFileName);
	  
	  if(!file.exists()) {
		  lastError = "XML File not found.";
		  return false;
	  }	
	  
	  File indexFile = new File(indexFileName);
	  if(!indexFile.exists()) {
		  lastError = "Info File not found.";	  
		  return false;
	  }	  
	  
	  RandomAccessFile input = null;
	  long startPoint = -1;
	  long endPoint = -1;
	  long startOffset = 0;
	  
	  try {
		  input = new RandomAccessFile(indexFile, "r");
		  // The index holds 8-byte longs: page 1 runs from 0 to the long at offset 8, and page n
		  // from the long at 8*(n-1) to the next one, so page 3 reads offsets 16 and 24.
		  if(pageNumber == 1) {
			  startPoint = 0;			  
			  input.seek(8);				  
			  endPoint = input.readLong();
		  }
		  else {
			  input.seek(8 * (pageNumber - 1));		  
			  startPoint = input.readLong();	
			  endPoint = input.readLong();	
		  }
			  
		  // The page's XML is wrapped as its own document and painted alone; the document read
		  // replaces this.document.
		  String result = readSvgChunk(file, startPoint, endPoint - startPoint);
		  if(result != null && !result.equals("")) {
			  StringReader sr = new StringReader(result);
			  document = new UbiDocument(exportFileName);
			  if(document != null) {
				  document.binaryFormat = true;
				  if(document.loadFromReader(sr)) {
					  try {																
						  currentForm = new PrintContext(this);
						  document.setViewer(this);
						  document.setFontRevision(true);
				        	if (isBrivovik&&brivovikWriter==null) {
								brivovikWriter = new BrivovikTableWriter(this);
								brivovikWriter.setFileName(document.getDocumentName());
							}
				          // Paper size is doubled for the image, so a paper width of 595 gives
				          // 1190 pixels.
				          double imageFactor = 2;

				          int pw = (int)(document.getPaperWidth() * imageFactor);
				          int ph = (int)(document.getPaperHeight() * imageFactor);
				          GraphicsWrapper gs = new GraphicsWrapper(pw, ph);
				          gs.setMargins(document.getModelColumns() * imageFactor, document.getLeftMarginValue() * imageFactor);
				          gs.setPageNumber(pageNumber);				  			  
				          document.paintPage(gs, imageFactor, 1);
				          ImageWriter.write(out, gs.getImage());
				          gs = null;
									
					  }
					  catch(Exception ff )
				      {
						  lastError = ff.getMessage();
				    	  if(isDebug) {
				    		  System.out.println("loadReport Error : " + ff.getMessage());
				    	  }
				    	  return false;
				      }
				  }
			  }
			  sr.close();
		  }
	  } catch (Exception e) {
		  lastError = e.getMessage();
		  return false;  
	  } finally {
		  if(input != null) {
			  try {
				  input.close();
			  }
			  catch(IOException e) {
				  lastError = e.getMessage();
				  return false;
			  }
		  }
	  }
	  return true;
  }

	/**
	 * Reads svgLength bytes from startPostion in 8192-byte blocks, decoding each block as UTF-8. A
	 * chunk starting past 0 gets an XML declaration and <Doc> in front, and every chunk gets
	 * </Doc> at the end.
	 */
	private String readSvgChunk(File path, long startPostion, long svgLength) throws IOException {
		int bufferSize = 8192;
		StringBuffer headerBuffer = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			fis.skip(startPostion);

			String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			String xmlStart = "<Doc>";
			String xmlEnd = "</Doc>";			
			if (startPostion != 0) headerBuffer.append(xmlVersion).append(xmlStart);
			while (true) {
				int readBytes = 0;
				byte[] pageCache = new byte[bufferSize];
				int readSize = (int) Math.min(bufferSize, svgLength);
				readBytes = fis.read(pageCache, 0, readSize);
				if (readBytes <= 0)	break;
				headerBuffer.append(new String(pageCache, 0, readBytes, "UTF-8"));
				svgLength -= readBytes;
				if (svgLength == 0) break;
			}
			headerBuffer.append(xmlEnd);
		} 
		catch (Exception e) {
			throw e;
		} 
		finally {
			if (fis != null) {
				try { fis.close();} catch (Exception e) {}
			}
		}
		return headerBuffer.toString().trim();
	}
	
	/**
	 * Loads and instantiates the named class for later connections; on failure the error is
	 * printed and the earlier httpConnection is kept, while httpClassName still holds the new
	 * name.
	 */
	public final void setHttpConnectionClassName(String httpConnectionClassName) {
		this.httpClassName = httpConnectionClassName;
		if(httpClassName != null && !"".equals(httpClassName)){
			try {
				Class clazz = Class.forName(httpClassName);
				if(clazz != null){
					httpConnection = (HttpConnectionImpl)clazz.newInstance();					
				}
			}catch(Exception e){
				System.out.println("[setHttpConnectionClassName Error] " + e);
			}
		}
	}
	
	public final URLConnection openHttpConnection(String servletURL){
		
		URLConnection httpConn = null;
		if(!"".equals(httpClassName)) {
			httpConn = httpConnection.getConnection(servletURL);
		}
		return httpConn;
	}
	
	/**
	 * With a class name set, the custom connection is used; otherwise the URL is opened directly,
	 * and a malformed URL or open failure gives null.
	 */
	public final URLConnection openConnection2(String servletURL){
		URLConnection httpConn = null;
		if(!"".equals(httpClassName)) {
			
			httpConn = httpConnection.getConnection(servletURL);
		}
		else {
   		   try{
   			   httpConn = (new URL(servletURL)).openConnection();
   		   }catch (Exception e) {
   		   }
		}
		return httpConn;
	}
	
	public final void setFileDrmClassName(String fileDrmClassName) {
		this.fileDrmClassName = fileDrmClassName;
	}
	
	/**
	 * Makes a new instance of the named class on every call; null when no name is set or loading
	 * fails.
	 */
	public final FileDrmImpl getFileDrm(){
		
		if(fileDrmClassName != null && !"".equals(fileDrmClassName)) {
			try{
				Class clazz = Class.forName(fileDrmClassName);
				if(clazz == null) return null;
				return  (FileDrmImpl) clazz.newInstance();
			}catch (Exception e) {
				System.out.println("[getFileDrmClass Error] " + e);
			}
		}
		return null;
	
	}
	
	/**
	 * DRM 파일 복호화
	 * @param filename
	 * @return
	 */
	public  final boolean convertDrm(String filename) {
		// Empty names and a missing DRM class count as success; a converter exception gives false.
		if(filename == null || "".equals(filename)) return true;  		
		FileDrmImpl drmImpl = getFileDrm();
		if(drmImpl != null ){
	    	try{
	    		return drmImpl.convertFile(filename);
	    	}catch(Exception e){
	    		System.out.println("[DRM Convert Error] " + e.getMessage());
	    		return false;
	    	}
	    }
		return true;
	        
  }

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so any
		// Throwable is thrown unchanged.
		throw (T) thrown;
	}

}
