/*
 * Takes a report from loaded data to a finished export: it fills the print context with data,
 * counts pages by drawing each one without keeping the output, then picks an exporter for the
 * requested output type and runs it. Data and control pass through prepareData (scripts, key
 * collection, loading, binding), then calculatePages (page count, section starts and a run-length
 * page table), then adjustpage for page geometry, and finally dispatchExport, which may enlarge
 * the paper and the report's crosstabs before handing everything to one exporter. The page table
 * built during calculation is read by mapPageIndex, maxOf and the Excel and Text branches to turn
 * page numbers into sheet numbers and to size the output. The fields carry state from one step to
 * the next, so the order prepareData, calculatePages, then export matters. export and exportRange
 * always run that order; printWithMode runs it unless a loaded URF document, or URFIPA output the
 * viewer does not support, supplies the pages.
 */
package app.printing;

import script.ScriptParser;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Holds one export job's state in fields, so an instance keeps page count, geometry and the last
 * exporter from one call to the next.
 */
public class ReportPrinter implements defs.ExprDefs
{
  private JFrame frame;

  private int pageIndex;
  /**
   * Page count from the last calculatePages, or from a loaded URF document; resetPageCount zeroes
   * it, and exportPages uses it as the last page of the range.
   */
  private int pageCount;

  /**
   * Context of the current job; export, exportRange and printWithMode replace it on each call, and
   * every other method reads it.
   */
  public model.PrintContext printContext;
  /**
   * Page geometry handed to every exporter; adjustpage fills it from the URF document or the page
   * setup multiplied by scale, and the Excel, Text and data branches of dispatchExport may enlarge
   * it or set it to zero.
   */
  private double paperWidth, paperHeight;
  private double marginLeft, marginRight, marginTop, marginBottom;
  /**
   * Multiplier applied in adjustpage and passed to exporters; the constructor and exportPages set
   * it to 1, and nothing else here changes it.
   */
  private double scale;
  /**
   * Read only by export, which sets it on the returned document.
   */
  private String documentKey;

  // 출력 범위
  private int startPage=0,endPage=0;

  /**
   * Compared ignoring case in dispatchExport; export and exportRange set it to URF, exportPages to
   * the caller's value, and the DATA branch rewrites DATA to TEXT_DATA in this field.
   */
  private String outputType=null;  //PDF, IMAGE, EXCEL ... etc
  
  /*----------------------*
   * Excel Export Options *
   *----------------------*/
  private UbiViewer viewer;
  /**
   * These four options are copied from the viewer in the constructor and passed on only to
   * ExcelExporter.
   */
  private boolean adjustPage=false;    // "크기에 맞게 비율 조정"
  private String excelPaperSize = "";  // "파일기본값" 
  private int fitWidth = 0, fitHeight = 0;   //  "폭/높이 맞추기"

  // 현재 출력객체 상태 (Excel, Html ...)
  private BaseExporter exporter = null;

  /**
   * Keeps the viewer and frame for every exporter built later and copies the viewer's Excel print
   * option values at construction time.
   */
  public ReportPrinter(UbiViewer viewer, JFrame frame)
  {
    this.viewer = viewer;
    this.frame = frame;
    this.scale = 1;

    /* 엑셀 출력 옵션 권한 정보 */
    adjustPage 		= viewer.adjustpage;
    excelPaperSize 	= viewer.excelPrintPaperSize;
    fitWidth 		= viewer.excelPrintfitWidth;
    fitHeight 		= viewer.excelPrintfitHeight;
  }

  private void resetPageCount()
  {
    pageCount = 0;
  }

  /***
   * sql scripts
   * sqlPre, sqlPost
   ***/

  private void runScript( String name)
  {
    // Looks the script up by name in the context's SQL script table; when none is stored under
    // that name the step is skipped.
    model.SqlScript ss = (model.SqlScript)printContext.getSqlScripts().get( name);
    if( ss == null) return;

    // The parser gets the script text with a newline and an empty block comment appended;
    // CompilationUnit parses it and execute then runs it.
    ScriptParser sp = new ScriptParser( printContext, ss.getScript()+"\n/**/");
    try {
      sp.CompilationUnit();
      sp.execute();
    }
    catch( Exception e)
    {
      // A parse or run failure is only printed, so prepareData goes on to its next step either
      // way.
      System.out.println( e.getMessage());
    }
  }


  /**
   * Order matters: sqlPre runs before any data is fetched, sqlPost runs after loading, and binding
   * to the renderer comes last so it sees what the post script left.
   */
  private void prepareData()
  {
    runScript( "sqlPre");

    Vector vtKeys=new Vector();
    printContext.getRenderer().collectKeys( vtKeys);

    // Dataset profile keys are appended after the renderer's own keys with no duplicate check, so
    // a key in both lists is passed twice.
    Hashtable hsContainers = printContext.getDatasetProfiles();
    for( Enumeration e = hsContainers.keys(); e.hasMoreElements();)
       vtKeys.addElement( e.nextElement());
    app.data.DataFetcher.loadData( printContext, vtKeys);

    runScript( "sqlPost");
    printContext.getRenderer().bindData( printContext);
  }

  /**
   * Counts pages by drawing each one, and records where sections start and how pages chain
   * sideways. The loop stops only when printContext.finished becomes true; this method sets it to
   * false and never sets it back, so drawPage or code it calls must end the run.
   */
  private void calculatePages() 
  {
    pageIndex = 0;

    printContext.pageNumber = 0;
    printContext.pageCount = 0;
    // pageTable is a run-length list: a negative entry -n means n ordinary pages in a row, and a
    // positive entry n means n pages that continue one another sideways, ending on a page without
    // horizontal overflow. Example: overflow, overflow, normal, normal, normal gives [3, -2], five
    // pages in all.
    printContext.pageTable = new int[ 0];
    // Counts the pages of the current sideways run that are not yet written to pageTable.
    int zeroSeq = 0;

    int currSec = 0;

    // Lists that already exist are kept, so names and start pages from an earlier calculation stay
    // in front of the new ones.
    if( printContext.sheetStartPages == null) printContext.sheetStartPages = new ArrayList();
    if( printContext.sheetNames == null) printContext.sheetNames = new ArrayList();

    // Called before the loop so drawing starts from the reset state; export and finishExport call
    // resetData again before the real pass.
    printContext.getRenderer().resetData( printContext);
    printContext.finished = false;

    // The 10 by 10 image only supplies a Graphics2D for the counting pass; the image is local and
    // dropped afterwards.
    BufferedImage bi=new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2=(Graphics2D)bi.getGraphics();
    if(viewer.isDebug) System.out.println("calcPage() : "+printContext.finished);
    
    while(printContext.finished==false)
    {
      pageIndex++;
      printContext.pageNumber = pageIndex;

      /*** 섹션이 바뀌는 페이지와 섹션 이름 기록 ***/
      if( currSec != printContext.getRenderer().getContainerAt( 1).getPageIndex())
      {
        // A new section starts when container 1's page index differs from the last one seen;
        // because currSec starts at 0, the first page is recorded unless that index is 0. Index 1
        // names the section after container 1's code; any other index n uses band n - 2, so index
        // 3 names band 1.
        currSec = printContext.getRenderer().getContainerAt( 1).getPageIndex();
        printContext.sheetStartPages.add( new Integer( printContext.pageNumber));
        String sectionName = "";
        if( currSec == 1)
          sectionName = printContext.getRenderer().getContainerAt( 1).getCode();
        else
          sectionName = printContext.getRenderer().getContainerAt( 1).getBand( currSec - 2).getName();
        printContext.sheetNames.add( sectionName);
      }
      
      // Each drawn page gets a fresh page cache.
      printContext.pageCache = new Hashtable();

      if(viewer.isDebug) System.out.println("drawPage() Start : "+pageIndex);
      printContext.getRenderer().drawPage( printContext, g2, 0, false, scale, 0,0);
      if(viewer.isDebug) System.out.println("drawPage() End : "+pageIndex);
      
      // A page with overflow only lengthens the pending sideways run; the run is written when the
      // next page without overflow closes it, and that page is counted in the run too.
      if( printContext.horizontalOverflow == true)
      {
		zeroSeq++;
      }
      else
      {
        if(zeroSeq > 0 && printContext.horizontalOverflow == false)
        {
          zeroSeq ++;
          int[] tempPages = printContext.pageTable;
          printContext.pageTable = new int[ tempPages.length + 1 ];
          System.arraycopy( tempPages, 0, printContext.pageTable, 0, tempPages.length );
          printContext.pageTable[ tempPages.length ] = zeroSeq;
          zeroSeq = 0;
        }
        else
        {
          // With no pending run, an ordinary page starts a new negative run when the table is
          // empty or ends in a sideways run; otherwise it lengthens the last negative run by one.
          if( printContext.pageTable.length == 0 || printContext.pageTable[ printContext.pageTable.length - 1 ] > 0 )
          {
            int[] tempPages = printContext.pageTable;
            printContext.pageTable = new int[ tempPages.length + 1 ];
            System.arraycopy( tempPages, 0, printContext.pageTable, 0, tempPages.length );
            printContext.pageTable[ tempPages.length ] = -1;
          }
          else
          {
            printContext.pageTable[ printContext.pageTable.length - 1 ] --;
          }
        }
      }
    }

	// The last page number drawn is the page count, stored both here and in the context.
	this.pageCount = printContext.pageCount = pageIndex;
    if(viewer.isDebug) System.out.println("calcPage() END : "+this.pageCount);
  }

  /***************************************************
   * Exporting Functions
   ***************************************************/

  private void adjustpage()
  {
    // For a loaded URF document the geometry comes from the document, scaled, and is also written
    // into the page setup, whose printable size is paper size minus both margins; for example,
    // paper 210 wide with margins 10 and 15 gives width 185. Otherwise the geometry is only read
    // from the page setup, scaled, and the setup stays as it is.
    if( viewer.isURF && viewer.document != null )
    {
        marginLeft = viewer.document.getMarginLeft() * scale;
        marginTop  = viewer.document.getMarginTop() * scale;
        paperWidth = viewer.document.getPaperWidth() * scale;
        paperHeight= viewer.document.getPaperHeight()* scale;
        marginRight = viewer.document.getMarginRight() * scale;
        marginBottom= viewer.document.getMarginBottom()* scale;
        documentKey= viewer.document.getDocumentKey(); 

        printContext.getPageSetup().setMarginLeft( marginLeft);
        printContext.getPageSetup().setMarginTop( marginTop);
        printContext.getPageSetup().setWidth( paperWidth - marginRight - marginLeft);
        printContext.getPageSetup().setHeight( paperHeight - marginBottom - marginTop);
		printContext.getPageSetup().setOrientation( viewer.document.getOrientation());
		printContext.getPageSetup().setPaperName( viewer.document.getPaperName());
    }
    else
    {
        model.PageSetup ps = printContext.getPageSetup(); 
        marginLeft = ps.getMarginLeft() * scale;
        marginTop  = ps.getMarginTop() * scale;
        paperWidth = ps.getPaperWidth() * scale;
        paperHeight= ps.getPaperHeight() * scale;
        marginRight = ps.getMarginRight() * scale;
        marginBottom= ps.getMarginBottom()* scale;
        documentKey= ps.getDocumentKey();
    }
  }

  /*******************************************************
   * Full Export to URF
   *******************************************************/
  public final UbiDocument export( model.PrintContext pc)
  {
    // Full URF export of pc: loads data, counts pages, then renders pages 1 to pageCount into a
    // document. Any exception is printed and null is returned, so callers must check the result.
    UbiDocument doc = null;

    try
    {
        this.printContext = pc;
        resetPageCount();
        prepareData();
        calculatePages();

        outputType = "URF";
        model.PageSetup ps = printContext.getPageSetup(); 
        // Geometry is read from the page setup here without applying scale, unlike adjustpage.
        marginLeft = ps.getMarginLeft();
        marginTop  = ps.getMarginTop();
        paperWidth = ps.getPaperWidth();
        paperHeight= ps.getPaperHeight();
        marginRight = ps.getMarginRight();
        marginBottom= ps.getMarginBottom();
        documentKey= ps.getDocumentKey();

        printContext.exportType = 17;
        // resetData runs again after calculatePages has drawn every page, before the exporter's
        // own pass over them.
        printContext.getRenderer().resetData(printContext);
        UrfExporter excl = new UrfExporter( viewer, frame, printContext, 1, pageCount, paperWidth, paperHeight, marginRight, marginBottom, marginLeft, marginTop, scale, outputType);
        doc = excl.makeDocument();
        doc.setDocumentKey(documentKey);
     }
     catch( Exception e)
     {
       e.printStackTrace();
     }
     return doc;
  }

  /*******************************************************
   * Partial Range Export to URF
   *******************************************************/
  public final int exportRange( model.PrintContext pc, int reportIndex, int reportCount, int pagesBefore) {
	
	// Same preparation as export, but the pages are written through exportUrfPages as one part of
	// a multi-report output. The method returns the running total pagesBefore + pageCount, which
	// the caller passes as pagesBefore for the next report; the total is returned even after a
	// printed exception.
	UbiDocument doc = null;  	
   	try {   		
        	this.printContext = pc;
            resetPageCount();
            prepareData();
        	calculatePages();
        	outputType = "URF";
            
        	model.PageSetup ps = printContext.getPageSetup(); 
	        marginLeft = ps.getMarginLeft();
	        marginTop  = ps.getMarginTop();
	        paperWidth = ps.getPaperWidth();
	        paperHeight= ps.getPaperHeight();
	        marginRight = ps.getMarginRight();
	        marginBottom= ps.getMarginBottom();
	        documentKey= ps.getDocumentKey(); 
	        
	        printContext.exportType = 17; 
	        printContext.getRenderer().resetData(printContext);
 	        UrfExporter excl = new UrfExporter( viewer, frame, printContext, 1, pageCount, 
	        									paperWidth, paperHeight, marginRight, marginBottom, marginLeft, marginTop, scale, outputType);
	        excl.exportUrfPages( pc, reportIndex, reportCount, pagesBefore);
  		  	
	        //***** pagecount update
	        if(reportIndex > 0){
	          // For any report after the first, the pagecount attribute on the second line of the
	          // XML file beside the export file (same name, extension replaced by .xml) is patched
	          // in place to the running total.
	          String outputFileName = this.viewer.exportFileName;
	          outputFileName = outputFileName.substring( 0, outputFileName.lastIndexOf(".")) + ".xml";
  		  	  
	          RandomAccessFile randiomF = null;
	          if( outputFileName != null && !"".equals(outputFileName)){
	            try{
	              randiomF = new RandomAccessFile(outputFileName, "rw"); 
	              //첫번째 라인
		          String tmp = randiomF.readLine();
		          //두번째 라인
		          long pos = randiomF.getFilePointer();
		          // The file pointer taken before the second readLine is the start of that line,
		          // so pos + index is the file offset of the keyword.
		          String line = randiomF.readLine();
		          String keyword = "pagecount=";
		          int index = line.indexOf(keyword);  
		          
		          //pagecount 변환
		          String temp = ""+(pageCount + pagesBefore);
		          temp = "\""+temp+"\"";
		          // The replacement is the keyword followed by the quoted total padded by
		          // PadUtil.rpad; only its first 20 bytes are written, overwriting the same number
		          // of bytes so the file length does not change. Example: a total of 37 writes
		          // pagecount="37" followed by six padding characters.
		          temp = keyword + app.util.PadUtil.rpad(temp, 20);
		  	  				  	  
		          randiomF.seek( pos + index );
		          randiomF.write( temp.getBytes(), 0, 20);		 	 
	            }catch(Exception e){
	              // A failure here is only printed; the URF pages are already written by then.
	              System.out.println("[MultiReport]pagecount update error!");
	            }finally{
	              if( randiomF != null ){
	                try{randiomF.close();} catch (IOException e) {e.printStackTrace();}
	              }  
	            }
	          }
	        }
     } catch( Exception e) {
       e.printStackTrace();
     }
     
     return pagesBefore + pageCount;
  }


  //-------------------------------------------------------------------------------------
  /* 전체 페이지 내보내기 */
  public final void exportPages( int fileType, String outputType, String printMode) throws IOException, InterruptedException
  {
	// Sets the range to pages 1 through pageCount and scale to 1, takes geometry through
	// adjustpage, then runs finishExport; pageCount must already come from calculatePages or from
	// a URF document.
	scale  = 1;

    int[] pages = new int[2];
    pages[0]=1;
    pages[1]=pageCount;

    this.outputType = outputType;

    // pages : 출력 범위
    this.startPage = pages[0];
    this.endPage = pages[1];

    adjustpage();
    finishExport();
  }
  
  public final void printPages( model.PrintContext pc, int fileType, String outputType) throws IOException, InterruptedException {
  	// Shorthand for printWithMode with mode D.
  	printWithMode(pc, fileType, outputType, "D");
  }

  /*********** 페이지 출력 *******/
  public final void printWithMode( model.PrintContext pc, int fileType, String outputType, String printMode) throws IOException, InterruptedException
  {
    // Works on a clone of pc, which is set as viewer.currentForm while exporting. The earlier form
    // is put back afterwards, except for URFIPA output the viewer supports, where the clone stays
    // current. On an exception the message is printed and the exception is rethrown, and the
    // restore does not happen.
    try {
    	//----------------------------------------------------
		// 전달받은 컨텍스트를 복제하여 사용
    	//----------------------------------------------------
		this.printContext = (model.PrintContext)pc.clone();
        
        //* for Error Message *//
        model.PrintContext printContext_tmp = viewer.currentForm;
        viewer.currentForm = this.printContext;
        
        // A loaded URF document already has its pages, so data loading and page calculation are
        // skipped and the document's page count is used.
        if( viewer.isURF && viewer.document != null )
        {
          pageCount = printContext.pageCount = viewer.document.getPageCount();
          // its pages are ordinary ones, so the Text and stacked types map page n to sheet n
          printContext.pageTable = new int[] { -pageCount };
          exportPages( viewer.document.getFileType(), outputType, printMode);
        }
        else  //프린트
        {
			// Data and pages are prepared for every type except URFIPA output the viewer does not
			// support; that case goes straight to export with the page count and page table left
			// by earlier calls.
			if(!(outputType.equalsIgnoreCase("URFIPA")) || (outputType.equalsIgnoreCase("URFIPA") && viewer.isSupported) ){
	          if(viewer.isDebug) System.out.println("initPrint()");
	          resetPageCount();
	          if(viewer.isDebug) System.out.println("setData()");
	          prepareData();
	          if(viewer.isDebug) System.out.println("setData() END");
	          
			  // HTML_NO 출력에 대한 width를 최대로 해준다.
			  if(outputType.equalsIgnoreCase("HTML_NO")){
				  // Set before calculatePages so the page count is worked out with the widened
				  // width.
				  printContext.getRenderer().setMaxWidth(90000000);
			  }
	
	          if(viewer.isDebug) System.out.println("calcPage()");
	          calculatePages();
	          if(viewer.isDebug) System.out.println("calcPage() END");
			 
			}
          exportPages( fileType, outputType, printMode);
        }
        
        
        
        if( !(outputType.equalsIgnoreCase("URFIPA")) || (outputType.equalsIgnoreCase("URFIPA") && !viewer.isSupported) ){
          // * for Error Message * //
          viewer.currentForm = printContext_tmp;
        }
        
    }
    catch(Exception ie) {
      System.out.println(ie.getMessage());
      ie.printStackTrace();
      /* 처리하기 위해 thrown 처리 */
      throw ie;
    }
  }
  //----------------------------------------------


  //------------------------
  // exporting / writing
  //------------------------
  private void finishExport() throws IOException, InterruptedException {
    // Outside URF documents the renderer's data is reset again, because calculatePages has already
    // drawn every page and the exporter draws them once more.
    if( !viewer.isURF )
    {
      //원래 context로 복원
      printContext.getRenderer().resetData(printContext);
    }
    
    // The writer table is finished and DRM conversion applied only after the exporter returns.
    dispatchExport();
    // the items that carry a voice title fed the voice-code table while they were drawn
    if (viewer.getBrivovikWriter() != null) viewer.getBrivovikWriter().finishTable(0, 0, "");
    
    // URF 이외의 출력은 drm변환을 해준다.
    if(printContext.exportType != 17){
      // Applies to every output type except those sent through the URF branch, which sets
      // exportType to 17.
      viewer.convertDrm( viewer.exportFileName);
    }
  }

  /**
   * Maps outputType, ignoring case, to an exportType code and an exporter built from the current
   * range and geometry, then runs it. The exporter field is cleared first unless the output is
   * URFIPA and the viewer does not support it.
   */
  public final void dispatchExport() throws IOException, InterruptedException
  {
	if( !outputType.equalsIgnoreCase("URFIPA") ){
		exporter = null;
    }
	if( outputType.equalsIgnoreCase("URFIPA") && viewer.isSupported){
		exporter = null;
    }
	 
    if ( outputType.equalsIgnoreCase("Image"))
    {
      printContext.exportType = 2;
      exporter = new ImageExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("PDF"))
    {
      printContext.exportType = 3;
      exporter = new PdfExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("Hwp"))
    {
      printContext.exportType = 19;
      exporter = new HwpExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("Hml"))
    {
      printContext.exportType = 24;
      exporter = new HmlExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("Pptx"))
    {
      printContext.exportType = 23;
      exporter = new PptxExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("Docx"))
    {
      printContext.exportType = 25;
      exporter = new DocxExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("Rtf")) {
      printContext.exportType = 22;
	  exporter = new RtfExporter( viewer, frame, printContext, startPage, endPage, paperWidth, paperHeight, marginRight, marginBottom, marginLeft, marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("Excel"))
    {
      printContext.exportType = 4;
      
      //---------------------------------------------
      // 출력데이터 조정
      //---------------------------------------------      
      if ( !viewer.isURF)
      {
        // 가로로 이어지는 페이지 수만큼 폭을 늘린다.
        int maxRate = maxOf( printContext.pageTable );
        // maxOf gives the widest sideways run, so the paper becomes that many pages wide and
        // crosstabs are widened to fill it; the page range is then turned into sheet numbers.
        // Example: pageTable [3, -2] with range 1 to 5 triples the width and maps the range to
        // sheets 1 to 3.
        if(maxRate > 1) {
          paperWidth *= maxRate; 
          widenCrosstabs(printContext, paperWidth);
        }
		startPage = mapPageIndex( startPage, printContext.pageTable);
        endPage   = mapPageIndex( endPage,   printContext.pageTable);
      }
      
      exporter = new ExcelExporter(viewer, frame, printContext, startPage, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType, adjustPage, 
                                excelPaperSize, fitWidth, fitHeight);
    }
    else if ( outputType.equalsIgnoreCase("EXCEL_NO")
             || outputType.equalsIgnoreCase("Excel_NO_FOR")
             || outputType.equalsIgnoreCase("EXCEL_NO_OMIT")
             || outputType.equalsIgnoreCase("EXCEL_NO_OMIT_FOR"))
    {
      printContext.exportType = 5;
      if ( outputType.equalsIgnoreCase("Excel_NO_FOR"))
        printContext.exportType = 6;
      else if ( outputType.equalsIgnoreCase("EXCEL_NO_OMIT"))
        printContext.exportType = 10;
      else if ( outputType.equalsIgnoreCase("EXCEL_NO_OMIT_FOR"))
        printContext.exportType = 11;

      // The whole report goes onto one enlarged page: the width is multiplied by the widest run
      // and the height by the total sheet count, which mapPageIndex returns for the last page.
      // With [3, -2] and five pages that is 3 widths by 3 heights.
      int columnCount = maxOf( printContext.pageTable );
      // 한페이지 기준, 행 높이 확장
      int rate = mapPageIndex( printContext.pageCount, printContext.pageTable);
      this.paperHeight *= rate;
      paperWidth *= columnCount;
      
      // endPage here is not a page number but 1 plus the number of MP bands, as returned by
      // stretchToPage, which also stretches MP items to the enlarged page.
      endPage = stretchToPage(printContext, paperWidth, paperHeight);
      exporter = new ExcelExporter(viewer, frame, printContext, 1, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType, adjustPage,
                                excelPaperSize, fitWidth, fitHeight);
    }
    else if ( outputType.equalsIgnoreCase("Text"))
    {
      printContext.exportType = 7;

      //---------------------------------------------
      // 출력데이터 조정
      //---------------------------------------------      
      // 가로로 이어지는 페이지 수만큼 폭을 늘린다.
      int maxRate = maxOf( printContext.pageTable );
      if(maxRate > 1) {
        paperWidth *= maxRate; 
        widenCrosstabs(printContext, paperWidth);
      }
      startPage = mapPageIndex( startPage, printContext.pageTable);
      endPage   = mapPageIndex( endPage,   printContext.pageTable);
      
      exporter = new TextExporter( viewer, frame, printContext, startPage, endPage,
                                  paperWidth, paperHeight,
                                  marginRight, marginBottom, marginLeft,
                                  marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("EXCEL_TEXT_NO")            
            || outputType.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT")
            || outputType.equalsIgnoreCase("TEXT_NO")
            || outputType.equalsIgnoreCase("TEXT_NO_OMIT"))
    {
      printContext.exportType = 13;
      if ( outputType.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT"))
        printContext.exportType = 14;
      else if ( outputType.equalsIgnoreCase("TEXT_NO"))
        printContext.exportType = 8;
  	  else if ( outputType.equalsIgnoreCase("TEXT_NO_OMIT"))
        printContext.exportType = 16;

      // Same enlargement as the EXCEL_NO branch: the widest run multiplies the width and the total
      // sheet count multiplies the height.
      int columnCount = maxOf( printContext.pageTable );
      // 한페이지 기준, 행 높이 확장
      int rate = mapPageIndex( printContext.pageCount, printContext.pageTable);
      this.paperHeight *= rate;
      paperWidth *= columnCount;
      
      endPage = stretchToPage(printContext, paperWidth, paperHeight);
      exporter = new TextExporter(viewer, frame, printContext, 1, endPage,
                                paperWidth, paperHeight,
                                marginRight, marginBottom, marginLeft,
                                marginTop, scale, outputType);
    }    
    else if ( outputType.equalsIgnoreCase("EXCEL_DATA")
            || outputType.equalsIgnoreCase("TEXT_DATA")
            || outputType.equalsIgnoreCase("DATA")) {
      printContext.exportType = 15;
      
      // Data output ignores layout: the range is one page and all geometry is zeroed. DATA is
      // rewritten to TEXT_DATA in the outputType field itself, so later calls on this printer see
      // TEXT_DATA.
      if (outputType.equalsIgnoreCase("TEXT_DATA")  || outputType.equalsIgnoreCase("DATA")) {
        outputType = "TEXT_DATA";
        printContext.exportType = 9;
      }
      
      endPage = 1;
      paperWidth = 0.0;
      paperHeight = 0.0;
      marginRight = 0.0;
      marginBottom = 0.0;
      marginLeft =0.0;
      marginTop = 0.0;
      
      exporter = new TextExporter(viewer, frame, printContext, 1, endPage,
                                  paperWidth, paperHeight,
                                  marginRight, marginBottom, marginLeft,
                                  marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("URF") 
            || outputType.equalsIgnoreCase("URFI") 
            || outputType.equalsIgnoreCase("URFP")
            || outputType.equalsIgnoreCase("URFIP")
            || outputType.equalsIgnoreCase("URFA")
            || outputType.equalsIgnoreCase("URFIA")
            || outputType.equalsIgnoreCase("URFPA")
            || outputType.equalsIgnoreCase("URFIPA")
            || outputType.equalsIgnoreCase("URFIGA")
            || outputType.equalsIgnoreCase("URFDRM")
            || outputType.equalsIgnoreCase("URFMARKANY"))
    {
        // Every URF variant gets the same exportType and a UrfExporter, which receives the exact
        // variant name through outputType.
        printContext.exportType = 17;
        exporter = new UrfExporter( viewer, frame, printContext, startPage, endPage,
                                    paperWidth, paperHeight,
                                    marginRight, marginBottom, marginLeft,
                                    marginTop, scale, outputType);
    }
    else if ( outputType.equalsIgnoreCase("HTML"))
    {
      printContext.exportType = 20;
      exporter = new HtmlExporter(viewer, frame, printContext, startPage, endPage,
                                  paperWidth, paperHeight,
                                  marginRight, marginBottom, marginLeft,
                                  marginTop, scale, outputType);
    }    
    else if ( outputType.equalsIgnoreCase("HTML_NO") || outputType.equalsIgnoreCase("HTML_HANDY"))
    {
      // HTML_NO and HTML_HANDY share one exportType; HtmlExporter gets the exact name through
      // outputType.
      printContext.exportType = 21;
      exporter = new HtmlExporter(viewer, frame, printContext, startPage, endPage,
                                  paperWidth, paperHeight,
                                  marginRight, marginBottom, marginLeft,
                                  marginTop, scale, outputType);
    }

    exporter.export();
  }


	
  /**
   * Turns a 1-based page number into a 1-based sheet number using the run-length pageTable: each
   * page in a negative run is its own sheet, and a positive run counts as one sheet. Entries are
   * walked while the page lies beyond the pages counted so far; in the entry that holds the page,
   * a negative run adds the page's offset inside the run. Example: [3, -2] maps page 2 to sheet 1
   * and page 5 to 1 + (5 - 3) = 3. A page past the end gives the total sheet count, and an empty
   * table gives 0.
   */
  public final static int mapPageIndex( int mapPage, int[] pageTable) {
    int returnVal = 0;
    int totalSheet = 0;
    int startPage = 0;
  
    int i = 0;
    for( i = 0; i< pageTable.length; i++) {
      if(pageTable[i] < 0){
	    totalSheet += -pageTable[i];
      } else {
	    returnVal++;
	    totalSheet += pageTable[i];
      }
    
      if(mapPage > totalSheet) {
	    if(pageTable[i] < 0) {
          returnVal += -pageTable[i];
        }
        // Pages counted before the next entry, used for the offset inside a negative run.
        startPage = totalSheet;
      } else {
        if(pageTable[i] < 0) {
          returnVal += (mapPage-startPage);
        }
        break;
      }
    }
  
    return returnVal;
  }
  
  /**
   * Largest entry, but never below 1: a table of only ordinary pages, or an empty one, gives 1, so
   * callers can multiply the paper width by it and leave it unchanged.
   */
  public final static int maxOf( int[] pageTable) {
    int i = 0;
    int max = 1;
    for( i = 0; i < pageTable.length; i++) {
      if( max < pageTable[i]) {
        max = pageTable[i];
      }
    }
    return max;
  }
  
  /**
   * Returns false when MP holds more than one component, when any MP band holds more than one, or
   * when an MDC placed in MP or in an MP band has a CROSSTAB among the components of its
   * containers or of their bands; otherwise true. A crosstab placed directly in MP or in an MP
   * band does not by itself give false.
   */
  public final static boolean canPrintSingleSheet( model.PrintContext context) {
  	boolean isPossible = true;
	model.ItemContainer MP = context.getRenderer().getContainer( "MP");
	
	// MP밴드에 오브젝트가 2개 이상 있는 경우 단일페이지 미지원
	if (MP.getComponentCount() > 1) { //컨테이너 오브젝트 i
		return false;
	}
	
	for(int i = 0; i < MP.getComponentCount(); i++){
		app.data.ReportContainer rc = MP.getComponent(i);
		if(rc.getType().equals("MDC")){ //MDC
			app.data.MdcObject mdc = (app.data.MdcObject) rc;
			for( int j = 0; j < mdc.getContainerCount(); j++){
				model.ItemContainer item = mdc.getContainerAt(j);
			
				for(int c = 0; c < item.getComponentCount(); c++){
					app.data.ReportContainer rc2 = item.getComponent(c);
					if(rc2.getType().equals("CROSSTAB")){
						return false;
					}
				}	
				
				//MP밴드에 MDC 포함한 밴드 중 단일출력 지원여부
				for( int k = 0; k < item.getBandCount(); k++){
					model.Band tmpBand = item.getBand(k);
					for( int a = 0; a < tmpBand.getComponentCount(); a++){
						app.data.ReportContainer rc3 = tmpBand.getComponent(a);
						if( rc3.getType().equals("CROSSTAB")){
							return false;
						}
					}			
				}
			}
		}
	}
	
  	// The same single-component and MDC crosstab checks are repeated for each band of MP.
  	for(int i = 0 ; i < MP.getBandCount(); i++){ // 밴드 오브젝트 i
  		model.Band tmpBand = MP.getBand(i);
 		if(tmpBand.getComponentCount() > 1){
 			return false;
 		}
		for(int j = 0; j < tmpBand.getComponentCount(); j++){
			app.data.ReportContainer rc = tmpBand.getComponent(j);
			if(rc.getType().equals("MDC")){
				app.data.MdcObject mdc = (app.data.MdcObject) rc;
				for( int a = 0; a < mdc.getContainerCount(); a++){
					model.ItemContainer item = mdc.getContainerAt(a);
				
					for(int c = 0; c < item.getComponentCount(); c++){
						app.data.ReportContainer rc2 = item.getComponent(c);
						if(rc2.getType().equals("CROSSTAB")){
							return false;
						}
					}	
					
					//MP밴드에 MDC 포함한 밴드 중 단일출력 지원여부
					for( int k = 0; k < item.getBandCount(); k++){
						model.Band tmpBand2 = item.getBand(k);
						for( int m = 0; m < tmpBand2.getComponentCount(); m++){
							app.data.ReportContainer rc3 = tmpBand2.getComponent(m);
							if( rc3.getType().equals("CROSSTAB")){
								return false;
							}
						}			
					}
				}
			}
		}
	}
	return isPossible;
  }
  
  /**
   * Stretches the MP layout from each component's own position to the far edge of the enlarged
   * page. A single MP component, or the only component of an MP band, is stretched in both
   * directions if it is a crosstab and only in height otherwise. Sizes are the page size cast to
   * int minus the component's x or y; for example, height 3000.7 with y 100 gives 2900.
   */
  private int stretchToPage( model.PrintContext context, double maxWidth, double maxHeight) {
    int excelRow = 1;
    // a loaded URF document has no form to stretch: its pages are stacked as they are
    if( viewer.isURF && viewer.document != null ) return pageCount;
    model.ItemContainer MP = context.getRenderer().getContainer( "MP");
    model.Band tmbBand = null;
    
    // MP밴드에 컨테이너 오브젝트가 1개인 경우 크기를 최대로 맞춘다.
    if (MP.getComponentCount() == 1) {
    
      app.data.ReportContainer rc = MP.getComponent(0);
      int width = 0;
      int height = 0;
  
      if (rc.getType().equals("CROSSTAB")) {
        width = (int)maxWidth - rc.getRx();
        height = (int)maxHeight - rc.getRy();
        
        rc.setRwidth(width);
        rc.setRheight(height);
        
      } else { // 컨테이너
        height = (int)maxHeight - rc.getRy();
        
        // the page footer moves down as far as the main part grows, so it stays under the rows
        model.ItemContainer PF = context.getRenderer().getContainer( "PF");
        // The shift is the new height minus the old one, read before setRheight changes it;
        // swapping these two lines would move the footer by zero.
        if (PF != null) PF.setStartY( PF.getStartY() + height - rc.getRheight());
        rc.setRheight( height);
      }
    }
  
    for(int i = 0 ; i < MP.getBandCount(); i++){
      // Counted for every band, including bands that are not stretched.
      excelRow++;
      // 밴드 오브젝트 i
      tmbBand = MP.getBand(i);
      // 밴드에 오브젝트가 1개인 경우만 크기를 맞춘다.
      if(tmbBand.getComponentCount() == 1){
        app.data.ReportContainer rc = tmbBand.getComponent(0);
  
        int width = 0;
        int height = 0;
  
        if (rc.getType().equals("CROSSTAB")) {
          width = (int)maxWidth - rc.getRx();
          height = (int)maxHeight - rc.getRy();
          
          rc.setRwidth(width);
          rc.setRheight(height);
          
        } else { // 컨테이너
          height = (int)maxHeight - rc.getRy();
          
          rc.setRheight(height);
        }
      }
    }

    return excelRow;
  }
  
  /**
   * Sets the width of every CROSSTAB reachable from MP to maxWidth cast to int minus its own x, so
   * each one ends at the widened page edge; heights stay as they are. It visits MP's components
   * and the components of each MP band, and inside any MDC found there it visits the components of
   * its containers and of those containers' bands.
   */
  private void widenCrosstabs(model.PrintContext context, double maxWidth) {

    model.ItemContainer MP = context.getRenderer().getContainer( "MP");
    
    for(int i = 0; i< MP.getComponentCount(); i++) { // 컨테이너 오브젝트 i

      app.data.ReportContainer rc = MP.getComponent(i);
      int width = 0;

      if (rc.getType().equals("CROSSTAB")) {
        width = (int)maxWidth - rc.getRx();
        
        rc.setRwidth(width);
        
      } else if (rc.getType().equals("MDC")) {
       
        app.data.MdcObject mdc = (app.data.MdcObject)rc;
        
        for( int j = 0; j< mdc.getContainerCount(); j++){
          // Ix
          model.ItemContainer item = mdc.getContainerAt(j);
          for(int c = 0; c< item.getComponentCount(); c++) {
            
            app.data.ReportContainer rc2 = item.getComponent(c);
            
            if (rc2.getType().equals("CROSSTAB")) {
              width = (int)maxWidth - rc2.getRx();
              
              rc2.setRwidth(width);
            }
          }
          
          // MP밴드에 MDC 포함한 밴드 중 fitWidth 지원
          // Bx
          for( int k = 0; k< item.getBandCount(); k++){
            model.Band tmpBand = item.getBand(k);
                // Ox
            for( int a=0; a< tmpBand.getComponentCount(); a++){
              app.data.ReportContainer rc3 = tmpBand.getComponent(a);

              if( rc3.getType().equals("CROSSTAB")){
                width = (int)maxWidth - rc3.getRx();
              
                rc3.setRwidth(width);
              }
            }
          }
        }
      }
    }

    // Second pass: the same widening for components placed in MP's bands.
    for(int i = 0 ; i < MP.getBandCount(); i++){ 
      // 밴드 오브젝트 i
      model.Band tmpBand = MP.getBand(i);
      for(int j = 0; j< tmpBand.getComponentCount(); j++){
        int width = 0;
        app.data.ReportContainer rc = tmpBand.getComponent(j);
        if (rc.getType().equals("CROSSTAB")) {
          width = (int)maxWidth - rc.getRx();
          
          rc.setRwidth(width);
          
        } else if (rc.getType().equals("MDC")) {
          app.data.MdcObject mdc = (app.data.MdcObject)rc;
          for( int a = 0; a< mdc.getContainerCount(); a++){
            model.ItemContainer item = mdc.getContainerAt(a);
            for(int c = 0; c< item.getComponentCount(); c++) {
              
              app.data.ReportContainer rc2 = item.getComponent(c);
              if (rc2.getType().equals("CROSSTAB")) {
                width = (int)maxWidth - rc2.getRx();
              
                rc2.setRwidth(width);
                
              }
            }
            
            // MP밴드에 MDC 포함한 밴드 중 fitWidth 지원
            for( int k = 0; k< item.getBandCount(); k++){
              model.Band tmpBand2 = item.getBand(k);
              for( int m = 0; m< tmpBand2.getComponentCount(); m++){
                app.data.ReportContainer rc3 = tmpBand2.getComponent(m);
                if( rc3.getType().equals("CROSSTAB")){
                  width = (int)maxWidth - rc3.getRx();
                  
                  rc3.setRwidth(width);
                  
                }
              }
            }
          }
        }
      }
    }
  }

 /***************************************************
  * Getter / Setter
  ***************************************************/
  public final int getPageCount()
  {
    // Value from the last page calculation or URF document; it is 0 after resetPageCount until
    // calculatePages finishes.
    return pageCount;
  }

}
