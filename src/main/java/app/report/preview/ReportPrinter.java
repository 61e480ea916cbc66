package app.report.preview;

import script.ScriptParser;

import model.PageSetup;
import model.PrintContext;
import model.SqlScript;

import app.util.PaperSize;

import defs.ExprDefs;
import common.FontRegistry;
import common.MessageCatalog;

import app.data.DataFetcher;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.Hashtable;
import java.util.Vector;

import javax.print.attribute.standard.Chromaticity;
import javax.swing.JFrame;

/**
 *  직접 출력 등에 필요한 파라미터를 지정하고
 *  PrintJob 을 시작하는 역할을 수행한다.
 * */

public class ReportPrinter implements ExprDefs
{
	/** 실제 인쇄 작업을 정의합니다. */
	public PrintContext context;
	private JFrame frame;
	
	/** 출력 보고서의 가로,세로 해상도 */
	private double pageScaleX = 10;
	private double pageScaleY = 10;
	
	/** 출력 보고서의 좌측 상단의 여백 */
	private int offsetX;
	private int offsetY;
	
	/** 전체 페이지 */
	private int totalPages;
	private int startPage = 0;
	private int endPage = 0;
	
	/** 현재 페이지 */
	private int pageCounter;
	
	private int copies = 0;
	private String graphicsName = null;
	
	/** 실제 출력 페이지의 설정 정보 */
	private double scale;
	private Graphics graphics;
	private Image image; // 버퍼링된 이미지 변수
	private PrinterJob printerJob;
	private PageFormat pageFormat;
	private Paper paper;
	private Chromaticity colorMode = Chromaticity.MONOCHROME;
	private UbiViewer viewer;
	
	private String rangeMode = "All";

	/** 기본값 클래스 생성자 */
	public ReportPrinter(UbiViewer viewer,JFrame frame)
	{
		this.viewer=viewer;
		this.frame=frame; 
		scale = 1.0;
		
	}

	/**
	 * 실제 직접 출력에 대한 처리 진행
	 * */
	public final void printReport(PrintContext printContext, int copies)
	{
		// Querying and page counting write into this clone, not into printContext.
		context = (PrintContext) printContext.clone();
		if (viewer.isURF && viewer.document != null)
		{
			// A loaded URF document prints its own pages on its own paper: no data, no layout.
			readDocumentPages();
			printWithDialog(copies, this.viewer.printerName);
			return;
		}
		if(this.viewer.isDebug){
			System.out.println("Data Querying..");
		}
		// Order matters: data must be loaded before pages are counted, and totalPages is needed by
		// the dialog and the range check.
		queryData();
		if(this.viewer.isDebug){
			System.out.println("Page Calculating..");
		}
		calculatePages();
		if(this.viewer.isDebug){
			System.out.println("Printer Searching..");
			System.out.println("Printing..");
		}
		printWithDialog(copies, this.viewer.printerName);
	}

	/**
	 * 실제 출력  기능 수행
	 * */

	private void printWithDialog(int requestedCopies, String printerName)
	{ 
		printerJob = PrinterJob.getPrinterJob();
		
		// With no print service, nothing is printed and the caller gets the failure.
		if (printerJob == null || printerJob.getPrintService() == null)
		{
			System.out.println(MessageCatalog.getMessage(-10001, "No printers are installed."));
			throw new IllegalStateException(MessageCatalog.getMessage(-10001, "No printers are installed."));
		}
		
		pageFormat = printerJob.defaultPage();
		paper = pageFormat.getPaper();

		int[] pagesNo = new int[2];
		
		if(this.viewer.isExecutable)
		{

			PreviewFrame dialog = new PreviewFrame(this.viewer,frame, totalPages, requestedCopies, printerName);
			Dimension dialogSize = dialog.getSize();
			Dimension frameSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			dialog.setBounds(Math.max((frameSize.width - dialogSize.width) / 2, 0),
					Math.max((frameSize.height - dialogSize.height) / 2, 0), dialogSize.width, dialogSize.height);
			
			pagesNo = dialog.getPageRange();
			copies = dialog.getCopies();
			colorMode = dialog.getColorMode();
			rangeMode = dialog.getRangeMode();

			if (dialog.isConfirmed())
			{
				// Page numbers start at 1 and must stay within totalPages with start not after end
				// and at least one copy. Otherwise the confirmed dialog prints nothing.
				if (pagesNo == null || pagesNo[0] < 1 || pagesNo[1] > totalPages || pagesNo[0] > pagesNo[1] || copies < 1)
					return;

				configurePage(printerName);
				startPage = pagesNo[0];
				endPage = pagesNo[1];
				startPrintingProcess();
			}
		}
		else
		{
			colorMode = PrintDialogHelper.getDefaultColorMode();
			// Without the dialog, the paper key is passed as the printer name, and the whole range
			// 0..pageCount is printed once.
			configurePage(context.getPageSetup().getPaperKey());
			startPage = 0;
			endPage = context.pageCount;
			copies = 1;
			startPrintingProcess();
		}
		
	}


	public final void configurePage(String printerName)
	{
		try
		{
			// If setting the service fails, the job keeps its current service.
			this.printerJob.setPrintService(PrintDialogHelper.getPrintService());

		}
		catch (Exception e)
		{
		}
		
		this.pageFormat = printerJob.defaultPage();
		this.scale = 1.0;
		
		PageSetup pageSetup = context.getPageSetup();
		
		String pageDirection = pageSetup.getOrientation();
		String originalPaperName = pageSetup.getPaperKey();
		
		double originalPaperW = 0;
		double originalPaperH = 0;
		double originalMarginW = 0;
		double originalMargineH = 0;
		
		// An empty paper key counts as "D" when compared with the printer name below.
		if (originalPaperName == null || originalPaperName.equals(""))
			originalPaperName = "D";
		// Without the dialog the paper key is the printer name: empty counts as "D" there too.
		if (printerName.equals(""))
			printerName = "D";
		
		
		// Any orientation other than "Portrait" prints as REVERSE_LANDSCAPE.
		if (pageDirection.equals("Portrait"))
			this.pageFormat.setOrientation(PageFormat.PORTRAIT);
		else
			this.pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);

		// 페이지의 배율 계산
		this.pageScaleX = pageSetup.getWidth();
		this.pageScaleY = pageSetup.getHeight();
		
		
		// 페이지 사이즈 산출        
		double paperWidth = 0;
		double paperHeight = 0;
		
		// "D" or "default" in any case uses the report's own paper size: the page setup holds the
		// page as laid out, so a landscape page is turned back to its sheet, which the orientation
		// above turns again. Any other name must be a key in FontRegistry.paperSizes.
		if (printerName.equals("D") || printerName.equalsIgnoreCase("default"))
		{
			paperWidth = pageDirection.equals("Portrait") ? pageSetup.getPaperWidth() : pageSetup.getPaperHeight();
			paperHeight = pageDirection.equals("Portrait") ? pageSetup.getPaperHeight() : pageSetup.getPaperWidth();
		}
		else
		{
			PaperSize paperSize = (PaperSize) FontRegistry.paperSizes.get(printerName);
			paperWidth = paperSize.getWidth();
			paperHeight = paperSize.getHeight();
		}
	
		this.paper = this.pageFormat.getPaper();
		this.paper.setSize(paperWidth, paperHeight);
		this.paper.setImageableArea(0, 0, paperWidth, paperHeight);
		this.pageFormat.setPaper(paper);
		// validatePage can shrink the imageable area to what the printer can print, so the
		// hardware margins below come from the validated format.
		this.pageFormat = printerJob.validatePage(this.pageFormat);

		double printableWidth = this.pageFormat.getImageableWidth();
		double printableHeight = this.pageFormat.getImageableHeight();

		double printableX = this.pageFormat.getImageableX();
		double printableY = this.pageFormat.getImageableY();
		// 출력 가능한 영역을 산출

		double printableRight = 0;
		double printableBottom = 0;
		
		// In landscape, paper width and height swap roles. Example: portrait paper 595 wide,
		// imageable x 18 and width 559 gives a right margin of 595 - 18 - 559 = 18.
		if (pageDirection.equals("Portrait"))
		{
			printableRight = paperWidth - printableX - printableWidth;
			printableBottom = paperHeight - printableY - printableHeight;
		}
		else
		{
			printableRight = paperHeight - printableX - printableWidth;
			printableBottom = paperWidth - printableY - printableHeight;
		}

		// 선별된 프린터가 기본 프린터 일 경우
		if (printerName.equals(originalPaperName)
				&& (printableX <= pageSetup.getMarginLeft())
				&& (printableY <= pageSetup.getMarginTop())
				&& (printableRight <= pageSetup.getMarginRight())
				&& (printableBottom <= pageSetup.getMarginBottom()))
		{
			
			this.offsetX = pageSetup.getMarginLeft();
			this.offsetY = pageSetup.getMarginTop();
			this.scale = 1.0;
		}
		// 선별된 프린터가 기본 프린터가 아닐 경우
		else
		{
			

			if (pageDirection.equals("Portrait"))
			{
				// When the report's paper is larger than the paper used, the extra size is added
				// to the right and bottom margins.
				if (printerName.equals(originalPaperName))
				{
					originalPaperW = pageSetup.getPaperWidth() - paperWidth;
					originalPaperH = pageSetup.getPaperHeight() - paperHeight;
				}
				
				originalMarginW = Math.ceil(printableRight + (originalPaperW>0?originalPaperW:0));
				originalMargineH = Math.ceil(printableBottom + (originalPaperH>0?originalPaperH:0));
			}
			else
			{
				if (printerName.equals(originalPaperName))
				{
					originalPaperW = pageSetup.getPaperHeight() - paperHeight;
					originalPaperH = pageSetup.getPaperWidth() - paperWidth;
				}
				
				originalMarginW = Math.ceil(printableRight + (originalPaperW>0?originalPaperW:0));
				originalMargineH = Math.ceil(printableBottom + (originalPaperH>0?originalPaperH:0));
			}
			
			printableX = Math.ceil(printableX);
			printableY = Math.ceil(printableY);
			
			double innableWidth = 0;
			double innableHeight = 0;
			
			if (pageDirection.equals("Portrait"))
			{
				innableWidth = paperWidth -
						Math.max(pageSetup.getMarginLeft(), printableX) -
						Math.max(pageSetup.getMarginRight(), originalMarginW);
				innableHeight = paperHeight -
						Math.max(pageSetup.getMarginTop(), printableY) -
						Math.max(pageSetup.getMarginBottom(), originalMargineH);
			}
			else
			{
				innableWidth = paperHeight -
						Math.max(pageSetup.getMarginLeft(), printableX) -
						Math.max(pageSetup.getMarginRight(), originalMarginW);
				innableHeight = paperWidth -
						Math.max(pageSetup.getMarginTop(), printableY) -
						Math.max(pageSetup.getMarginBottom(), originalMargineH);
			}
			
			// For a named printer the usable area is fitted to pageScaleX/Y, and the smaller ratio
			// keeps the aspect. Example: 540x780 usable against 600x800 gives min(0.9, 0.975) =
			// 0.9. For "D" or "default" the scale stays 1.0.
			if (!printerName.equals("D") && !printerName.equalsIgnoreCase("default"))
			{
				double scaleW = Math.floor(innableWidth) / this.pageScaleX;
				double scaleH = Math.floor(innableHeight) / this.pageScaleY;
				this.scale = Math.min(scaleW, scaleH);
			}
			
			// The offset is the larger of the scaled report margin and the hardware margin,
			// rounded up.
			this.offsetX = (int) Math.ceil(Math.max(pageSetup.getMarginLeft()*this.scale, printableX));
			this.offsetY = (int) Math.ceil(Math.max(pageSetup.getMarginTop()*this.scale, printableY)); 
		}
	}

	
	/** The page setup and page count of the loaded URF document, as UrfExporter wrote them. */
	private void readDocumentPages()
	{
		UbiDocument document = viewer.document;
		PageSetup pageSetup = context.getPageSetup();
		pageSetup.setPaperWidth(document.getPaperWidth());
		pageSetup.setPaperHeight(document.getPaperHeight());
		pageSetup.setMarginLeft(document.getMarginLeft());
		pageSetup.setMarginTop(document.getMarginTop());
		pageSetup.setMarginRight(document.getMarginRight());
		pageSetup.setMarginBottom(document.getMarginBottom());
		pageSetup.setOrientation(document.getOrientation());
		totalPages = context.pageCount = document.getPageCount();
	}

	// 보고서의 쿼리문을 실행
	private void runSql(String key)
	{
		// A missing script key does nothing. Parse and run errors are printed and swallowed, so
		// printing goes on.
		SqlScript script = (SqlScript) context.getSqlScripts().get(key);

		if (script != null)
		{
			ScriptParser parser = new ScriptParser(context, script.getScript());

			try
			{
				parser.CompilationUnit();
				parser.execute();
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * 실제 직접 출력 작업을 수행하기 전, 데이터를 연결하는 역할을 수행
	 * */
	private void queryData()
	{
		// sqlPre runs before rows are loaded. sqlPost runs after loading and before prepare.
		runSql("sqlPre");
		
		Vector containers = new Vector();
		context.getRenderer().collectKeys(containers);
		
		DataFetcher.loadData(context, containers);

		runSql("sqlPost");

		context.getRenderer().bindData(context);
	}

	/**
	 * 실제 직접 출력 페이지 수를 계산
	 */
	private void calculatePages()
	{
		this.pageCounter = 0;
		
		context.pageNumber = 0;
		context.pageCount = 0;
		
		context.getRenderer().resetData(context);
		context.finished = false;
		
		// 실제 출력 보고서 사이즈에 대한 이미지 버퍼 생성
		this.image = new BufferedImage(
				context.getPageSetup().getPaperWidth(),
				context.getPageSetup().getPaperHeight(),
				BufferedImage.TYPE_INT_RGB);	
		// Page counting draws into an off-screen image with the print flag off, only to move the
		// container forward until endReached.
		this.graphics = image.getGraphics();
		
		Graphics2D g2 = (Graphics2D) this.graphics;
		
		// drawPage must set endReached at some point, or this loop never ends. Each page gets a
		// new pageCache.
		while (!context.finished)
		{ 
			this.pageCounter++;
			context.pageNumber = this.pageCounter;
			context.pageCache = new Hashtable();
			
			context.getRenderer().drawPage(context, g2, 0, false,
					this.scale, 0, 0);
		}
		
		// The count is known only after the full pass, so pages drawn during the pass saw
		// pageCount 0.
		this.totalPages = this.pageCounter;
		context.pageCount = this.totalPages;
	}
	
	/** 
	 * 실제 직접 출력 에 대한 처리 시작
	 * */
	private void startPrintingProcess()
	{
		PrintJobRunner pageRender = new PrintJobRunner(this.viewer);
		pageRender.startPrinting(context,
				startPage, endPage,
				scale, offsetX, offsetY,
				copies,
				printerJob, pageFormat, colorMode,
				rangeMode);
	}
}
