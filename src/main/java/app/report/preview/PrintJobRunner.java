package app.report.preview;

import model.PrintContext;

import defs.ExprDefs;
import common.FontRegistry;

import com.syroria.report.preview.UbiViewer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Hashtable;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;

public class PrintJobRunner implements ExprDefs, Printable
{
	// 현재 페이지와 출력 페이지의 시작번호, 끝번호를 가리키는 변수, 출력 페이지 배율
	private int currentPage = 0;
	private int offsetX;
	private int offsetY;
	private int startPage;
	private int endPage;
	private double scale;

	// 실제 출력 보고서의 속성 (시작위치/ 페이지 사이즈)등을 관리
	private PrintContext context;
	boolean pendingPrint = false;
	private PrinterJob printerJob;
	private final float dashArray[] =
	{ 10, 0 };
	// 점선의 출력 정보
	private final BasicStroke dashed = new BasicStroke(0.5f,
			BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_ROUND,
			10.0f,
			dashArray,
			0);
	private UbiViewer viewer;
	
	
	public PrintJobRunner(UbiViewer viewer)
	{
		this.viewer=viewer;
	}
	
	/**
	 * pageNumber is ignored, and currentPage decides what is drawn. For each page, the first call
	 * only sets pendingPrint, and the next call draws and moves to the next page.
	 */
	public final int print(Graphics graphics, PageFormat pageFormat, int pageNumber) throws PrinterException
	{
		// endPage is inclusive.
		if (this.currentPage <= this.endPage)
		{
			int printedPageNumber = this.endPage - this.startPage + 1;
			if(this.viewer.isDebug){
				System.out.println("Printing  : Page " +
						this.currentPage + " / " +
						printedPageNumber);
			}
			if (pendingPrint)
			{
				Graphics2D g2 = (Graphics2D) graphics;
				g2.setStroke(dashed);
				
				
				// The origin moves to the computed offsets before the page is drawn.
				g2.translate(this.offsetX, this.offsetY);
				
				context.pageNumber = this.currentPage;
				context.pageCache = new Hashtable();
				
				try
				{
					drawPage(g2, true);
					
				}
				catch (Exception e)
				{
					// Drawing errors are rethrown as PrinterException, which stops the job.
					throw new PrinterException(e.toString());
				}
				
				
				this.currentPage++;
				this.pendingPrint = false;
			}
			else
			{
				this.pendingPrint = true;
			}

			return PAGE_EXISTS;
		}
		else
			return NO_SUCH_PAGE;
	}

	public final void startPrinting(PrintContext context,
			int startPage, int endPage,
			double pageScale,
			int offsetX, int offsetY,
			int copies,
			PrinterJob printerJob,
			PageFormat pageFormat,
			Chromaticity colorFormat,
			String rangeMode)
	{
		if(this.viewer.isDebug){
			System.out.println("Printing Start..");
		}

		// 보고서 속성 정 및 페이지 속성 설정
		this.context = context;
		this.printerJob = printerJob;

		this.startPage = startPage;
		this.endPage = endPage;

		this.scale = pageScale;

		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// The range mode is published here while printing and set back to "All" at the end.
		FontRegistry.currentPrinter = rangeMode;

		this.printerJob.setPrintable(this, pageFormat);
		this.printerJob.setJobName(this.viewer.getReportName());

		// 매수 설정 가능한 진행 파악
		copies = applyCopies(printerJob, copies);

		// Skipped pages are drawn into this 10x10 image only to move the container's state
		// forward.
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) image.getGraphics();
		PrinterException failure = null;

		for (int copyCount = 0; copyCount < copies; copyCount++)
		{
			// 출력 데이터 및 출력 페이지 수  지정
			if (!printsDocument())
				context.getRenderer().resetData(context);
			// Each copy resets the container and starts again from page 1.
			this.currentPage = 1;
			
			// 시작 페이지 이전의 페이지는 출력 없이 그려서 건너뜀
			for (int page = 1; page < startPage; page++)
			{
				// 하나의 페이지가 출력될 때마다 HashTable 초기화
				context.pageCache = new Hashtable();
				drawPage(g2, false);
				
				this.currentPage = page + 1;
			}
			
			// 페이지 간의 인쇄 매수를 설정하여 프린트 작업을 실제로 수행
			try
			{
				// 인쇄에 필요한 속성 정의
				HashPrintRequestAttributeSet printerAttributesSet = new HashPrintRequestAttributeSet();
				printerAttributesSet.add(colorFormat);
				
				// 직접 인쇄 명령 실행
				this.printerJob.print(printerAttributesSet);
			}
			catch (PrinterException e)
			{
				// A failed print is logged, and the next copy is still tried; the failure then reaches
				// the caller.
				System.out.println("No print service found.");
				failure = e;
			}
		}
		if (viewer.isDebug)
		{
			System.out.println("Printing finished..");
		}
		
		FontRegistry.currentPrinter = "All";
		if (failure != null)
			throw new IllegalStateException(failure.getMessage(), failure);
	}

	/** Whether a loaded URF document is printed instead of the form. */
	private boolean printsDocument()
	{
		return viewer.isURF && viewer.document != null;
	}

	/** Lays out the current page and draws it when draw is set; a URF document only draws its page. */
	private void drawPage(Graphics2D g2, boolean draw)
	{
		if (!printsDocument())
			context.getRenderer().drawPage(context, g2, 0, draw, scale, 0, 0);
		else if (draw)
			viewer.document.paintPage(g2, scale, currentPage);
	}

	/**
	 *  실제 출력 프린터 매수가 설정 가능하면 매수 설정
	 * */
	public final int applyCopies(PrinterJob job, int copies)
	{
		PrintService service = job.getPrintService();
		
		Class categories[] = service.getSupportedAttributeCategories();
		
		for (int i = 0; i < categories.length; i++)
		{
			if (categories[i].getName().equals("javax.print.attribute.standard.Copies"))
			{
				// Copies are left to the printer only when its supported value text is something
				// other than "1".
				if (!service.getSupportedAttributeValues(categories[i], null, null).toString().equals("1"))
				{
					job.setCopies(copies);
					copies = 1;
				}
				break;
			}
		}
		
		return copies;
	}
}
