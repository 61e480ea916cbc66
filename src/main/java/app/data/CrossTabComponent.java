/*
 * Builds and paints a cross-tab grid for a report page. loadContent fetches the source rows sorted
 * by the sdc columns and marks band boundaries. drawPage derives a cache key from the current band
 * values, filterAndPrepare picks that band's rows, and prepareData either restores the grid from
 * the per-key caches or rebuilds it through collectDimensionValues, aggregateSources and
 * buildGrid. buildGrid fills cells, the per-level header keys and the item sizes; drawPage then
 * draws the header bands, column headers, rows and footer, resuming across pages through
 * currentRow, currentCol, pageBreak and pageOverflow. getValue and evaluateAggregate answer
 * expression identifiers from the shared cursor fields cellRow, cellCol and currentRow and from
 * the aggregating flag, so code that evaluates items sets those fields first.
 */
package app.data;

import app.expr.ExprParser;
import app.expr.ExprScanner;
import app.expr.ReportTextHelper;
import logging.DataLogger;
import model.Border;
import model.BorderValue;
import model.CrossTabDim;
import model.CrossTabSetting;
import model.ItemContainer;
import model.PrintContext;
import model.SpanNode;
import app.system.SystemProps;
import app.util.ItemEvaluator;
import app.util.ListHelper;
import app.util.TextLines;
import app.util.UrlCodec;
import app.util.ValueFormat;
import app.util.XmlHelper;

import org.jdom.Element;
import com.syroria.report.repository.item.CRColumnItem;
import com.syroria.report.repository.item.CRDataItem;
import com.syroria.report.repository.item.CRHeaderItem;
import com.syroria.report.repository.item.CRRowItem;
import com.syroria.report.repository.item.CRSumHeaderItem;
import com.syroria.report.repository.item.CRSumItem;
import com.syroria.report.repository.item.CRTitleItem;
import com.syroria.report.repository.item.ColumnItem;
import com.syroria.report.repository.item.ReportItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

public class CrossTabComponent extends ReportComponent
{
	/**
	 * Each entry is a Vector whose element 0 is a tag: "DA" for a data row or "BND" for a band
	 * boundary. A data row then holds dataWidth values at positions 1 onward, so the 1-based
	 * result of getColumnIndex addresses it directly.
	 */
	protected Vector contentRows;
	/**
	 * Rows of the band being drawn, chosen from contentRows by filterAndPrepare;
	 * collectDimensionValues and the field branch of getValue read from it.
	 */
	protected Vector filteredRows;
	/**
	 * Shared cursor with several uses: the data row while dimension expressions are evaluated, the
	 * grid row while drawing, and the value behind the RINDEX and RDINDEX identifiers.
	 */
	protected int currentRow;

	/**
	 * sdcColumns name the fields that split rows into bands: loadContent sorts by them and starts
	 * a new band when any of them changes, and filterAndPrepare matches band values against them
	 * in the same order. mdcColumns are only returned and written to XML here.
	 */
	private Vector mdcColumns;
	private Vector sdcColumns;

	/**
	 * Final grid of cell strings indexed [grid row][grid column]. When several values are shown,
	 * their slots are interleaved along the value axis as computed by toFlatIndex.
	 */
	protected String[][] cells;
	/**
	 * Filtered mode only: one row per data row, holding the column dimension values, then the row
	 * dimension values, then the data values. colKeyCols, rowKeyCols and dataCols give the
	 * position of each.
	 */
	protected String[][] rowData;
	protected int[] rowKeyCols;
	protected int[] colKeyCols;
	protected int[] dataCols;

	/**
	 * Largest cell width per grid column and largest cell height per grid row, measured at the end
	 * of buildGrid and cached under visibleKey.
	 */
	protected int[] colWidths = null;
	protected int[] rowHeights = null;

	/**
	 * Size per header level: the widest row header item at each row level and the tallest column
	 * header item at each column level.
	 */
	protected int[] rowGroupWidths = null;
	protected int[] colGroupHeights = null;

	/**
	 * Size taken by value title items: extra height when the titles sit above the columns, extra
	 * width when they sit beside the rows.
	 */
	protected int extraWidth = 0;
	protected int extraHeight = 0;

	private SpanNode rowTree;			//row축의 값들의 확장 관계를 가진 tree
	private SpanNode colTree;			//column축의 값들의 확장 관계를 가진 tree

	/**
	 * Grid results keyed by visibleKey, so each band's grid is built once and prepareData can
	 * restore it instead of rebuilding it.
	 */
	protected Hashtable cellCache;
	protected Hashtable colKeyGridCache;
	protected Hashtable rowKeyGridCache;
	protected Hashtable colDimCache;
	protected Hashtable rowDimCache;
	protected Hashtable settingCache;

	/**
	 * Layout sizes keyed by visibleKey; extraWidthCache and extraHeightCache hold their numbers as
	 * strings, which are parsed back when read.
	 */
	protected Hashtable groupHeightsCache;
	protected Hashtable groupWidthsCache;
	protected Hashtable colWidthsCache;
	protected Hashtable rowHeightsCache;
	protected Hashtable extraWidthCache;
	protected Hashtable extraHeightCache;

	/**
	 * Cache key of the band being drawn, set at the start of drawPage.
	 */
	protected String visibleKey;

	/**
	 * Side outputs of buildAxisKeys, rewritten on every call: colSpans[level] lists the key
	 * positions of that level's subtotal slots, and colSpanCounts[level] counts how many were
	 * written. After the row-axis call they hold row data despite the name.
	 */
	private int[][] colSpans;
	private int[] colSpanCounts;

	/**
	 * Also written by buildAxisKeys: 1 marks a subtotal position whose dimension has no sum
	 * header, so that position is removed from the grid. colHiddenCount is the number of marked
	 * positions.
	 */
	private int[] colHidden;
	private int colHiddenCount = 0;

	/**
	 * Sort option per dimension level, taken from CrossTabDim.getSort; appendDimNames leaves a
	 * level unsorted when its option is "NONE".
	 */
	private String[] colDimNames = null;
	private String[] rowDimNames = null;

	private int pageY; //페이지 그리는 중간에 다음 페이지로 넘어갈 때 위치를 저장하기 위한 용도
	/**
	 * First grid column not yet drawn. It is kept across calls, so a page that ran out of width
	 * continues from this column.
	 */
	private int currentCol;
	/**
	 * Grid row at which the current page began. When the page overflowed horizontally, drawPage
	 * goes back to it so the same rows are drawn for the next column slice.
	 */
	private int savedRow;
	/**
	 * First grid column of the slice drawn on this page; drawColumnBand sets it, and the row loop
	 * draws cells from it up to currentCol.
	 */
	private int startCol;
	private int startX;
	private int startY;
	private int dataCursor;
	/**
	 * X position for the top and footer band items, copied from startX by drawTopBand.
	 */
	private int bandX;
	/**
	 * Copied from pageOverflow when drawPage starts and again after the footer step. While it is
	 * true the footer band is measured but not drawn, so a call that resumes a column slice does
	 * not repeat the footer.
	 */
	private boolean skipFooter;

	/**
	 * pageOverflow means the column headers ran past the right edge and more column slices remain;
	 * pageBreak means rows ran past limitY. While either is set, drawPage continues the grid
	 * instead of preparing it again.
	 */
	boolean pageOverflow = false;
	boolean pageBreak = false;

	// aggregate function types
	private final int SUM = 1;
	/**
	 * Codes shared by getAggregateType, aggregate, accumulate, evaluateAggregate and
	 * finishAggregate; getAggregateType returns 0 when no known function name appears.
	 */
	private final int COUNT = 2;
	private final int MAX = 3;
	private final int MIN = 4;
	private final int AVG = 5;

	private CrossTabSetting setting;

	/**
	 * Numbers of column header, row header and data items in the "CM" container, set at the end of
	 * buildSetting. They size the key grids and the per-level arrays.
	 */
	private int columnItemCount;
	private int rowItemCount;
	private int valueCount;

	/**
	 * Set by countSpan. For each dimension level, these hold the 1-based positions of that level's
	 * subtotal slots, and a last extra vector holds the leaf positions. mdcSpans is the column
	 * axis and sdcSpans the row axis.
	 */
	Vector[] mdcSpans;
	Vector[] sdcSpans;

	// cell addressed by the DATA, CINDEX and CDINDEX identifiers
	private int cellRow;
	private int cellCol;

	/**
	 * Key per header level and grid position. A value key has the form "<n>C<level>" or
	 * "<n>R<level>" and a subtotal key "H<level>"; parseValueIndex, parseIndex and findItemByKey
	 * decode them.
	 */
	private String[][] colKeyGrid;
	private String[][] rowKeyGrid;
	private int[] colSpanSizes;
	private int[] rowSpanSizes;
	/**
	 * Which data value each grid column or row shows. It cycles 0..valueCount-1 along the value
	 * axis and is 0 on the other axis.
	 */
	private int[] colValueIndex;
	private int[] rowValueIndex;

	boolean headerDrawn = false;
	int colCount;
	int rowCount;

	protected transient boolean layoutDone;

	private Vector layoutItems = new Vector();

	/**
	 * Number of columns in each fetched row; a data row in contentRows has dataWidth + 1 elements,
	 * including its tag.
	 */
	private int dataWidth = 0;
	/**
	 * Chooses how the grid is built: true uses the tree-based path with per-cell aggregation,
	 * false uses the span-position path driven by countSpan.
	 */
	private boolean filtered = false;

	/**
	 * While aggregating is true, evaluateAggregate returns finishAggregate over aggregateValues
	 * instead of evaluating its argument. buildGrid fills the list and sets the flag only around a
	 * single expression evaluation.
	 */
	private ArrayList aggregateValues = new ArrayList();
	private boolean aggregating = false;

	/**
	 * Vertical room in pixels for this call; pageY is compared against it before each row and
	 * before the footer.
	 */
	int limitY;

	public CrossTabComponent()
	{
	}

	/**
	 * Creates a component with empty row lists; mdcColumns and sdcColumns are stored as passed.
	 */
	public CrossTabComponent(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items, Vector mdcColumns, Vector sdcColumns)
	{
		super(type, id, left, top, width, height, flags, dataSourceId, items);
		this.mdcColumns = mdcColumns;
		this.sdcColumns = sdcColumns;
		contentRows = new Vector();
		filteredRows = new Vector();
	}

	public final Vector getMdcColumns() {
		return mdcColumns;
	}

	public final Vector getSdcColumns() {
		return sdcColumns;
	}

	/**
	 * Updates this component, then every child component of every container, passing the same
	 * items down.
	 */
	public final void updateAll(Vector items)
	{
		update(items);

		for(int i=0; i < getContainerCount(); i++)
		{
			ItemContainer container = getContainerAt(i);
			for(int j=0; j < container.getComponentCount() ; j++)
			{
				container.getComponent(j).updateAll(items);
			}
		}
	}

	/**
	 * 바인드된 데이터에 대하여 데이타를 생성하는 메소드
	 */
	public final void bindData(PrintContext printContext)
	{
		// Rows are loaded once before any container is bound. A cancelled print context stops the
		// walk at the next container or child.
		loadContent(printContext);

		for(int i=0; i < getContainerCount(); i++)
		{
			if (printContext.cancelled)
			{
				return;
			}

			ItemContainer container = getContainerAt(i);

			bindContainer(printContext, container);

			for(int j=0; j < container.getComponentCount(); j++)
			{
				if (printContext.cancelled)
				{
					return;
				}

				container.getComponent(j).bindData(printContext);
			}
		}
	}

	/**
	 * Clears paging and layout state, then resets the child components. The grid caches keyed by
	 * visibleKey are left in place, so later pages can reuse them.
	 */
	public final void resetData(PrintContext printContext)
	{
		resetState(printContext);

		for(int i=0; i < getContainerCount(); i++)
		{
			if (printContext.cancelled)
			{
				return;
			}

			ItemContainer container = getContainerAt(i);

			for(int j=0; j < container.getComponentCount(); j++)
			{
				if (printContext.cancelled)
				{
					return;
				}
				container.getComponent(j).resetData(printContext);
			}
		}
	}

	/**
	 * Puts the cursors back at the first row and column and clears the page flags, so the next
	 * drawPage prepares the grid again.
	 */
	private void resetState(PrintContext printContext)
	{
		currentRow = 0;
		currentCol = 0;
		savedRow = 0;
		dataCursor = 0;

		pageOverflow = false;
		pageBreak = false;
		headerDrawn = false;

		setLastPage(false);
		setLayoutDone(false);
	}

	/**
	 * Reads the rows of the bound query into contentRows, sorted ascending by each sdc column. A
	 * "BND" row is inserted at the start and wherever any sdc value differs from the previous data
	 * row, so each band's rows follow its marker. Example with one sdc field and values A, A, B:
	 * BND, DA A, DA A, BND, DA B. Without a query id nothing is loaded; on an exception the error
	 * is logged and the rows added so far stay.
	 */
	public final void loadContent(PrintContext printContext)
	{
		// binding data
		contentRows = new Vector();

		String dcIdName = getSqlId();
		if ( dcIdName != null && !dcIdName.equals(""))
		{
			Vector sortedColumns = new Vector();

			for (int i = 0; i < sdcColumns.size(); i++)
			{
				int index = getColumnIndex(printContext, (String) sdcColumns.elementAt(i));

				String sortOption = "ASC";

				String[] pair = new String[2];

				// The sort index is the 1-based field index as a string; a name that
				// getColumnIndex cannot resolve gives "0".
				pair[0] = index+"" ;

				pair[1] = sortOption;

				sortedColumns.addElement(pair);
			}

			try
			{
				String[][] dataRows = DataFetcher.getRowsOrCached(getId(), printContext, dcIdName, sortedColumns);

				// Without sdc columns no marker is written, and all rows form one unbanded run.
				if (sdcColumns.size() > 0)
				{
					Vector bandRow = new Vector();
					bandRow.addElement("BND");
					contentRows.addElement(bandRow);
				}

				if (dataRows != null && dataRows.length >= 1)
				{
					dataWidth = dataRows[0].length;

					for (int i = 0; i < dataRows.length; i++)
					{
						if (printContext.cancelled)
						{
							return ;
						}

						if(contentRows.size() > 0)
						{
							Vector prevRow = (Vector) contentRows.lastElement();

							// Only a previous data row has dataWidth + 1 elements, so the
							// comparison is skipped right after a marker.
							if(prevRow.size() == dataWidth + 1)
							{
								for( int j = 0; j < sdcColumns.size(); j++)
								{
									String columnName = (String)sdcColumns.elementAt(j);

									// The raw row is 0-based while the stored row is shifted by
									// its tag, hence index - 1 on one side and index on the other.
									// A null raw value compares as the empty string.
									if(!Objects.toString( dataRows[i][getColumnIndex(printContext,columnName)-1], "" )
											.equals(prevRow.elementAt(getColumnIndex(printContext,columnName))))
									{
										Vector bandRow = new Vector();
										bandRow.addElement("BND");
										contentRows.addElement(bandRow);

										break;
									}
								}
							}
						}

						//band내에 데이타add
						Vector dataRow = new Vector();
						dataRow.addElement("DA");

						for (int j = 0; j < dataWidth; j++)
						{
							String string = ValueFormat.getString(dataRows[i][j]);

							// Null values are stored as empty strings, so every data row keeps the
							// full width.
							if (string == null)
							{
								string = "";
							}

							dataRow.addElement(string);
						}

						contentRows.addElement(dataRow);
					}
					return;
				}
				return;
			}
			catch (Exception exception)
			{
				DataLogger.log("CrossTabComponent: " + exception.getMessage());
				return;
			}
		}
	}

	public final void prepareData(boolean crosstab, PrintContext printContext)
	{
		// Cache hit: the setting, value indexes, key grids, cells and sizes stored for this band
		// are restored, and only the row cursors are reset.
		if ((cellCache != null) && (cellCache.get(visibleKey) != null) )
		{
			currentRow = 0;
			dataCursor = 0;

			setting = (CrossTabSetting)settingCache.get(visibleKey);
			rowValueIndex = (int[])rowDimCache.get(visibleKey);
			colValueIndex = (int[])colDimCache.get(visibleKey);

			rowKeyGrid = (String[][])rowKeyGridCache.get(visibleKey);
			colKeyGrid = (String[][])colKeyGridCache.get(visibleKey);
			cells = (String[][])cellCache.get(visibleKey);

			// Grid sizes come from the value index arrays, which buildGrid sizes to the final row
			// and column counts.
			rowCount = rowValueIndex == null ? 0 : rowValueIndex.length;
			colCount = colValueIndex == null ? 0 : colValueIndex.length;

			colWidths = (int[])colWidthsCache.get(visibleKey);
			rowHeights = (int[])rowHeightsCache.get(visibleKey);
			rowGroupWidths = (int[])groupWidthsCache.get(visibleKey);
			colGroupHeights = (int[])groupHeightsCache.get(visibleKey);

			// The extra sizes were cached as strings, so they are parsed back here.
			if(extraWidthCache.get(visibleKey) != null)
				extraWidth = new Integer(extraWidthCache.get(visibleKey).toString());
			if(extraHeightCache.get(visibleKey) != null)
				extraHeight = new Integer(extraHeightCache.get(visibleKey).toString());
		}
		else
		{
			// Cache miss: the dimension values of the filtered rows are collected, their distinct
			// lists are built, and the grid is built and cached. A failure inside buildGrid is
			// only logged.
			collectDimensionValues(printContext);

			aggregateSources();

			try
			{
				buildGrid(printContext);
			}
			catch (Exception e)
			{
				DataLogger.log("[CrossTab] Generate data Error");
			}

			currentRow = 0;
			dataCursor = 0;
		}
	}

	/**
	 * Evaluates every column, row and value dimension expression once per data row of filteredRows
	 * and appends each result to its CrossTabDim's value list, so index i of every list belongs to
	 * the same data row. currentRow is moved over the rows because getValue reads it when
	 * printContext.rowIndex is -1. In filtered mode the same values are also stored in rowData.
	 */
	public final void collectDimensionValues(PrintContext printContext)
	{
		CrossTabDim dim;
		Vector dims;

		// Each dimension's value list is emptied or created first, so values from an earlier band
		// do not remain.
		dims = setting.getColumns();

		colDimNames = new String[dims.size()];
		for(int j=0; j < dims.size(); j++)
		{
			dim = (CrossTabDim)dims.elementAt(j);

			colDimNames[j] = dim.getSort();

			if (dim.getValues() != null )
			{
				dim.getValues().removeAllElements();
			}
			else
			{
				dim.setValues(new Vector());
			}
		}

		dims = setting.getRow();
		rowDimNames = new String[dims.size()];
		for(int j=0; j < setting.getRow().size(); j++)
		{
			dim = (CrossTabDim)dims.elementAt(j);

			rowDimNames[j] = dim.getSort();

			if (dim.getValues() != null )
			{
				dim.getValues().removeAllElements();
			}
			else
			{
				dim.setValues(new Vector());
			}
		}

		dims = setting.getValues();
		for(int j=0; j < setting.getValues().size(); j++)
		{
			dim = (CrossTabDim)dims.elementAt(j);

			if (dim.getValues() != null )
			{
				dim.getValues().removeAllElements();
			}
			else
			{
				dim.setValues(new Vector());
			}
		}

		if( filtered )
		{
			Vector cols = setting.getColumns();
			Vector rows = setting.getRow();
			Vector values = setting.getValues();

			int cn = cols.size();
			int rn = rows.size();
			int vn = values.size();

			int cIndex = -1;

			colKeyCols = new int[cn];
			rowKeyCols = new int[rn];
			dataCols = new int[vn];

			// data is sized for every filtered row, markers included. Only the first cIndex + 1
			// rows are filled and copied into rowData; for example, 5 filtered rows of which 3 are
			// data rows give a 3-row rowData.
			String[][] data = new String[filteredRows.size()][cn+rn+vn];

			currentRow = 0;
			while(currentRow < filteredRows.size())
			{
				String type = (String)((Vector)filteredRows.elementAt(currentRow)).elementAt(0);
				int i=0;

				if( type.equals("DA") )
				{
					cIndex++;

					for(int n=0; n < cn; n++)
					{
						dim = (CrossTabDim)cols.elementAt(n);

						data[cIndex][i] = ItemEvaluator.evaluateString(printContext, this, dim.getExpression() );

						dim.getValues().addElement(data[cIndex][i]);
						// Column dimensions take positions 0..cn-1, row dimensions cn..cn+rn-1 and
						// values the rest, identically for every row.
						colKeyCols[n] = i;

						i++;
					}

					for(int n=0; n < rn; n++)
					{
						dim = (CrossTabDim)rows.elementAt(n);
						data[cIndex][i] = ItemEvaluator.evaluateString(printContext, this, dim.getExpression() );

						dim.getValues().addElement(data[cIndex][i]);
						rowKeyCols[n] = i;

						i++;
					}

					for(int n=0; n < vn; n++)
					{
						dim = (CrossTabDim)values.elementAt(n);

						data[cIndex][i] = ItemEvaluator.evaluateString(printContext, this, dim.getExpression() );

						dim.getValues().addElement(data[cIndex][i]);
						dataCols[n] = i;

						i++;
					}
				}

				currentRow++;
			}

			int width = cn+rn+vn;

			rowData = new String[cIndex+1][width];

			for(int n=0; n < cIndex+1; n++)
			{
				rowData[n] = new String[width];
				System.arraycopy(data[n], 0, rowData[n], 0, width);
			}
		}
		else
		{
			currentRow = 0;

			while(currentRow < filteredRows.size())
			{
				Vector row = (Vector)filteredRows.elementAt(currentRow);

				if( ((String)row.elementAt(0)).equals("DA") )
				{
					Vector cols = setting.getColumns();

					for(int i = 0; i < cols.size(); i++)
					{
						dim = (CrossTabDim)cols.elementAt(i);
						dim.getValues().addElement(ItemEvaluator.evaluateString(printContext, this, dim.getExpression() ));
					}

					Vector rows = setting.getRow();
					for(int i = 0; i < setting.getRow().size(); i++)
					{
						dim = (CrossTabDim)rows.elementAt(i);
						dim.getValues().addElement(ItemEvaluator.evaluateString(printContext, this, dim.getExpression() ));
					}

					Vector values = setting.getValues();
					for(int i = 0; i < setting.getValues().size(); i++)
					{
						dim = (CrossTabDim)values.elementAt(i);
						dim.getValues().addElement(ItemEvaluator.evaluateString(printContext, this, dim.getExpression() ));
					}
				}

				currentRow++;
			}
		}

		// The cursor is left at the first row for the drawing that follows.
		currentRow = 0;
	}

	/**
	 * Builds the distinct value lists of the column and row dimensions; value dimensions are not
	 * reduced. countSpan, getSpanIndex and getCellIndex depend on these lists.
	 */
	private void aggregateSources()
	{
		Vector cols = setting.getColumns();
		int i;

		for (i = 0; i < cols.size(); i++)
		{
			CrossTabDim dim = (CrossTabDim)cols.elementAt(i) ;
			dim.buildDistinct();
		}

		Vector rows = setting.getRow();

		for ( i = 0; i < setting.getRow().size(); i++)
		{
			CrossTabDim dim = (CrossTabDim)rows.elementAt(i) ;
			dim.buildDistinct();
		}
	}

	/**
	 * Lays out one axis ("COLUMN" or "ROW") and returns its slot count. Working from the innermost
	 * dimension outward, every deeper position list is repeated once per extra distinct value. A
	 * visible dimension with a sum header adds one subtotal slot per group, before the group when
	 * sums come first and after it otherwise. Example with an outer dimension of 2 values and an
	 * inner one of 3, both summing at the end: leaves at 1,2,3,5,6,7, inner subtotals at 4 and 8,
	 * grand total at 9, result 9.
	 */
	public final int countSpan(String target)
	{
		Vector xDimList = null;
		Vector[] spans = null;
		Vector span = null;
		int spanSize = 1;
		CrossTabDim dim;
		Integer lastSpan;
		int span1;
		int i;
		int j;
		int k;

		if (target.equals("COLUMN"))
		{
			xDimList = setting.getColumns();
			colSpanSizes = new int[columnItemCount];
		}
		else if (target.equals("ROW"))
		{
			xDimList = setting.getRow();
			rowSpanSizes = new int[rowItemCount];
		}

		// One vector per level plus a last one for leaf positions; the leaf vector starts as [1],
		// a single leaf.
		spans = new Vector[xDimList.size() + 1];

		for ( i = 0; i < spans.length; i++)
		{
			spans[i] = new Vector();
		}

		spans[spans.length - 1].addElement(new Integer(1));

		for ( i = xDimList.size() - 1; i >= 0; i--)
		{
			dim = (CrossTabDim)xDimList.elementAt(i);

			if (dim.getDistinctValues() != null)
			{
				// Copies every deeper list k times, shifted by spanSize * k, the size of one group
				// at the level below. With spanSize 4 and [1,2,3], the copy for k = 1 adds 5,6,7.
				for ( j = spans.length - 1; j > i; j--)
				{
					span = spans[j];
					span1 = span.size();

					for ( k = 1; k < dim.getDistinctValues().size(); k++)
					{
						for (int h = 0; h < span1; h++)
						{
							span.addElement(new Integer(((Integer)
							 span.elementAt(h)).intValue() +
								spanSize * k));
						}
					}
				}

				// A group at this level grows by one slot for its subtotal when the dimension is
				// shown and has a sum header.
				if (!dim.isHidden() && dim.hasSumHeader())
				{
					spanSize = spanSize * dim.getDistinctValues().size() + 1;

					// A leading subtotal takes slot 1 of the group, so every deeper position is
					// shifted by one.
					if (dim.isSumFirst())
					{
						spans[i].addElement(new Integer(1));

						for ( j = spans.length - 1; j > i; j--)
						{
							span = spans[j];
							span1 = span.size();

							for ( k = 0; k < span1; k++)
							{
								lastSpan = (Integer)
								span.elementAt(k);
								span.setElementAt(new
									Integer(lastSpan.intValue() + 1), k);
							}
						}
					}
					else
					{
						spans[i].addElement(new Integer(spanSize));
					}
				}
				else
				{
					// Without a subtotal, the group size is the deeper group size times the
					// distinct count.
					spanSize = spanSize * dim.getDistinctValues().size();
				}

				// Group size per level, kept so buildKeyGrids and computeAggregate can number and
				// walk the outer keys.
				if (target.equals("COLUMN"))
				{
					colSpanSizes[i] = spanSize;
				}
				else if (target.equals("ROW"))
				{
					rowSpanSizes[i] = spanSize;
				}
			}
		}

		if (target.equals("COLUMN"))
		{
			mdcSpans = spans;
		}
		else if (target.equals("ROW"))
		{
			sdcSpans = spans;
		}

		return spanSize;
	}

	/**
	 * Gives the 0-based slot on an axis for the index-th data row, using the same layout as
	 * countSpan. getPosition is treated as 1-based: the innermost level adds it directly, outer
	 * levels add (position - 1) times the group size below, and a leading subtotal adds one.
	 * Example with 2 outer and 3 inner values summing at the end: outer position 2 and inner
	 * position 3 give 3 + 1 * 4 = 7, returned as 6.
	 */
	private int getSpanIndex(String dimension, int index)
	{
		Vector dims = null;
		int sum = 0;
		int tempIndex = 1;
		CrossTabDim dim;

		if(dimension.equals("COLUMN"))
		{
			dims = setting.getColumns();
		}
		else if(dimension.equals("ROW"))
		{
			dims = setting.getRow();
		}

		for (int i = dims.size() - 1; i >= 0; i--)
		{
			dim = (CrossTabDim) dims.elementAt(i);

			if (i == dims.size() - 1)
			{
				sum += dim.getPosition(index);
			}
			else
			{
				sum += (dim.getPosition(index) - 1) * tempIndex;
			}

			if (!dim.isHidden() && dim.hasSumHeader())
			{
				if (dim.isSumFirst())
				{
					sum++;
				}

				tempIndex = tempIndex * dim.getDistinctValues().size() + 1;
			}
			else
			{
				tempIndex *= dim.getDistinctValues().size();
			}
		}

		return sum - 1;
	}

	/**
	 * Same slot computation as getSpanIndex, then turned into the interleaved grid index for value
	 * dataIndex through toFlatIndex.
	 */
	private int getCellIndex(String dimension, int index, int dataIndex)
	{
		CrossTabDim dim;
		Vector dims = null;
		int sum = 0;
		int tempIndex = 1;

		if(dimension.equals("COLUMN"))
		{
			dims = setting.getColumns();
		}
		else if(dimension.equals("ROW"))
		{
			dims = setting.getRow();
		}

		for(int i = dims.size() - 1; i >= 0 ; i--)
		{
			dim = (CrossTabDim)dims.elementAt(i);

			if(i == dims.size() - 1)
			{
				sum += dim.getPosition(index);
			}
			else
			{
				sum += (dim.getPosition(index) - 1) * tempIndex;
			}
			if (!dim.isHidden() && dim.hasSumHeader())
			{
				if (dim.isSumFirst())
				{
					sum++;
				}

				tempIndex = tempIndex * dim.getDistinctValues().size() + 1;
			}
			else
			{
				tempIndex *= dim.getDistinctValues().size();
			}
		}

		return toFlatIndex(sum - 1, dataIndex);
	}

	/**
	 * Adds key to the given level's distinct list at most once. A missing level list is appended
	 * at the end, so callers must visit levels in the order 0, 1, 2 for each row.
	 */
	private void addUnique(Vector list, int level, String key) {
		Vector span;
		if(list.size() <= level) {
			span = new Vector();
			list.addElement(span);
		}
		else {
			span = (Vector)list.elementAt(level);
		}
		if(span.indexOf(key) < 0) {
			span.addElement(key);
		}
	}

	/**
	 * Replaces each level's key list with its sorted form, using that level's sort option; "NONE"
	 * keeps first-seen order. dimSet and dimNames must have matching lengths.
	 */
	public final void appendDimNames(Vector dimSet, String[] dimNames)
	{
		for( int i=0; i < dimSet.size(); i++)
		{
			if( !dimNames[i].equals("NONE") )
			{
				dimSet.setElementAt(ListHelper.sort((Vector)dimSet.elementAt(i), dimNames[i]), i);
			}
		}
	}

	/**
	 * Fills cells, the key grids, the value index arrays and the layout sizes for the current
	 * band, then caches them under visibleKey. Filtered mode groups data rows in header trees and
	 * aggregates each cell from its raw values. The other mode places raw values at slots computed
	 * by countSpan and reduces them. Both paths end by measuring the header levels and cells
	 * through the report items.
	 */
	private void buildGrid(PrintContext printContext)
	{
		if( filtered )
		{
			// No data rows: the grid has zero rows and columns, but the arrays are still created,
			// so caching and drawing see zero-length arrays.
			if( rowData.length < 1 )
			{
				cells = null;
				rowCount = 0;
				colCount = 0;

				rowValueIndex = new int[rowCount];
				colValueIndex = new int[colCount];

				colKeyGrid = new String[columnItemCount][rowCount];
				rowKeyGrid = new String[rowItemCount][colCount];
				cells = new String[rowCount][colCount];
			}
			else
			{
				int valuesOnRows = 1;
				int rowSkip = 1;
				int colSkip = 1;

				String[] dataFunctions = new String[valueCount];

				Vector dims = setting.getValues();

				for( int t=0; t < valueCount; t++)
				{
					dataFunctions[t] = ((CrossTabDim)dims.elementAt(t)).getExpression();
				}

				// Row layout stacks the values vertically, so each row header takes valueCount
				// grid rows; column layout widens each column header by valueCount.
				if( setting.isRowLayout() )
				{
					valuesOnRows = 1;
					rowSkip = valueCount;
				}
				else if( setting.isColumnLayout() )
				{
					valuesOnRows = 0;
					colSkip = valueCount;
				}

				// One tree per axis. rowSkip or colSkip is valueCount on the axis that carries the
				// values and 1 on the other.
				rowTree = new SpanNode("root", rowSkip, rowItemCount);
				colTree = new SpanNode("root", colSkip, columnItemCount);

				SpanNode rNode = null;
				SpanNode cNode = null;

				// Leaf handles, assigned in first-seen order as new row or column combinations
				// appear.
				int colHandle = -1;
				int rowHandle = -1;

				// values of every (row, column, data item) combination, keyed "row-column-data"
				Hashtable aggregated = new Hashtable();
				Vector colSpanKeys = new Vector();
				Vector rowSpanKeys = new Vector();

				for( int n=0; n < columnItemCount; n++)
				{
					colSpanKeys.addElement(new Vector());
				}

				for( int n=0; n < rowItemCount; n++)
				{
					rowSpanKeys.addElement(new Vector());
				}

				// For each data row, walks down the row tree and the column tree one level per
				// dimension, recording each key in its level's distinct list.
				for( int n=0; n < rowData.length; n++ )
				{
					for( int i=0; i < rowItemCount; i++)
					{
						if( i == 0 )
						{
							rNode = rowTree.child(rowData[n][rowKeyCols[i]]);
						}
						else
						{
							rNode = rNode.child(rowData[n][rowKeyCols[i]]);
						}

						addUnique(rowSpanKeys, i, rowData[n][rowKeyCols[i]]);
					}
					for( int i=0; i < columnItemCount; i++)
					{
						if( i == 0 )
						{
							cNode = colTree.child(rowData[n][colKeyCols[i]]);
						}
						else
						{
							cNode = cNode.child(rowData[n][colKeyCols[i]]);
						}

						addUnique(colSpanKeys, i, rowData[n][colKeyCols[i]]);
					}

					if (rNode != null && cNode != null)
					{
						// A leaf seen for the first time gets the next handle; the handles form
						// the aggregated keys below.
						if (rNode.index < 0)
						{
							rowHandle++;
							rNode.index = rowHandle;
						}

						if (cNode.index < 0)
						{
							colHandle++;
							cNode.index = colHandle;
						}

						for(int dataCnt=0; dataCnt < valueCount; dataCnt++)
						{
							// The key has the form "rowHandle-colHandle-valueIndex", for example
							// "3-5-1"; every raw value of that combination is appended to the same
							// list.
							String id = Integer.toString(rNode.index) + "-" + cNode.index + "-" + dataCnt;

							String value = rowData[n][dataCols[dataCnt]];

							if (aggregated.containsKey(id))
							{
								((Vector)aggregated.get(id)).addElement(value);
							}
							else
							{
								Vector list = new Vector();
								list.addElement(value);
								aggregated.put(id, list);
							}
						}
					}
				}

				appendDimNames( rowSpanKeys, rowDimNames );
				appendDimNames( colSpanKeys, colDimNames );

				rowTree.sortChildren(rowDimNames);
				colTree.sortChildren(colDimNames);

				// Reduces each list to one string with the aggregate function of its value. The
				// value index is the part after the last '-', so "3-5-1" uses dataFunctions[1].
				Enumeration keys = aggregated.keys();

				while(keys.hasMoreElements())
				{
					String key = keys.nextElement().toString();
					aggregated.put(key, aggregateList((Vector)aggregated.get(key),
							dataFunctions[Integer.parseInt(key.substring(key.lastIndexOf("-")+1))]));
				}

				// Counts of distinct row and column combinations before any subtotals are added.
				rowCount = rowTree.lastIndex + 1;
				colCount = colTree.lastIndex + 1;

				// Axis lengths from the trees plus the skip size. They size the final grid below
				// once hidden subtotals are taken off.
				int fullRowCount = rowTree.spanCount + rowSkip;
				int fullColCount = colTree.spanCount + colSkip;

				// SpanNode.counter is static and shared by both trees, so it is reset before each
				// fill.
				SpanNode.counter = 0;

				int[][] rowGroupsInit = new int[rowCount][];

				rowTree.fill(rowGroupsInit, rowSpanKeys, rowItemCount, "R");
				rowTree.compute();
				int[][] rowGroups = rowTree.groups;

				int[][] colGroupsInit = new int[colCount][];
				SpanNode.counter = 0;
				colTree.fill(colGroupsInit, colSpanKeys, columnItemCount, "C");
				colTree.compute();
				int[][] colGroups = colTree.groups;

				Vector colKeyList = new Vector();
				Vector rowKeyList = new Vector();

				int[] colLevelCounts = colTree.levelCounts;
				colTree.collectKeys(colKeyList);
				// buildAxisKeys also rewrites colSpans, colHidden and colHiddenCount, so the
				// column results are copied into locals before the row call overwrites them.
				colKeyGrid = buildAxisKeys("C", colSpanKeys, colKeyList, columnItemCount, colCount, colLevelCounts);

				int[][] colHeaderPositions = colSpans;
				int[] colHiddenFlags = colHidden;
				int colHiddenTotal = colHiddenCount;

				int[] rowLevelCounts = rowTree.levelCounts;
				rowTree.collectKeys(rowKeyList);
				rowKeyGrid = buildAxisKeys("R", rowSpanKeys, rowKeyList, rowItemCount, rowCount, rowLevelCounts);

				// These now hold the row-axis results from the call just above.
				int[][] rowHeaderPositions = colSpans;
				int[] rowHiddenFlags = colHidden;
				int rowHiddenTotal = colHiddenCount;

				// One full grid per value; the grids are merged into the interleaved layout at the
				// end.
				String[][][] sumPerValue = new String[valueCount][rowCount][colCount];

				for(int aggCnt=0; aggCnt < valueCount; aggCnt++)
				{
					cells = new String[rowCount][colCount];

					for(int i=0; i < rowGroups.length; i++)
					{
						// A first entry below rowItemCount marks a subtotal row, whose remaining
						// entries list its member rows. Otherwise the later entries are row
						// handles whose aggregated values fill row i.
						if( rowGroups[i][0] < rowItemCount )
						{
							for(int n=0; n < colGroups.length; n++)
							{
								// The sum item for this row and column header pair supplies the
								// expression; without one, "sum(:DATA)" is used.
								CRSumItem sum = (CRSumItem)findDataItem(rowKeyGrid[rowItemCount - 1][i], colKeyGrid[columnItemCount - 1][n], aggCnt);

								String dataFunction;

								if( sum == null )
								{
									dataFunction = "sum(:DATA)";
								}
								else
								{
									dataFunction = sum.getColumnName();
								}

								getAggregateType(dataFunction);

								int columnLength = rowGroups[i].length;

								aggregateValues = new ArrayList();

								// Collects the non-empty member cells of this column already
								// written in this pass, so members must appear before their
								// subtotal in rowGroups.
								for(int d = 1; d < columnLength; d++)
								{
									if (cells[rowGroups[i][d]][n] != null && !cells[rowGroups[i][d]][n].equals(""))
									{
										aggregateValues.add(cells[rowGroups[i][d]][n]);
									}
								}

								// While aggregating is set, evaluateAggregate answers from
								// aggregateValues, so the parsed expression yields the aggregate
								// of the members.
								aggregating = true;
								String result = ReportTextHelper.getReportValue(printContext, this, ExprParser.parse(dataFunction));
								aggregating = false;

								cells[i][n] = result;

								// cellRow and cellCol are left on this subtotal cell when any
								// member had a value.
								for(int d = 1; d < columnLength; d++)
								{
									if (cells[rowGroups[i][d]][n] != null && !cells[rowGroups[i][d]][n].equals(""))
									{
										cellRow = i;
										cellCol = n;
									}
								}
							}
						}
						else
						{
							for(int j=1; j < rowGroups[i].length; j++)
							{
								String rRefKey = Integer.toString(rowGroups[i][j]);

								for(int h=0; h < colGroups.length; h++)
								{
									// A subtotal column in this row aggregates, in the same way,
									// the member columns listed in colGroups[h].
									if( colGroups[h][0] < columnItemCount )
									{
										CRSumItem sum = (CRSumItem)findDataItem(rowKeyGrid[rowItemCount - 1][i], colKeyGrid[columnItemCount - 1][h], aggCnt);

										String dataFunction;

										if( sum == null )
										{
											dataFunction = "sum(:DATA)";
										}
										else
										{
											dataFunction = sum.getColumnName();
										}

										getAggregateType(dataFunction);

										int columnLength = colGroups[h].length;

										aggregateValues = new ArrayList();

										for(int d = 1; d < columnLength; d++)
										{
											if (cells[i][colGroups[h][d]] != null && !cells[i][colGroups[h][d]].equals(""))
											{
												aggregateValues.add(cells[i][colGroups[h][d]]);
											}
										}

										aggregating = true;
										String result = ReportTextHelper.getReportValue(printContext, this, ExprParser.parse(dataFunction));
										aggregating = false;

										cells[i][h] = result;

										for(int d = 1; d < columnLength; d++)
										{
											if (cells[i][colGroups[h][d]] != null && !cells[i][colGroups[h][d]].equals(""))
											{
												cellRow = i;
												cellCol = h;
											}
										}
									}
									else
									{
										// A leaf cell takes the aggregated string for its row
										// handle, column handle and value; a missing combination
										// stays null.
										cells[i][h] = (String)aggregated.get(rRefKey + "-" + colGroups[h][1] + "-" + aggCnt);
									}
								}
							}
						}
					}

					sumPerValue[aggCnt] = cells;
				}

				boolean rowsMoved = false;
				boolean colsMoved = false;

				// Identity orderings of the full axes, rearranged below when subtotals come first.
				int[] rowSelection = new int[rowCount];
				int[] colSelection = new int[colCount];

				for(int n=rowCount-1; n >= 0; n--)
					rowSelection[n] = n;

				for(int n=colCount-1; n >= 0; n--)
					colSelection[n] = n;

				int visibleRowCnt = 0;

				Vector rowDims = setting.getRow();
				int rowLength = rowSelection.length;
				// Start position of each subtotal's group, per level, used as the target when a
				// subtotal is moved.
				int[][] rowBounds = buildBoundaries(rowHeaderPositions, rowItemCount);

				// move the sum rows in front of their group
				for(int level = rowItemCount - 1; level >= 0; level--)
				{
					if( ((CrossTabDim)rowDims.elementAt(level)).isSumFirst() )
					{
						rowsMoved = true;

						// Moves each subtotal from its position to the start of its group: one
						// copy closes the gap at source, the next opens a gap at target. Example:
						// for [0,1,2,3] with a subtotal at 3 and group start 0, the result is
						// [3,0,1,2]. The hidden flags move the same way, so they stay aligned.
						for(int k = rowHeaderPositions[level].length - 1; k >= 0; k--)
						{
							int target = rowBounds[level][k];
							int source = rowHeaderPositions[level][k];

							// Nothing follows the last position, so no gap needs closing there.
							if (source + 1 < rowLength)
							{
								System.arraycopy(rowSelection, source + 1, rowSelection, source, rowLength - source - 1);
							}
							System.arraycopy(rowSelection, target, rowSelection, target + 1, rowLength - target - 1);
							rowSelection[target] = source;

							int hidden = rowHiddenFlags[source];
							System.arraycopy(rowHiddenFlags, source + 1, rowHiddenFlags, source, rowLength - source - 1);
							System.arraycopy(rowHiddenFlags, target, rowHiddenFlags, target + 1, rowLength - target - 1);
							rowHiddenFlags[target] = hidden;
						}
					}
				}

				// Hidden subtotals are dropped; visibleRows keeps the original indexes of the
				// remaining rows in display order.
				rowCount -= rowHiddenTotal;

				int[] visibleRows = new int[rowCount];

				for(int n=0; n < rowSelection.length; n++)
				{
					if (rowHiddenFlags[n] == 0)
					{
						visibleRows[visibleRowCnt++] = rowSelection[n];
					}
				}

				int[][] colBounds = buildBoundaries(colHeaderPositions, columnItemCount);
				int colLength = colSelection.length;

				Vector colDims = setting.getColumns();

				// move the sum columns in front of their group
				for(int level = columnItemCount - 1; level >= 0; level--)
				{
					if( ((CrossTabDim)colDims.elementAt(level)).isSumFirst() )
					{
						colsMoved = true;

						for(int k = colHeaderPositions[level].length - 1; k >= 0; k--)
						{
							int target = colBounds[level][k];
							int source = colHeaderPositions[level][k];

							if (source + 1 < colLength)
							{
								System.arraycopy(colSelection, source + 1, colSelection, source, colLength - source - 1);
							}
							System.arraycopy(colSelection, target, colSelection, target + 1, colLength - target - 1);
							colSelection[target] = source;

							int hidden = colHiddenFlags[source];
							System.arraycopy(colHiddenFlags, source + 1, colHiddenFlags, source, colLength - source - 1);
							System.arraycopy(colHiddenFlags, target, colHiddenFlags, target + 1, colLength - target - 1);
							colHiddenFlags[target] = hidden;
						}
					}
				}

				colCount -= colHiddenTotal;

				int[] visibleCols = new int[colCount];
				int visibleColCnt = 0;

				for(int n=0; n < colSelection.length; n++)
				{
					if (colHiddenFlags[n] == 0)
					{
						visibleCols[visibleColCnt++] = colSelection[n];
					}
				}

				// The key grids are rebuilt in display order only when something moved or was
				// hidden.
				if (rowsMoved || rowHiddenTotal > 0)
				{
					String[][] keyGrid = rowKeyGrid;
					rowKeyGrid = new String[rowItemCount][rowCount];

					for(int n=0; n < rowItemCount; n++)
					{
						for(int h=0; h < visibleRows.length; h++)
						{
							rowKeyGrid[n][h] = keyGrid[n][visibleRows[h]];
						}
					}
				}

				if (colsMoved || colHiddenTotal > 0)
				{
					String[][] keyGrid = colKeyGrid;
					colKeyGrid = new String[columnItemCount][colCount];

					for(int n=0; n < columnItemCount; n++)
					{
						for(int h=0; h < visibleCols.length; h++)
						{
							colKeyGrid[n][h] = keyGrid[n][visibleCols[h]];
						}
					}
				}

				// Final sizes: a hidden header position removes valueCount grid slots on the value
				// axis and one slot on the other. For example, 2 values on rows and 1 hidden row
				// subtotal remove 2 grid rows.
				rowCount = fullRowCount - (valuesOnRows != 0 ? valueCount : 1) * rowHiddenTotal;
				colCount = fullColCount - (valuesOnRows == 0 ? valueCount : 1) * colHiddenTotal;

				cells = new String[rowCount][colCount];

				// With one value, the grid is reused when nothing moved or was hidden. Both axes
				// are remapped when columns changed or rows did not; otherwise whole rows are
				// copied in visible order.
				if( valueCount == 1 )
				{
					if (!rowsMoved && !colsMoved && rowHiddenTotal == 0 && colHiddenTotal == 0)
					{
						cells = sumPerValue[0];
					}
					else if (!rowsMoved && rowHiddenTotal <= 0 || colsMoved || colHiddenTotal > 0)
					{
						for(int n=0; n < rowCount; n++)
						{
							for(int h=0; h < colCount; h++)
							{
								cells[n][h] = sumPerValue[0][visibleRows[n]][visibleCols[h]];
							}
						}
					}
					else
					{
						for(int n=0; n < visibleRows.length; n++)
						{
							cells[n] = sumPerValue[0][visibleRows[n]];
						}
					}
				}
				else if (valuesOnRows != 0)
				{
					// Values on rows: original row r with value m goes to grid row n * valueCount
					// + m.
					for (int n=0; n < visibleRows.length; n++ )
					{
						for (int m=0; m < valueCount; m++ )
						{
							for (int h=0; h < visibleCols.length; h++ )
							{
								cells[n*valueCount + m][h] = sumPerValue[m][visibleRows[n]][visibleCols[h]];
							}
						}
					}
				}
				else
				{
					// Values on columns: visible column h with value m goes to grid column h *
					// valueCount + m; for example, h = 3 and m = 1 with 2 values give 7.
					for (int n=0; n < rowCount; n++ )
					{
						for (int h=0; h < visibleCols.length; h++ )
						{
							for (int m=0; m < valueCount; m++ )
							{
								cells[n][h*valueCount + m] = sumPerValue[m][visibleRows[n]][visibleCols[h]];
							}
						}
					}
				}

				// The value index cycles along the value axis. With 3 values in row layout, the
				// rows read 0,1,2,0,1,2 and every column is 0.
				rowValueIndex = new int[rowCount];
				colValueIndex = new int[colCount];

				if ( valueCount > 1 )
				{
					if( setting.isRowLayout())
					{
						for(int n=0; n < colValueIndex.length; n++)
						{
							colValueIndex[n] = 0;
						}

						int valueIdx = 0;
						for(int n=0; n < rowValueIndex.length; n++)
						{
							if(valueIdx == valueCount)
							{
								valueIdx = 0;
							}

							rowValueIndex[n] = valueIdx;
							valueIdx++;
						}
					}
					else if( setting.isColumnLayout() )
					{
						int valueIdx = 0;
						for(int n=0; n < colValueIndex.length; n++)
						{
							if(valueIdx == valueCount)
							{
								valueIdx = 0;
							}

							colValueIndex[n] = valueIdx;
							valueIdx++;
						}

						for(int n=0; n < rowValueIndex.length; n++)
						{
							rowValueIndex[n] = 0;
						}
					}
				}
				else
				{
					for(int n=0; n < rowValueIndex.length; n++)
					{
						rowValueIndex[n] = 0;
					}
					for(int n=0; n < colValueIndex.length; n++)
					{
						colValueIndex[n] = 0;
					}
				}
			}
		}
		else
		{
			// Unfiltered path: the slot counts from countSpan, which also sets mdcSpans, sdcSpans
			// and the span sizes, are scaled by valueCount on the value axis.
			rowCount = countSpan("ROW");
			colCount = countSpan("COLUMN");

			if (setting.isRowLayout())
			{
				rowCount *= valueCount;
			}
			else if( setting.isColumnLayout())
			{
				colCount *= valueCount;
			}

			rowValueIndex = new int[rowCount];
			colValueIndex = new int[colCount];

			if ( valueCount > 1 )
			{
				if( setting.isRowLayout())
				{
					for( int n=0; n < colValueIndex.length; n++)
					{
						colValueIndex[n] = 0;
					}

					int valueIdx = 0;
					for( int n=0; n < rowValueIndex.length; n++)
					{
						if(valueIdx == valueCount)
						{
							valueIdx = 0;
						}

						rowValueIndex[n] = valueIdx;
						valueIdx++;
					}
				}
				else if( setting.isColumnLayout() )
				{
					int valueIdx = 0;
					for( int n=0; n < colValueIndex.length; n++)
					{
						if(valueIdx == valueCount)
						{
							valueIdx = 0;
						}

						colValueIndex[n] = valueIdx;
						valueIdx++;
					}

					for( int n=0; n < rowValueIndex.length; n++)
					{
						rowValueIndex[n] = 0;
					}
				}
			}
			else
			{
				for( int n=0; n < rowValueIndex.length; n++)
				{
					rowValueIndex[n] = 0;
				}

				for( int n=0; n < colValueIndex.length; n++)
				{
					colValueIndex[n] = 0;
				}
			}

			cells = new String[rowCount][colCount];

			// The key grids come from the span positions; buildKeyGrids runs countSpan again for
			// both axes.
			buildKeyGrids();

			Vector dataTypeList = setting.getValues();

			// For each value, every raw value is put in its slot. A slot hit by several data rows
			// collects them joined with '#', and getRowValue reduces them later.
			for(int n=0; n < valueCount; n++)
			{
				CrossTabDim tempDim = (CrossTabDim)dataTypeList.elementAt(n);
				Vector columnValues = tempDim.getValues();

				for(int i=0; i < columnValues.size(); i++)
				{
					int crossTabRow = 0;
					int crossTabCol = 0;

					// The axis that carries the values uses getCellIndex and the other uses
					// getSpanIndex; a negative result skips the value.
					if( setting.isRowLayout())
					{
						crossTabRow = getCellIndex("ROW", i, n);
						crossTabCol = getSpanIndex("COLUMN", i);
					}
					else if (setting.isColumnLayout() )
					{
						crossTabRow = getSpanIndex("ROW", i);
						crossTabCol = getCellIndex("COLUMN", i, n);
					}

					if( crossTabRow >= 0 && crossTabCol >= 0 )
					{
						if( cells[crossTabRow][crossTabCol] == null )
						{
							cells[crossTabRow][crossTabCol] = columnValues.elementAt(i).toString();
						}
						else
						{
							cells[crossTabRow][crossTabCol] = cells[crossTabRow][crossTabCol] + "#" + columnValues.elementAt(i).toString() ;
						}
					}
				}

				// Reduces only the slots of value n: every valueCount-th grid row from n in row
				// layout, every valueCount-th column from n in column layout.
				if (setting.isRowLayout() )
				{
					for(int b = n; b < rowCount; b += valueCount)
					{
						for( int c= 0; c < colCount; c++)
						{
							String result = cells[b][c];

							if (result != null)
							{
								cells[b][c] = getRowValue(result, tempDim.getExpression());
							}
						}
					}
				}
				else if (setting.isColumnLayout() )
				{
					for(int b = 0; b < rowCount; b++)
					{
						for( int c= n; c < colCount; c += valueCount)
						{
							String result = cells[b][c];

							if (result != null)
							{
								cells[b][c] = getRowValue(result, tempDim.getExpression());
							}
						}
					}
				}

				// column subtotals
				for( int i = mdcSpans.length - 2; i >= 0; i--)
				{
					// Levels are filled innermost first, because computeAggregate reads the
					// members of a subtotal from the next deeper level that has entries, and those
					// entries may themselves be subtotal slots.
					Vector spans = mdcSpans[i];
					int position = 0;

					for( int j=0; j < spans.size(); j++)
					{
						if (setting.isRowLayout())
						{
							// Row layout: each grid row of value n gets the subtotal, and
							// getFlatIndex turns the grid row back into its header slot.
							for( int o = n; o < rowCount; o += valueCount)
							{
								cells[o][((Integer) spans.elementAt(j)).intValue() - 1] = getSumCell(printContext, "COLUMN",
										getFlatIndex(o, n), ((Integer) spans.elementAt(j)).intValue() - 1, i, position, n);
							}
						}
						else if( setting.isColumnLayout() )
						{
							for( int o = 0; o < rowCount; o++)
							{
								// Column layout: the subtotal slot becomes a grid column through
								// toFlatIndex for value n.
								cells[o][toFlatIndex(((Integer) spans.elementAt(j)).intValue() - 1, n)] = getSumCell(printContext,
										"COLUMN", o, ((Integer) spans.elementAt(j)).intValue() - 1, i, position, n);
							}
						}
						position++;
					}
				}

				// row subtotals
				for( int k = sdcSpans.length - 2; k >= 0; k--)
				{
					// Row subtotals are filled the same way, with the axes swapped.
					Vector spans = sdcSpans[k];
					int position = 0;

					for( int l=0; l < spans.size(); l++)
					{
						if ( setting.isRowLayout() )
						{
							for( int q = 0; q < colCount; q++)
							{
								cells[toFlatIndex(((Integer) spans.elementAt(l)).intValue() - 1, n)][q] = getSumCell(printContext,
										"ROW", ((Integer) spans.elementAt(l)).intValue() - 1, q, k, position, n);
							}
						}
						else if( setting.isColumnLayout() )
						{
							for( int q = n; q < colCount; q += valueCount)
							{
								cells[((Integer) spans.elementAt(l)).intValue() - 1][q] = getSumCell(printContext, "ROW",
										((Integer) spans.elementAt(l)).intValue() - 1, getFlatIndex(q, n), k, position, n);
							}
						}

						position++;
					}
				}
			}
		}

		if (cellCache == null)
		{
			cellCache = new Hashtable();
		}

		if (rowKeyGridCache == null)
		{
			rowKeyGridCache = new Hashtable();
		}

		if (colKeyGridCache == null)
		{
			colKeyGridCache = new Hashtable();
		}

		if (rowDimCache == null)
		{
			rowDimCache = new Hashtable();
		}

		if (colDimCache == null)
		{
			colDimCache = new Hashtable();
		}

		if (settingCache == null)
		{
			settingCache = new Hashtable();
		}

		// The grid is cached before the sizes are measured; the size caches are filled after
		// measuring.
		settingCache.put(visibleKey, setting);
		rowDimCache.put(visibleKey, rowValueIndex);
		colDimCache.put(visibleKey, colValueIndex);
		rowKeyGridCache.put(visibleKey, rowKeyGrid);
		colKeyGridCache.put(visibleKey, colKeyGrid);
		cellCache.put(visibleKey, cells);

		// Sizes are reset here because the measuring below starts from zero.
		colWidths = null;
		rowHeights = null;
		rowGroupWidths = null;
		colGroupHeights = null;
		extraWidth = 0;
		extraHeight = 0;

		// 1 when values are stacked on rows, so titles add width; 0 when they run along columns,
		// so titles add height.
		int sumCP = 0;

		if (setting.isRowLayout())
		{
			sumCP = 1;
		}
		else if (setting.isColumnLayout())
		{
			sumCP = 0;
		}

		// For each column level, evaluates the column header item once per run of equal keys and
		// keeps the tallest result; subtotal ("H") keys are skipped.
		colGroupHeights = new int[colKeyGrid.length];

		for(int i = colKeyGrid.length - 1; i >= 0; i--)
		{
			String[] colGroup = colKeyGrid[i];
			int maxHeight = 0;
			String buffer = "";

			for(int j = 0; j < colGroup.length ; j++)
			{
				// buffer holds the previous key, so each run of equal keys is evaluated only once.
				if (!buffer.equals(colKeyGrid[i][j]) )
				{
					buffer = colKeyGrid[i][j];
					int groupOffset = parseIndex(colKeyGrid[i][j]);

					// cellCol points at the column being measured, so the header item's
					// expressions see that column.
					cellCol = j;

					if (colKeyGrid[i][j].indexOf('C') >= 0)
					{
						ReportItem colItem = findItem("CRCOLUMN", groupOffset);
						// The header item is given the level's value for this key before it is
						// evaluated and measured.
						colItem.setValue(setting.getValue("CRCOLUMN", groupOffset, getOffset(colKeyGrid[i][j], groupOffset)));
						ItemEvaluator.evaluateItem(printContext, this, colItem);
						maxHeight = Math.max( maxHeight, colItem.getHeight());
					}
				}
			}

			colGroupHeights[i] = maxHeight;
		}

		// Row levels are measured the same way, keeping the widest row header item per level.
		rowGroupWidths = new int[rowKeyGrid.length];

		for(int i = rowKeyGrid.length-1; i >= 0; i--)
		{
			String[] rowGroup = rowKeyGrid[i];
			int maxWidth = 0;
			String buffer = "";

			for(int j = 0; j < rowGroup.length ; j++)
			{
				if (!buffer.equals(rowKeyGrid[i][j]) )
				{
					buffer = rowKeyGrid[i][j];
					parseValueIndex(rowKeyGrid[i][j]);
					int groupOffset = parseIndex(rowKeyGrid[i][j]);

					cellRow = j;

					if (rowKeyGrid[i][j].indexOf('R') >= 0)
					{
						ReportItem rowItem = findItem("CRROW", groupOffset);

						rowItem.setValue(setting.getValue("CRROW", ((CRRowItem)rowItem).getIndex(), getOffset( rowKeyGrid[i][j], ((CRRowItem)rowItem).getIndex())));

						ItemEvaluator.evaluateItem(printContext, this, rowItem);

						maxWidth = Math.max(maxWidth, rowItem.getWidth());
					}
				}
			}

			rowGroupWidths[i] = maxWidth;
		}

		// Measures every cell with its data or sum item. Width and height expressions stored under
		// "2" and "3" override the item's own size, and the largest value per grid column and row
		// is kept.
		if( cells != null && cells.length > 0 && cells[0] != null && cells[0].length > 0 )
		{
			try
			{
				colWidths = new int[cells[0].length];
				rowHeights = new int[cells.length];

				for (int rowIdx = 0; rowIdx < cells.length; rowIdx++)
				{
					for (int colIdx = 0; colIdx < cells[rowIdx].length; colIdx++)
					{
						// The grid row and column are turned back into header positions to find
						// this cell's item and its value index.
						ReportItem dataItem = findDataItem(rowKeyGrid[rowItemCount - 1][getDataIndex(rowIdx, rowValueIndex[rowIdx], "ROW")],
								colKeyGrid[columnItemCount - 1][getDataIndex(colIdx, colValueIndex[colIdx], "COLUMN")], getDimIndex(rowIdx, colIdx));

						dataItem.setValue("" + cells[rowIdx][colIdx]);

						Hashtable expressions = dataItem.getExpressions();

						cellRow = rowIdx;
						cellCol = colIdx;

						Object widthExpression = expressions.get("2");

						int widthValue;
						if (widthExpression != null)
						{
							widthValue = Integer.valueOf(ItemEvaluator.evaluateExpression(printContext, this, (BorderValue) widthExpression));
						}
						else
						{
							widthValue = dataItem.getWidth();
						}

						colWidths[colIdx] = Math.max( colWidths[colIdx], widthValue );

						Object heightExpression = expressions.get("3");

						int heightValue;
						if (heightExpression != null)
						{
							// currentRow is set for height expressions, since RINDEX and RDINDEX
							// read it.
							currentRow = rowIdx;
							heightValue = Integer.valueOf(ItemEvaluator.evaluateExpression(printContext, this, (BorderValue) heightExpression));
						}
						else
						{
							heightValue = dataItem.getHeight();
						}

						rowHeights[rowIdx] = Math.max( rowHeights[rowIdx], heightValue );

						// In column layout, title height is measured on the first grid row only;
						// items that are neither data nor sum items are skipped.
						if( setting.hasTitle() && rowIdx == 0 && sumCP == 0 )
						{
							String key;

							if( dataItem instanceof CRDataItem )
							{
								key = ((CRDataItem)dataItem).getCRefitem();
							}
							else
							{
								if (!(dataItem instanceof CRSumItem))
								{
									continue;
								}
								// A sum item's title key appends "CRCOLUMN0" to its column
								// reference.
								key = ((CRSumItem)dataItem).getCRefitem() + "CRCOLUMN0";
							}

							ReportItem colTitleItem = findTitleItem(key, colValueIndex[colIdx]);

							if( colTitleItem.getVisible())
							{
								// 타이틀 아이템의 높이를 구한다
								ItemEvaluator.evaluateItem(printContext, this, colTitleItem);

								extraHeight = Math.max(extraHeight, colTitleItem.getHeight());
							}
						}
					}

					// Row layout: the title beside each grid row adds to extraWidth.
					if( setting.hasTitle() && sumCP != 0 )
					{
						ReportItem rowItem = findItemByKey("CRROW", rowKeyGrid[rowItemCount - 1][getDataIndex(rowIdx, rowValueIndex[rowIdx], "ROW")]);

						String key = rowItem.getType();

						if(key.equals("CRSUMHEADER"))
							key = key + ((CRSumHeaderItem)rowItem).getIndex() + ((CRSumHeaderItem)rowItem).getRefitem();
						else if(key.equals("CRROW"))
							key = key + ((CRRowItem)rowItem).getIndex();
						else if(key.equals("CRCOLUMN"))
							key = key + ((CRColumnItem)rowItem).getIndex();

						ReportItem rowTitleItem = findTitleItem(key, rowValueIndex[rowIdx]);

						if( rowTitleItem.getVisible())
						{
							ItemEvaluator.evaluateItem(printContext, this, rowTitleItem);

							extraWidth = Math.max(extraWidth, rowTitleItem.getWidth());
						}
					}
				}
			}
			catch (Exception e)
			{
				// A measuring failure is printed and leaves the sizes measured so far.
				e.printStackTrace();
			}
		}

		if (groupHeightsCache == null)
		{
			groupHeightsCache = new Hashtable();
		}

		if (groupWidthsCache == null)
		{
			groupWidthsCache = new Hashtable();
		}

		if (colWidthsCache == null)
		{
			colWidthsCache = new Hashtable();
		}

		if (rowHeightsCache == null)
		{
			rowHeightsCache = new Hashtable();
		}

		if (extraWidthCache == null)
		{
			extraWidthCache = new Hashtable();
		}

		if (extraHeightCache == null)
		{
			extraHeightCache = new Hashtable();
		}

		groupHeightsCache.put(visibleKey, colGroupHeights);
		groupWidthsCache.put(visibleKey, rowGroupWidths);
		// The size arrays are cached only when measuring created them.
		if( colWidths != null )
			colWidthsCache.put(visibleKey, colWidths);
		if( rowHeights != null )
			rowHeightsCache.put(visibleKey, rowHeights);
		extraWidthCache.put(visibleKey, "" + extraWidth);
		extraHeightCache.put(visibleKey, "" + extraHeight);
	}

	/**
	 * For each level and each subtotal position in sGroups[level], gives the index where that
	 * subtotal's group starts. Level 0 starts at 0. Level 1 starts one after the previous level-1
	 * subtotal, so subtotals at 3 and 7 give [0, 4]. Deeper levels start one after the nearest
	 * subtotal, among levels up to groupCount-2, lying between this subtotal and the previous one
	 * of the same level.
	 */
	private int[][] buildBoundaries(int[][] sGroups, int groupCount) {
		int[][] bounds = new int[groupCount][];

		bounds[0] = new int[1];
		bounds[0][0] = 0;

		// The general loop runs only with three or more levels; level 1 is recomputed after it in
		// every case.
		if(groupCount > 2) {
			for(int level = groupCount - 1; level >= 1; level--) {
				bounds[level] = new int[sGroups[level].length];
				int prevIndex = 0;

				for(int j = 0; j < bounds[level].length; j++) {
					int currIndex = sGroups[level][j];
					if(j > 0) {
						prevIndex = sGroups[level][j - 1];
					}
					for(int k = groupCount - 2; k >= 0; k--) {
						for(int l = 0; l < sGroups[k].length; l++) {
							int index = sGroups[k][l];
							if(index > prevIndex && index < currIndex) {
								prevIndex = index;
							}
						}
					}
					// The first group with no earlier subtotal starts at 0; any other group starts
					// one past the subtotal found.
					bounds[level][j] = prevIndex + ((j == 0 && prevIndex == 0) ? 0 : 1);
				}
			}
		}
		if(groupCount > 1) {
			bounds[1] = new int[sGroups[1].length];
			for(int i = 0; i < bounds[1].length; i++) {
				if(i == 0) {
					bounds[1][i] = 0;
				}
				else {
					bounds[1][i] = sGroups[1][i - 1] + 1;
				}
			}
		}

		return bounds;
	}

	/**
	 * Turns the tree walk in keyList into a key per level and grid position. Each leaf entry
	 * writes one position with the current ordinal of every level. When the walk moves back up,
	 * subtotal positions are written for each level that closed, and the remaining open levels are
	 * closed at the end. Example with two levels and the walk A x, y, B x: A-x, A-y, A subtotal,
	 * B-x, B subtotal, grand total, six positions.
	 */
	private String[][] buildAxisKeys(String dimension, Vector spanKeys, Vector keyList, int levelCount, int keyCount, int[] levelCounts) {
		String[][] keys = new String[levelCount][keyCount];

		int column = 0;
		int previousLevel = 0;

		Vector[] levelKeys = new Vector[levelCount];
		int[] levelChanges = new int[levelCount];
		int[] levelSizes = new int[levelCount];

		for(int n=0; n < spanKeys.size(); n++)
		{
			levelKeys[n] = (Vector)spanKeys.elementAt(n);
			levelSizes[n] = levelKeys[n].size();
		}

		// Level 0 has one subtotal position, the grand total; each deeper level is sized by
		// levelCounts[level - 1].
		colSpans = new int[levelCount][];
		colSpans[0] = new int[1];

		for(int n=1; n < levelCount; n++)
		{
			colSpans[n] = new int[levelCounts[n-1]];
		}

		colSpanCounts = new int[levelCount];

		for (int n = 0; n < levelCount; n++)
		{
			colSpanCounts[n] = 0;
			levelChanges[n] = 0;
		}

		// A level without a sum header still gets subtotal positions, but they are flagged hidden
		// and removed later.
		boolean[] toProcess;

		if(dimension.equals("C"))
		{
			toProcess = new boolean[columnItemCount];

			Vector xItems = setting.getColumns();

			for(int i=columnItemCount-1; i >= 0; i--)
			{
				toProcess[i] = !((CrossTabDim)xItems.elementAt(i)).hasSumHeader();
			}
		}
		else
		{
			toProcess = new boolean[rowItemCount];

			Vector yItems = setting.getRow();

			for(int j=rowItemCount-1; j >= 0; j--)
			{
				toProcess[j] = !((CrossTabDim)yItems.elementAt(j)).hasSumHeader();
			}
		}

		colHidden = new int[keyCount];
		colHiddenCount = 0;

		Vector[] rows = new Vector[levelCount];

		for (int i = 0; i < levelCount; i++)
		{
			rows[i] = new Vector();
		}

		for(int k=0; k < keyList.size(); k++)
		{
			// each entry is "<level> <value>"
			String indexString = keyList.elementAt(k).toString();

			int separator = indexString.indexOf(" ");

			int level = Integer.parseInt(indexString.substring( 0, separator ));

			String value = indexString.substring(separator+1);

			rows[level].add(value);

			// valueIndex is the ordinal of this node at its level; it counts repeats under
			// different parents and is not a distinct-value index.
			int valueIndex = rows[level].size() - 1;

			if (level != previousLevel)
			{
				levelChanges[level]++;
			}

			// A single level has no subtotals inside the walk, so each entry is one position.
			if(levelCount == 1)
			{
				keys[0][column] = valueIndex + dimension + "0";
				column++;
			}
			else
			{
				// A leaf entry fills every level at this position with the last ordinal seen at
				// that level.
				if ( level == levelCount - 1 )
				{
					for(int j=0; j < levelCount; j++)
					{
						keys[j][column] = (rows[j].size() - 1) + dimension + j;
					}

					column++;
				}
				else if ( previousLevel > level )
				{
					// Moving up from previousLevel to level closes previousLevel - level groups,
					// innermost first, and each takes one subtotal position.
					for(int l=0; l < previousLevel - level; l++)
					{
						for(int o = previousLevel - l; o < levelCount; o++)
						{
							keys[o][column] = "H" + (previousLevel - l);

							if ( o == (previousLevel - l) )
							{
								colSpans[previousLevel - l][colSpanCounts[previousLevel - l]++] = column;
							}

							if(toProcess[previousLevel - l] && colHidden[column] != 1)
							{
								colHidden[column] = 1;

								colHiddenCount++;
							}
						}

						for(int o = 0; o < previousLevel - l; o++)
						{
							// Outer levels keep their current ordinal. At level itself the new
							// value is already added, so size - 2 points back to the group being
							// closed.
							keys[o][column] = (rows[o].size() - (level == o ? 2 : 1)) + dimension + o;
						}

						column++;
					}
				}
				previousLevel = level;
			}
		}

		// End of the walk: a single level gets its grand total; otherwise every open level down to
		// 0 is closed.
		if (levelCount == 1)
		{
			keys[0][column] = "H0";
			colSpans[0][0] = column;

			if( toProcess[0] && colHidden[column] != 1)
			{
				colHidden[column] = 1;

				colHiddenCount++;
			}
		}
		else if (previousLevel > 0)
		{
			for(int l = 0; l <= previousLevel; l++)
			{
				for(int o = previousLevel - l; o < levelCount; o++)
				{
					keys[o][column] = "H" + (previousLevel - l);

					if ( o == (previousLevel - l) )
					{
						colSpans[previousLevel - l][colSpanCounts[previousLevel - l]++] = column;
					}

					if(toProcess[previousLevel - l] && colHidden[column] != 1)
					{
						colHidden[column] = 1;

						colHiddenCount++;
					}
				}

				for(int o = 0; o < previousLevel - l; o++)
				{
					keys[o][column] = (rows[o].size() - 1) + dimension + o;
				}

				column++;
			}
		}

		// The per-level lists become the dimensions' distinct values, which getOffset and
		// computeAggregate read later.
		if(dimension.equals("C"))
		{
			for(int h=0; h < levelCount; h++)
			{
				setting.getDim("CRCOLUMN", h).setDistinctValues(rows[h]);
			}
		}
		else
		{
			for(int h=0; h < levelCount; h++)
			{
				setting.getDim("CRROW", h).setDistinctValues(rows[h]);
			}
		}

		return keys;
	}

	/**
	 * Value index of a grid cell: read along rows in row layout and along columns in column
	 * layout.
	 */
	private int getDimIndex(int row, int col)
	{
		int iDX = 0;

		if (setting.isRowLayout())
		{
			iDX = rowValueIndex[row];
		}
		else if (setting.isColumnLayout())
		{
			iDX = colValueIndex[col];
		}

		return iDX;
	}

	/**
	 * Turns a grid index back into a header position by removing the value slot and dividing by
	 * valueCount on the value axis. Example: in column layout with 3 values, grid column 7 with
	 * value index 1 gives (7 - 1) / 3 = 2.
	 */
	private int getDataIndex(int index, int defaultValue, String dimension)
	{
		int scale = 1;

		if(dimension.equals("COLUMN"))
		{
			if (setting.isColumnLayout())
			{
				scale = valueCount;
			}
		}
		else if(dimension.equals("ROW") && setting.isRowLayout())
		{
			scale = valueCount;
		}

		return (index-defaultValue)/scale;
	}

	/**
	 * Inverse of getDataIndex on the value axis: header position 2 and value 1 with 3 values give
	 * 7.
	 */
	private int toFlatIndex(int hIndex, int dataIndex)
	{
		return hIndex*valueCount + dataIndex;
	}

	/**
	 * Like getDataIndex, but always divides by valueCount.
	 */
	private int getFlatIndex(int key, int defaultValue)
	{
		return (key-defaultValue)/valueCount;
	}

	public final int getY()
	{
		return pageY;
	}

	public final void setY(int y)
	{
		pageY = y;
	}

	public final void addContainer(ItemContainer container)
	{
		super.addContainer(container);
	}

	public final void setLastPage(boolean tof)
	{
		lastPage = tof;
	}

	public final boolean isLastPage()
	{
		return lastPage;
	}

	public final boolean isPageOverflow() {
		return pageOverflow;
	}

	public final void setPageBreak(boolean pageBreak){
		this.pageBreak = pageBreak;
	}

	/**
	 * Stacks the containers: each one starts where the previous one ends, and the first starts at
	 * 0.
	 */
	public final void arrangeContainers()
	{
		for (int i = 0; i < getContainerCount(); i++)
		{
			ItemContainer container = getContainerAt(i);

			if (i == 0)
			{
				container.setStartY(0);
			}
			else
			{
				container.setStartY(getContainerAt(i - 1).getEndY());
			}
		}
	}

	/**
	 * Returns null, after logging, when super.clone fails.
	 */
	public final Object clone()
	{
		CrossTabComponent ctc = null;
		try {
			ctc = (CrossTabComponent) super.clone();
		}
		catch( Exception e ) {
			DataLogger.log( "CrossTabComponent: "+ e.getMessage() );
		}
		return ctc;
	}

	/**
	 * 1-based field index in the query metadata, matching the tagged rows in contentRows; 0 when
	 * the field or the metadata is missing.
	 */
	public final int getColumnIndex(PrintContext printContext, String fieldName) {
		try {
			return printContext.getMetaColumnSet(getSqlId()).getColumnIndex(fieldName) + 1;
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Logs and returns "0" when either index lies outside the grid.
	 */
	public final String getCellValue(int x, int y) {
		try {
			return cells[x][y];
		}
		catch(Exception e) {
			DataLogger.log("Error(Expr : getValue("+x+","+y+") - " + e.getMessage());
			return "0";
		}
	}

	/**
	 * Resolves an expression identifier. References to another component are passed to that
	 * component, and other references are mapped through the print context. Then global
	 * parameters, system properties and parameter functions are tried, then the cross-tab
	 * identifiers DATA, CINDEX, RINDEX, CDINDEX, RDINDEX, COLUMNn and ROWn, and finally a field of
	 * the current data row. Any exception gives the empty string.
	 */
	public final String getValue(PrintContext printContext, String identifier)
	{
		try
		{
			if (isReference(identifier))
			{
				ReportContainer rcdi = printContext.getComponent(identifier.substring(3));

				//자신이 아닌경우에는 해당 컴포넌트에 변수값을 요청한다.
				if( this != rcdi )
				{
					if (rcdi instanceof DataComponent)
					{
						return ((DataComponent)rcdi).getValue( printContext, identifier );
					}
					if (rcdi instanceof ReportBand)
					{
						return ((ReportBand)rcdi).getValue( printContext, identifier );
					}
					if (rcdi instanceof CrossTabComponent)
					{
						return ((CrossTabComponent)rcdi).getValue( printContext, identifier );
					}
					if (rcdi instanceof ChartBuilder)
					{
						return ((ChartBuilder)rcdi).getValue( printContext, identifier );
					}
					if (rcdi instanceof ReportComponent)
					{
						return ((ReportComponent)rcdi).getValue( printContext, identifier );
					}
				}

				// A reference to this component becomes a field name. If no such field exists and
				// the name is neither a global parameter nor a system property, the name is
				// evaluated as an expression, and the default value is used when the result equals
				// the name.
				String rafId = printContext.getReferenceName(identifier.substring(3));

				if( getColumnIndex( printContext, rafId) == 0 && !isGlobalParam(identifier) && !isSystemProperty(identifier))
				{
					String defVal = printContext.getDefaultValue(identifier.substring(3));
					String result = ReportTextHelper.getReportValue(printContext, this, ExprParser.parse(rafId));

					return rafId.equals( result ) ? defVal : result;
				}
				identifier = rafId;
			}

			String resultValue;

			if (isGlobalParam(identifier))
			{
				resultValue = printContext.getArguments().getValue(identifier.substring(3));
			}
			else if (isSystemProperty(identifier))
			{
				resultValue = SystemProps.getProperty(identifier.substring(4));
			}
			else if (isParamFunction(identifier))
			{
				// A parameter function carries its name between the three-character prefix and
				// ']'; the rest is passed as the argument.
				int seperator = identifier.indexOf("]");
				String name = identifier.substring(3, seperator);
				seperator++;
				resultValue = DataFetcher.getParamValue(printContext, name, identifier.substring(seperator)).toString();
			}
			else if (identifier.equals("DATA"))
			{
				// DATA reads the cell at cellRow and cellCol, so callers set those fields before
				// evaluating.
				resultValue = cells[cellRow][cellCol];
			}
			else if (identifier.equals("CINDEX"))
			{
				resultValue = Integer.toString(cellCol);
			}
			else if (identifier.equals("RINDEX"))
			{
				resultValue = Integer.toString(currentRow);
			}
			else if (identifier.equals("CDINDEX"))
			{
				// CDINDEX and RDINDEX give header positions rather than grid indexes, through
				// getDataIndex.
				resultValue = Integer.toString(getDataIndex(cellCol, colValueIndex[cellCol], "COLUMN"));
			}
			else if (identifier.equals("RDINDEX"))
			{
				resultValue = Integer.toString(getDataIndex(currentRow, rowValueIndex[currentRow], "ROW"));
			}
			else if (identifier.length() > 6 && identifier.substring(0, 6).equals("COLUMN"))
			{
				// COLUMNn uses a 1-based level: "COLUMN2" reads level 1's value for the current
				// column.
				int column = new Integer(identifier.substring(6, identifier.length())).intValue() - 1;
				resultValue = setting.getValue("CRCOLUMN", column, getOffset( colKeyGrid[column][getDataIndex(cellCol, colValueIndex[cellCol], "COLUMN")], column));
			}
			else if (identifier.length() > 3 && identifier.substring(0, 3).equals("ROW"))
			{
				int column = new Integer(identifier.substring(3, identifier.length())).intValue() - 1;
				resultValue = setting.getValue("CRROW", column, getOffset( rowKeyGrid[column][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")], column));
			}
			else
			{
				// Without a row index from the print context, the search starts at currentRow and
				// looks for a data row: backward when the starting row's tag starts with "GF",
				// forward otherwise.
				int rowNum;
				if (printContext.rowIndex == -1)
				{
					rowNum = currentRow;
					String type = (String) ((Vector) filteredRows.elementAt(rowNum)).elementAt(0);

					while (!((String) ((Vector) filteredRows.elementAt(rowNum)).elementAt(0)).equals("DA"))
					{
						if(type.length() > 2 && type.substring(0,2).equals("GF"))
						{
							rowNum--;
							continue;
						}
						rowNum++;
					}
				}
				else
				{
					rowNum = printContext.rowIndex;
				}

				// The field is read from the found row by its 1-based index.
				resultValue = (String) ((Vector) filteredRows.elementAt(rowNum)).elementAt(getColumnIndex(printContext, identifier));
			}

			return resultValue;
		}
		catch (Exception exception)
		{
			return "";
		}
	}

	/**
	 * Splits a '#'-joined cell of raw values, trims each part and reduces them with the
	 * expression's aggregate function; null gives the empty string.
	 */
	public final String getRowValue(String string, String expression) {
		String maxValue = "";

		if(string == null) {
			return maxValue;
		}

		TextLines tokenizer = new TextLines(string, "#");

		int maxTokens = tokenizer.countTokens();

		String[] tokenList = new String[maxTokens];

		for(int i=0; i < maxTokens; i++) {
			tokenList[i] = tokenizer.nextToken().trim();
		}

		return aggregate(tokenList, expression);
	}

	/**
	 * Same as getRowValue, for values already held in a Vector.
	 */
	public final String aggregateList(Vector vector, String expression) {
		String[] tokenList = new String[vector.size()];

		for(int i=0; i < vector.size(); i++) {
			tokenList[i] = vector.elementAt(i).toString();
		}

		return aggregate(tokenList, expression);
	}

	/**
	 * Takes the function name from the text before the last '(' that precedes the first ')', after
	 * any operator; for "sum(:DATA)" the name is sum, and a '(' at position 0 leaves no name.
	 * Recognised functions parse each token as a number, reading unparsable ones as 0; other names
	 * join the tokens with spaces. Whole results print without decimals, so 6.0 becomes "6" and
	 * 2.5 stays "2.5".
	 */
	public final String aggregate(String[] tokenList, String expression) {
		int maxTokens = tokenList.length;
		int function = -1;
		double numericValue = 0;

		int m = ExprScanner.indexOfChar(expression, ')');

		String dataFunction = "";

		if( m != -1)
		{
			int n = ExprScanner.lastIndexOfChar(expression.substring(0,m),'(');

			if ( n > 0 )
			{
				int o = ExprScanner.findOperator(expression.substring(0,n));
				if ( o != -1)
				{
					dataFunction = expression.substring(o + 1,n);
				}
				else
				{
					dataFunction = expression.substring(0,n);
				}
			}
		}

		if(dataFunction.equals("sum")) {
			function = SUM;
		}
		else if(dataFunction.equals("count")) {
			function = COUNT;
		}
		else if(dataFunction.equals("max")) {
			function = MAX;
		}
		else if(dataFunction.equals("min")) {
			function = MIN;
		}
		else if(dataFunction.equals("avg")) {
			function = AVG;
		}

		String saved = "";
		double savedValue = 0.0;
		for(int i=0; i < maxTokens; i++) {
			String currentValue = tokenList[i].trim();

			if(function != -1) {
				try {
					numericValue = Double.valueOf(currentValue);
				}
				catch(Exception e) {
					numericValue = 0;
				}
			}
			switch(function) {
				case SUM:
					if(i > 0) {
						savedValue += numericValue;
					}
					else {
						savedValue = numericValue;
					}
					break;
				// COUNT counts every token, numeric or not.
				case COUNT:
					savedValue = i + 1;
					break;
				case MAX:
					if(i > 0) {
						savedValue = Math.max(savedValue, numericValue);
					}
					else {
						savedValue = numericValue;
					}
					break;
				case MIN:
					if(i > 0) {
						savedValue = Math.min(savedValue, numericValue);
					}
					else {
						savedValue = numericValue;
					}
					break;
				case AVG:
					if(i > 0) {
						savedValue += numericValue;
					}
					else {
						savedValue = numericValue;
					}
					break;
				default:
					if(i > 0) {
						saved = saved + " " + currentValue;
					}
					else {
						saved = currentValue;
					}
					break;
			}
		}

		// AVG divides the sum by the token count; with no tokens this divides 0 by 0 and prints
		// NaN.
		if(function == AVG) {
			savedValue /= maxTokens;
		}

		String maxValue;
		if(function != -1) {
			if(savedValue - (int)savedValue == 0.0) {
				maxValue = Integer.toString((int)savedValue);
			}
			else {
				maxValue = Double.toString(savedValue);
			}
		}
		else {
			maxValue = saved;
		}

		return maxValue;
	}

	/**
	 * Subtotal for header position x and grid column y, or grid row x and header position y for
	 * row subtotals, using the sum item found for the last-level keys there and value defIDX.
	 */
	public final String getSumCell(PrintContext printContext, String owner, int x, int y, int xLevel, int yLevel, int defIDX) {
		return computeAggregate(printContext, owner,
				(CRSumItem)findDataItem(rowKeyGrid[rowItemCount - 1][x], colKeyGrid[columnItemCount - 1][y], defIDX),
				x, y, xLevel, yLevel, defIDX);
	}

	/**
	 * Computes one subtotal by evaluating the sum item's expression at each member cell and
	 * combining the numbers. The members are the slots of the next deeper level that has entries,
	 * starting from xLevel. arraySize is the product of the distinct counts down to that level,
	 * and subtotal number yLevel covers members yLevel * arraySize onward. Example with 2 outer
	 * and 3 inner values: the grand total reads the inner subtotals at 4 and 8, and the second
	 * inner subtotal reads leaves 5, 6 and 7.
	 */
	public final String computeAggregate(PrintContext printContext, String owner, CRSumItem dataItem, int rowIndex, int colIndex, int xLevel, int yLevel, int defIDX) {
		String result = "";
		boolean resultFound = false;

		try {
			double value = 0.0;

			int function = getAggregateType(dataItem.getColumnName());

			Vector temp = null;
			int arraySize = 1;

			if(owner.equals("COLUMN"))
			{
				Vector cols = setting.getColumns();

				for(int offset = xLevel; offset < mdcSpans.length - 1; offset++)
				{
					temp = mdcSpans[offset+1];
					arraySize *= ((CrossTabDim)cols.elementAt(offset)).getDistinctValues().size();

					if( temp.size() != 0 )
					{
						break;
					}
				}
			}
			else if(owner.equals("ROW"))
			{
				Vector rows = setting.getRow();

				for(int offset = xLevel; offset < sdcSpans.length - 1; offset++)
				{
					temp = sdcSpans[offset+1];
					arraySize *= ((CrossTabDim)rows.elementAt(offset)).getDistinctValues().size();

					if( temp.size() != 0 )
					{
						break;
					}
				}
			}

			int searchLevel = arraySize*yLevel;

			// The fixed axis index is turned into a grid index for value defIDX; the member axis
			// index is set per member below.
			if( setting.isRowLayout() )
			{
				rowIndex = toFlatIndex(rowIndex, defIDX);
			}
			else if( setting.isColumnLayout() )
			{
				colIndex = toFlatIndex(colIndex, defIDX);
			}

			int cnt = 0;

			for(int offset = 0; offset < arraySize; offset++)
			{
				if(owner.equals("COLUMN"))
				{
					colIndex = ((Integer)temp.elementAt(searchLevel+offset)).intValue()-1;

					if( setting.isColumnLayout() )
					{
						colIndex = toFlatIndex(colIndex, defIDX);
					}
				}
				else if(owner.equals("ROW"))
				{
					rowIndex = ((Integer)temp.elementAt(searchLevel+offset)).intValue()-1;

					if( setting.isRowLayout() )
					{
						rowIndex = toFlatIndex(rowIndex, defIDX);
					}
				}

				double dataValue;

				try
				{
					cellRow = rowIndex;
					cellCol = colIndex;

					// Filtered mode counts a member toward the average when it has a value, or
					// when it is empty but its row has any value; resultFound records that a real
					// value was seen.
					if ( filtered)
					{
						if( cells[rowIndex][colIndex] == null )
						{
							boolean rowHasData = false;

							for( int t=0; t < colCount; t++)
							{
								if( cells[rowIndex][t] != null )
								{
									rowHasData = true;
									break;
								}
							}

							if( rowHasData )
							{
								cnt++;
							}
						}
						else
						{
							resultFound = true;
							cnt++;
						}
					}
					else
					{
						cnt++;
					}

					// cellRow and cellCol point at the member, so the item's expression reads it;
					// an unreadable result counts as 0.
					dataValue = Double.parseDouble(ItemEvaluator.evaluateString(printContext, this, dataItem.getColumnName()));
				}
				catch(Exception e)
				{
					dataValue = 0.0;
				}

				// AVG is summed here and divided by cnt after the loop.
				if (function == AVG)
				{
					value = accumulate(value, dataValue, SUM, offset);
				}
				else
				{
					value = accumulate(value, dataValue, function, offset);
				}
			}

			if( function == AVG )
			{
				value /= cnt;
			}

			if(value - (int)value == 0.0)
			{
				result = Integer.toString((int)value);
			}
			else
			{
				result = Double.toString(value);
			}
		}
		catch(Exception e)
		{
		}

		// In filtered mode, a subtotal with no member value stays null, so the cell shows nothing.
		if(filtered && !resultFound)
		{
			result = null;
		}

		return result;
	}

	/**
	 * Matches by substring in the order sum, count, max, min, avg; the first hit wins, and 0 means
	 * none matched.
	 */
	public final int getAggregateType(String token) {
		if(token.indexOf("sum(") != -1) {
			return SUM;
		}
		if(token.indexOf("count(") != -1) {
			return COUNT;
		}
		if(token.indexOf("max(") != -1) {
			return MAX;
		}
		if(token.indexOf("min(") != -1) {
			return MIN;
		}
		return token.indexOf("avg(") == -1 ? 0 : AVG;
	}

	/**
	 * Combines one value into a running result; offset 0 starts the result with this value.
	 */
	public final double accumulate(double sumValue, double data, int type, int offset)
	{
		double result;

		switch(type)
		{
			case SUM:
				result = offset > 0 ? sumValue + data : data;
				break;
			// COUNT adds 1 for a positive value and the value itself otherwise, so 0 adds nothing.
			case COUNT:
			{
				double fData = data > 0 ? 1.0 : data;
				result = offset > 0 ? sumValue + fData : fData;
				break;
			}
			case MAX:
				result = offset > 0 ? Math.max(sumValue, data) : data;
				break;
			case MIN:
				result = offset > 0 ? Math.min(sumValue, data) : data;
				break;
			case AVG:
				result = offset > 0 ? sumValue + data : data;
				break;
			default:
				result = 0.0;
				break;
		}

		return result;
	}

	/**
	 * Outside buildGrid's subtotal pass, evaluates the argument for one value and returns it as a
	 * double string; COUNT gives "1.0" when a value exists. A parse failure gives "0", and an
	 * unknown type gives the empty string.
	 */
	public final String evaluateAggregate( PrintContext printContext, BorderValue evaluator, int type )
	{
		if( aggregating )
		{
			return finishAggregate(type);
		}

		double countValue = 0;

		String result = "";

		try
		{
			String txtSum = ExprParser.getValue(printContext, evaluator);

			switch (type)
			{
				case SUM:
					result = new Double(Double.parseDouble(txtSum)).toString();
					break;
				case COUNT:
					if (txtSum != null)
						countValue = 1.0;

					result = new Double(countValue).toString();
					break;
				case MAX:
					result = new Double(Double.parseDouble(txtSum)).toString();
					break;
				case MIN:
					result = new Double(Double.parseDouble(txtSum)).toString();
					break;
				case AVG:
					result = new Double(Double.parseDouble(txtSum)).toString();
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			result = "0";
		}
		return result;
	}

	/**
	 * Aggregates the collected member values. An empty list gives the empty string, and an
	 * unparsable value makes the result 0. The result is printed as a double, for example "6.0".
	 */
	private String finishAggregate(int type)
	{
		double value = 0;

		if( aggregateValues.size() < 1) return "";

		try
		{
			switch (type)
			{
				case SUM:
					for (int i=0; i < aggregateValues.size(); i++)
					{
						value += new Double(aggregateValues.get(i).toString());
					}
					break;
				case COUNT:
					value = aggregateValues.size();
					break;
				case MAX:
					for (int i=0; i < aggregateValues.size(); i++)
					{
						double current = new Double(aggregateValues.get(i).toString()).doubleValue();
						value = i == 0 ? current : Math.max(value, current);
					}
					break;
				case MIN:
					for (int i=0; i < aggregateValues.size(); i++)
					{
						double current = new Double(aggregateValues.get(i).toString()).doubleValue();
						value = i == 0 ? current : Math.min(value, current);
					}
					break;
				case AVG:
					for (int i=0; i < aggregateValues.size(); i++)
					{
						value += new Double(aggregateValues.get(i).toString());
					}
					value /= aggregateValues.size();
					break;
				default:
					value = 0;
					break;
			}
		}
		catch (Exception e)
		{
			value = 0;
		}
		return "" + value;
	}

	/**
	 * Draws the cross-tab for one page and returns how far the drawn height went past the
	 * component height. A fresh call prepares the grid for the band; a call made after a page
	 * break or column overflow continues from the saved row and column. Each page draws the top
	 * band, the header corner and the column headers that fit, then one line per grid row, then
	 * the footer. Item sizes and size expressions changed while drawing are restored before
	 * returning.
	 */
	public final int drawPage(PrintContext printContext, Graphics2D g2, int index, boolean header, Vector bandVector, double ratio, int dims, int y, boolean processed, int prevSize)
	{
		boolean inBand = false;

		if ( bandVector != null && bandVector.size() >= 1 )
		{
			// The band values, each after its length, form the cache key; without bands the key is "ALL".
			visibleKey = "";
			for( int i = 0; i < bandVector.size(); i++)
			{
				String key = (String)bandVector.elementAt(i);

				// Prefixing each value with its length keeps ["AB","C"] ("2:AB1:C") apart from
				// ["A","BC"] ("1:A2:BC").
				visibleKey = visibleKey + key.length() + ":" + key;
			}
		}
		else
		{
			visibleKey = "ALL";
		}

		// Original sizes of the "CM" items, restored at the end because drawing resizes the
		// header, title and cell items.
		Hashtable savedWidths = new Hashtable();
		Hashtable savedHeights = new Hashtable();

		ItemContainer container = getContainer("CM");

		for (int i = 0; i < container.getItemCount(); i++)
		{
			ReportItem item = container.getItem(i);
			savedWidths.put(item.getId(), "" + item.getWidth());
			savedHeights.put(item.getId(), "" + item.getHeight());
		}

		// A cached setting for this band is reused; otherwise the setting is rebuilt from the
		// items.
		if (settingCache != null && settingCache.get(visibleKey) != null)
		{
			setting = (CrossTabSetting)settingCache.get(visibleKey);
		}
		else
		{
			setting = null;
			refreshSetting();
		}

		// Only a fresh start filters and prepares the data; continuing pages keep the current grid
		// and cursors.
		if( !pageBreak && !pageOverflow )
		{
			currentRow = 0;
			setLastPage(false);
			setLayoutDone(false);

			filterAndPrepare(printContext, bandVector, header, inBand);
		}

		// Title items are created once, on the first call that finds none.
		if (!hasTitleItem())
		{
			layoutTitles(printContext);
		}

		pageY = y;

		startY = index + getRy();

		// A first call may use the whole component height. A continued call gets prevSize minus
		// the distance from the parent's base to startY, or, when the page's sections have more
		// than one band, prevSize plus the first band's top minus startY.
		if( !processed )
		{
			limitY = getRheight();
		}
		else
		{
			// page break 처리 후 남은 시작 위치 값 처리
			limitY = prevSize - (startY - getParent().getBaseY());

			ItemContainer container1 = printContext.getRenderer().getContainerAt(1);

			if (container1 != null && container1.hasSections())
			{
				int pageIndex = container1.getPageIndex();
				int bandCount;

				if (pageIndex > 1)
				{
					bandCount = container1.getSection(pageIndex - 2).getBandCount();
				}
				else
				{
					bandCount = container1.getBandCount();
				}

				if( bandCount > 1 )
				{
					int bandPos;

					if (pageIndex > 1)
					{
						bandPos = container1.getSection(pageIndex - 2).getBand(0).getTop();
					}
					else
					{
						bandPos = container1.getBand(0).getTop();
					}

					//추가된 밴드가 있다면 공간을 그만큼 더해준다.
					limitY = prevSize + bandPos - startY;
				}
			}
		}

		startX = getRx() + dims;

		// A horizontal overflow redraws the rows of the page just drawn for the next column slice;
		// otherwise the current row is remembered for that case.
		if (pageOverflow)
			currentRow = savedRow;
		else
			savedRow = currentRow;

		// When printContext.partialPage is set and no column overflow is pending, a grid whose
		// currentRow is below rowItemCount + 2 is not drawn; only the part of pageY beyond the
		// component height is returned.
		if (!pageOverflow && printContext.partialPage && currentRow < rowItemCount + 2)
		{
			return pageY > getRheight() ? pageY - getRheight() : 0;
		}

		CRHeaderItem corner = (CRHeaderItem)findItem("CRHEADER", -1);

		headerDrawn = false;

		int saveRowGroup = startX;
		int[] spanTops = new int[rowItemCount];
		int[] rowAccum = new int[rowItemCount];

		for (int jc = 0; jc < spanTops.length; jc++)
		{
			rowAccum[jc] = 0;
		}

		ReportItem[] rowPending = new ReportItem[rowItemCount];

		skipFooter = pageOverflow;

		int widthOffset = 0;
		int heightFrom = 0;

		for( int i=0; i < rowGroupWidths.length; i++)
			widthOffset += rowGroupWidths[i];

		for( int i=0; i < colGroupHeights.length; i++)
			heightFrom += colGroupHeights[i];

		// The corner spans all row header levels plus the title width, and all column header
		// levels plus the title height.
		corner.setWidth(widthOffset+extraWidth);
		corner.setHeight(heightFrom+extraHeight);

		int setRow = 0;

		if( setting.isRowLayout() )
		{
			setRow = 1;
		}
		else if ( setting.isColumnLayout() )
		{
			setRow = 0;
		}

		// The width and height expressions ("2" and "3") of the items are saved here, because the
		// resizing below removes them from the header and title items; they are put back at the
		// end.
		Hashtable widthExpressions = new Hashtable();
		Hashtable heightExpressions = new Hashtable();

		ItemContainer items = getContainer("CM");

		for (int i = 0; i < items.getItemCount(); i++)
		{
			ReportItem item = items.getItem(i);
			Object value;

			if ((value = item.getExpressions().get("2")) != null)
			{
				widthExpressions.put(item.getId(), value);
			}

			Object value1;

			if ((value1 = item.getExpressions().get("3")) != null)
			{
				heightExpressions.put(item.getId(), value1);
			}

			String type = item.getType();

			// A column sum header spans the column levels from its own level to the last; a row
			// sum header spans the row levels from its own level across.
			if(type.equals("CRSUMHEADER"))
			{
				CRSumHeaderItem sumHeader = (CRSumHeaderItem)item;

				int level = sumHeader.getIndex();

				if( sumHeader.getRefitem().indexOf("CRCOLUMN") != -1 )
				{
					int tempHeight = 0;

					for( int k = colGroupHeights.length - 1; k >= level; k--)
					{
						tempHeight += colGroupHeights[k];
					}

					item.setHeight(tempHeight);
					item.getExpressions().remove("3");
				}
				else if( sumHeader.getRefitem().indexOf("CRROW") != -1 )
				{
					int tempWidth = 0;

					for(int k = rowGroupWidths.length - 1; k >= level; k--)
					{
						tempWidth += rowGroupWidths[k];
					}

					item.setWidth(tempWidth);
					item.getExpressions().remove("2");
				}
			}
			else if (type.equals("CRTITLE"))
			{
				// Titles take the measured extra width in row layout and the measured extra height
				// in column layout.
				if ( setRow != 0)
				{
					item.setWidth(extraWidth);
					item.getExpressions().remove("2");
				}
				else
				{
					item.setHeight(extraHeight);
					item.getExpressions().remove("3");
				}
			}
			else if (type.equals("CRROW"))
			{
				item.setWidth(rowGroupWidths[((CRRowItem)item).getIndex()]);
				item.getExpressions().remove("2");
			}
			else if (type.equals("CRCOLUMN"))
			{
				item.setHeight(colGroupHeights[((CRColumnItem)item).getIndex()]);
				item.getExpressions().remove("3");
			}
		}

		// The loop runs one step past the last grid row; that step draws the footer band.
		while (currentRow < rowCount + 1)
		{
			headerDrawn = false;

			if (currentRow < rowCount)
			{
				// Headers are drawn at the top of each page and for the first grid row; the first
				// row also draws the top band with flag set.
				if (pageY == 0 || currentRow == 0)
				{
					if (currentRow == 0)
					{
						drawTopBand(printContext, g2, header, ratio, true);
						// Unless a column slice is being continued, drawing starts again at column
						// 0.
						if (!pageOverflow)
							currentCol = 0;
						if(currentCol == 0)
							drawHeaderBand(printContext, g2, header, ratio, true);
						else
							drawHeaderBand(printContext, g2, header, ratio, false);
						drawColumnBand(printContext, g2, header, ratio, true);
					}
					else
					{
						drawTopBand(printContext, g2, header, ratio, false);
						if (!pageOverflow)
							currentCol = 0;
						drawHeaderBand(printContext, g2, header, ratio, false);
						drawColumnBand(printContext, g2, header, ratio, false);
					}
				}

				// The row title item is found from this row's last-level key and its value index,
				// and it takes the measured row height.
				ReportItem rowItem = findItemByKey("CRROW", rowKeyGrid[rowItemCount - 1][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")]);

				String type = rowItem.getType();

				if(type.equals("CRSUMHEADER"))
				{
					type = type + ((CRSumHeaderItem)rowItem).getIndex() + ((CRSumHeaderItem)rowItem).getRefitem();
				}
				else if(type.equals("CRROW"))
				{
					type = type + ((CRRowItem)rowItem).getIndex();
				}
				else if(type.equals("CRCOLUMN"))
				{
					type = type + ((CRColumnItem)rowItem).getIndex();
				}

				ReportItem rowTitleItem = findTitleItem( type, rowValueIndex[currentRow]);

				rowTitleItem.setHeight(rowHeights[currentRow]);

				// The row does not fit, so pageY is reset. On a call that is not continued and
				// whose parent is an MdcObject, the grid is ended; otherwise pageBreak is set. The
				// open row header spans are then drawn with the height gathered so far.
				if (pageY + rowTitleItem.getHeight() > limitY)
				{
					pageY = 0;

					if ( ! processed)
					{
						if ( getParent() instanceof MdcObject )
						{
							setLayoutDone( true );
							setLastPage( true );
							pageBreak = false;
							pageOverflow = false;
						}
						else
						{
							pageBreak = true;
						}
					}
					else
					{
						pageBreak = true;
					}

					for (int k = 0; k < spanTops.length; k++)
					{
						if (rowPending[k] != null)
						{
							if (rowPending[k] instanceof CRRowItem)
							{
								rowPending[k].setValue(setting.getValue(rowPending[k].getType(), ((CRRowItem)rowPending[k]).getIndex(),
										getOffset(rowKeyGrid[k][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")], ((CRRowItem)rowPending[k]).getIndex())));
							}

							// Text, image and argument items are evaluated and drawn from a copy,
							// so the item held in the container keeps its state.
							if (rowPending[k].getType().equals("COMMONTEXT") ||
									rowPending[k].getType().equals("COMMONIMAGE") ||
									rowPending[k].getType().equals("ARGUMENT"))
							{
								rowPending[k] = (ReportItem)rowPending[k].clone();
							}
							ItemEvaluator.evaluateItem(printContext, this, rowPending[k]);

							int tempStartPos = 0;

							if (rowPending[k] instanceof CRRowItem)
							{
								tempStartPos = sumRowWidths(((CRRowItem)rowPending[k]).getIndex());
							}
							else if (rowPending[k] instanceof CRSumHeaderItem)
							{
								tempStartPos = sumRowWidths(((CRSumHeaderItem)rowPending[k]).getIndex());
							}

							rowPending[k].setHeight(rowAccum[k]);

							rowPending[k].drawAtPrint(g2, saveRowGroup + tempStartPos, spanTops[k], ratio);

							rowAccum[k] = 0;

							rowPending[k] = null;
						}
					}
					break;
				}

				// With header false nothing is drawn, but pageY still advances, so paging stays
				// the same.
				if (header)
				{
					int endIC = startCol;
					int tempStartX = saveRowGroup;

					ItemContainer columnItems = getContainer("CM");

					// Draws the cells of this page's column slice, from startCol up to currentCol.
					for(; endIC < currentCol; endIC++)
					{
						// The row title and row headers are drawn before the first grid column,
						// and before the first column of a later slice when row headers repeat.
						if ( endIC == 0 || endIC == startCol && columnItems.isRepeatRowHeader())
						{
							if (rowTitleItem.getType().equals("COMMONTEXT") ||
									rowTitleItem.getType().equals("COMMONIMAGE") ||
									rowTitleItem.getType().equals("ARGUMENT"))
							{
								rowTitleItem = (ReportItem)rowTitleItem.clone();
							}

							cellCol = endIC;
							ItemEvaluator.evaluateItem(printContext, this, rowTitleItem);

							// Row titles sit to the right of all row header levels.
							int j = sumRowWidths(rowItemCount);
							rowTitleItem.drawAtPrint(g2, tempStartX + j, startY + pageY, ratio);
							tempStartX += j + rowTitleItem.getWidth();

							for (int k = 0; k < spanTops.length; k++)
							{
								// rowPending[k] holds an open level-k header started at
								// spanTops[k], and rowAccum[k] collects its height. When
								// isSpanStart returns true the run is drawn and closed. While
								// isSpanEnd returns true it stays open; otherwise it is dropped.
								if (rowPending[k] == null && opensSpan("R", rowKeyGrid[k], k, getDataIndex(currentRow, rowValueIndex[currentRow], "ROW"), rowValueIndex[currentRow]) )
								{
									rowPending[k] = findItemByKey("CRROW", rowKeyGrid[k][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")]);

									spanTops[k] = startY + pageY;
								}

								if (rowPending[k] != null && isSpanStart("R", rowKeyGrid[k], k, getDataIndex(currentRow, rowValueIndex[currentRow], "ROW"), rowValueIndex[currentRow]) )
								{
									rowAccum[k] += rowTitleItem.getHeight();

									if (rowPending[k] instanceof CRRowItem)
									{
										rowPending[k].setValue(setting.getValue(rowPending[k].getType(), ((CRRowItem)rowPending[k]).getIndex(),
												getOffset(rowKeyGrid[k][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")], ((CRRowItem)rowPending[k]).getIndex())));
									}

									if (rowPending[k].getType().equals("COMMONTEXT") ||
											rowPending[k].getType().equals("COMMONIMAGE") ||
											rowPending[k].getType().equals("ARGUMENT"))
									{
										rowPending[k] = (ReportItem)rowPending[k].clone();
									}
									ItemEvaluator.evaluateItem(printContext, this, rowPending[k]);

									int tempStartPos = 0;

									if (rowPending[k] instanceof CRRowItem)
									{
										tempStartPos = sumRowWidths(((CRRowItem)rowPending[k]).getIndex());
									}
									else if (rowPending[k] instanceof CRSumHeaderItem)
									{
										tempStartPos = sumRowWidths(((CRSumHeaderItem)rowPending[k]).getIndex());
									}

									rowPending[k].setHeight(rowAccum[k]);

									rowPending[k].drawAtPrint(g2, saveRowGroup + tempStartPos, spanTops[k], ratio);

									rowAccum[k] = 0;

									rowPending[k] = null;
								}
								else if (rowPending[k] != null && isSpanEnd("R", rowKeyGrid[k], k, getDataIndex(currentRow, rowValueIndex[currentRow], "ROW"), rowValueIndex[currentRow]) )
								{
									rowAccum[k] += rowTitleItem.getHeight();
								}
								else
								{
									rowAccum[k] = 0;

									rowPending[k] = null;
								}
							}
						}

						// The cell item and value index come from the header positions of this row
						// and column.
						ReportItem cellItem = findDataItem(rowKeyGrid[rowItemCount - 1][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")],
								colKeyGrid[columnItemCount - 1][getDataIndex(endIC, colValueIndex[endIC], "COLUMN")], getDimIndex(currentRow, endIC));

						// For export type 6, a sum cell gets a formula from buildGroupFormula
						// instead of its value, falling back to the value when no formula is
						// built.
						if( printContext.exportType == 6 && cellItem.getType().equals("CRSUM"))
						{
							String calData = buildGroupFormula(cellItem.getColumnName(),
									rowKeyGrid[rowItemCount - 1][getDataIndex(currentRow, rowValueIndex[currentRow], "ROW")],
									colKeyGrid[columnItemCount - 1][getDataIndex(endIC, colValueIndex[endIC], "COLUMN")], endIC, currentRow,
									getDimIndex(currentRow, endIC));

							cellItem.setValue(calData.equals("") ? cells[currentRow][endIC] : calData);
						}
						else
						{
							cellItem.setValue(cells[currentRow][endIC]);
						}

						if (cellItem.getType().equals("COMMONTEXT") ||
								cellItem.getType().equals("COMMONIMAGE") ||
								cellItem.getType().equals("ARGUMENT"))
						{
							cellItem = (ReportItem)cellItem.clone();
						}

						cellCol = endIC;

						ItemEvaluator.evaluateItem(printContext, this, cellItem);

						// Cells are sized to the measured column width and row height before
						// drawing.
						cellItem.setWidth(colWidths[endIC] );

						cellItem.setHeight(rowHeights[currentRow] );

						cellItem.drawAtPrint(g2, tempStartX, startY + pageY, ratio);

						tempStartX += cellItem.getWidth();
					}
				}

				pageY += rowTitleItem.getHeight();
			}
			else if (currentRow == rowCount)
			{
				ItemContainer columnItem = getContainer("CF");

				// The footer does not fit: the page breaks in the same way as for a row that does
				// not fit.
				if (pageY + columnItem.getHeight() > limitY)
				{
					pageY = 0;
					if ( ! processed)
					{
						if ( getParent() instanceof MdcObject )
						{
							setLayoutDone( true );
							setLastPage( true );
							pageBreak = false;
							pageOverflow = false;
							break;
						}
						pageBreak = true;
						break;
					}
					pageBreak = true;
					break;
				}

				if (header && !skipFooter)
				{
					for (int k = 0; k < columnItem.getItemCount(); k++)
					{
						ReportItem bandItem = columnItem.getItem(k);
						if (bandItem.getType().equals("COMMONTEXT") ||
								bandItem.getType().equals("COMMONIMAGE") ||
								bandItem.getType().equals("ARGUMENT"))
						{
							bandItem = (ReportItem)bandItem.clone();
						}
						ItemEvaluator.evaluateItem(printContext, this, bandItem);
						bandItem.drawAtPrint(g2, bandX, startY + pageY, ratio);
					}

					// Child components of the footer are drawn at the footer position.
					drawSubBands(printContext, g2, columnItem, header, ratio, bandX - getRx(), 0);
				}
				pageY += columnItem.getHeight();
				skipFooter = pageOverflow;
			}
			currentRow++;
		}

		// All rows and the footer are done: the layout is marked finished and, unless columns
		// remain, so is the last page.
		if (currentRow > rowCount)
		{
			setLayoutDone( true );

			if ( ! processed)
			{
				if ( getParent() instanceof MdcObject )
				{
					setLastPage( true );
					pageBreak = false;
					pageOverflow = false;
				}
				else if (!pageOverflow)
				{
					setLastPage( true );
				}
			}
			else if (!pageOverflow)
			{
				setLastPage( true );
				pageBreak = false;
			}

			// The page index moves on only when every MdcObject and cross-tab on the page has
			// reached its last page, this component is not inside an MdcObject, and no columns
			// remain; past the page count the print is marked finished.
			boolean rightPlace = true;

			ItemContainer page = printContext.getRenderer().getContainer("MP");

			int qtyThis = page.getPageIndex();
			int countID1;

			if (qtyThis > 1)
			{
				countID1 = page.getSection(qtyThis - 2).getComponentCount();
			}
			else
			{
				countID1 = page.getComponentCount();
			}

			for ( int k = 0; k < countID1; k++)
			{
				ReportContainer component;

				if (qtyThis > 1)
				{
					component = page.getSection(qtyThis - 2).getComponent(k);
				}
				else
				{
					component = page.getComponent(k);
				}

				if( component instanceof MdcObject )
				{
					if( ! ((DataComponent)component).isLastPage())
					{
						rightPlace = false;
					}
				}
				else if( component instanceof CrossTabComponent && ! ((CrossTabComponent)component).isLastPage())
				{
					rightPlace = false;
				}
			}

			if( getParent() instanceof MdcObject ) rightPlace = false;

			if( pageOverflow ) rightPlace = false;

			if( rightPlace )
			{
				if(page.getPageIndex() > page.getPageCount())
				{
					printContext.finished = true;
				}
				else
				{
					page.setPageIndex(page.getPageIndex() + 1);
				}
			}
		}

		// Puts back the size expressions removed before drawing.
		if (widthExpressions.size() > 0 || heightExpressions.size() > 0) {
			for (int i = 0; i < items.getItemCount(); i++) {
				ReportItem item = items.getItem(i);
				BorderValue val = (BorderValue)widthExpressions.get(item.getId());

				if(val != null) {
					item.addExpression(Integer.toString(2), val);
				}

				BorderValue val1 = (BorderValue)heightExpressions.get(item.getId());

				if(val1 != null) {
					item.addExpression(Integer.toString(3), val1);
				}
			}
		}

		// Restores the item sizes saved at the start.
		if (savedWidths.size() > 0)
		{
			for (int i = 0; i < items.getItemCount(); i++)
			{
				ReportItem item = items.getItem(i);

				// Titles laid out during this call have no saved size.
				if (savedWidths.get(item.getId()) == null)
				{
					continue;
				}

				item.setWidth(Integer.parseInt(savedWidths.get(item.getId()).toString()));
				item.setHeight(Integer.parseInt(savedHeights.get(item.getId()).toString()));
			}
		}

		// Returns the part of pageY beyond the component height, or 0.
		return pageY <= getRheight() ? 0 : pageY - getRheight();
	}

	/**
	 * Top band ("CH"): on the first row, or when the band repeats, its items and child components
	 * are drawn, but only when checkBox is set and no column slice is being continued. Its height
	 * is added to pageY either way.
	 */
	private void drawTopBand(PrintContext printContext, Graphics2D g2, boolean checkBox, double ratio, boolean flag)
	{
		ItemContainer container = getContainer("CH");
		bandX = startX;
		if (flag || container.isRepeat())
		{
			if (checkBox && !pageOverflow)
			{
				for (int i = 0; i < container.getItemCount(); i++)
				{
					ReportItem bandItem = container.getItem(i);

					if (bandItem.getType().equals("COMMONTEXT") ||
							bandItem.getType().equals("COMMONIMAGE") ||
							bandItem.getType().equals("ARGUMENT"))
					{
						bandItem = (ReportItem)bandItem.clone();
					}

					ItemEvaluator.evaluateItem(printContext, this, bandItem);

					bandItem.drawAtPrint(g2, bandX, startY + pageY, ratio);
				}

				drawSubBands(printContext, g2, container, checkBox, ratio, bandX - getRx(), 0 );
			}
			pageY += container.getHeight();
		}
	}

	private void drawHeaderBand(PrintContext printContext, Graphics2D g2, boolean checkBox, double ratio, boolean flag)
	{
		CRHeaderItem item = (CRHeaderItem)findItem("CRHEADER", -1);

		ItemContainer columnItems = getContainer("CM");

		// The corner is drawn when flag is set, when repeated column headers are on at column 0,
		// when both header repeats are on during a column overflow, or when repeated row headers
		// are on at row 0. When skipped, startX still moves past it on the first slice.
		if (!flag && (currentCol != 0 || !columnItems.isRepeatColumnHeader())
				&& (!pageOverflow || !columnItems.isRepeatColumnHeader() || !columnItems.isRepeatRowHeader())
				&& (currentRow != 0 || !columnItems.isRepeatRowHeader()))
		{
			if( currentCol == 0 )
				startX += item.getWidth();
		}
		else
		{
			if (checkBox)
			{
				ReportItem drawItem = item;
				if (drawItem.getType().equals("COMMONTEXT") ||
						drawItem.getType().equals("COMMONIMAGE") ||
						drawItem.getType().equals("ARGUMENT"))
				{
					drawItem = (ReportItem)drawItem.clone();
				}

				ItemEvaluator.evaluateItem(printContext, this, drawItem);

				drawItem.drawAtPrint(g2, startX, startY + pageY, ratio);
			}

			// headerDrawn tells drawColumnBand that the corner already added its height to pageY.
			headerDrawn = true;
			pageY += item.getHeight();
			startX += item.getWidth();
		}
	}

	/**
	 * Draws column headers from currentCol for as long as they fit in the width. Each column's
	 * title item is drawn below all header levels, and each level's header item is drawn once over
	 * the run of columns it spans. When a column does not fit, the open spans are drawn with the
	 * width gathered so far, pageOverflow and pageBreak are set, and the rest waits for the next
	 * slice.
	 */
	private void drawColumnBand(PrintContext printContext, Graphics2D g2, boolean checkBox, double ratio, boolean flag)
	{
		int startX2 = startX;
		int startY2 = startY + pageY;

		getContainer("CM");

		startCol = currentCol;

		CRHeaderItem corner = (CRHeaderItem)findItem("CRHEADER", -1);

		// Column headers start at the top of the corner when the corner was drawn, because the
		// corner already advanced pageY.
		if(headerDrawn)
		{
			startY2 -= corner.getHeight();
		}

		int[] spanStarts = new int[columnItemCount];
		int[] colAccum = new int[columnItemCount];

		for (int i=0; i < spanStarts.length; i++)
		{
			colAccum[i] = 0;
		}

		ReportItem[] colPending = new ReportItem[columnItemCount];

		while (currentCol < colCount)
		{
			cellCol = currentCol;

			ReportItem dataItem = findItemByKey("CRCOLUMN", colKeyGrid[columnItemCount - 1][getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN")]);

			String type = dataItem.getType();

			if(type.equals("CRSUMHEADER"))
			{
				type = type + ((CRSumHeaderItem)dataItem).getIndex() + ((CRSumHeaderItem)dataItem).getRefitem();
			}
			else if(type.equals("CRROW"))
			{
				type = type + ((CRRowItem)dataItem).getIndex();
			}
			else if(type.equals("CRCOLUMN"))
			{
				type = type + ((CRColumnItem)dataItem).getIndex();
			}

			ReportItem colItem = findTitleItem(type, colValueIndex[currentCol]);

			if (colItem.getType().equals("COMMONTEXT") ||
					colItem.getType().equals("COMMONIMAGE") ||
					colItem.getType().equals("ARGUMENT"))
			{
				colItem = (ReportItem)colItem.clone();
			}

			ItemEvaluator.evaluateItem(printContext, this, colItem);

			colItem.setWidth(colWidths[currentCol]);

			// A column fits when its right edge stays within the right edge plus the padding.
			if (startX2 + colItem.getWidth() <= getRightEdge() + getRightPad())
			{
				ItemContainer columnItems = getContainer("CM");

				if (flag || columnItems.isRepeatColumnHeader())
				{
					int tempStartPos = sumColumnHeights(columnItemCount);

					if (checkBox)
					{
						colItem.drawAtPrint(g2, startX2, startY2 + tempStartPos, ratio);

						for (int k = 0; k < spanStarts.length; k++)
						{
							if (colPending[k] == null && opensSpan("C", colKeyGrid[k], k, getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN"), colValueIndex[currentCol]) )
							{
								colPending[k] = findItemByKey("CRCOLUMN", colKeyGrid[k][getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN")]);

								spanStarts[k] = startX2;
							}

							if (colPending[k] != null && isSpanStart("C", colKeyGrid[k], k, getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN"), colValueIndex[currentCol]) )
							{
								colAccum[k] += colItem.getWidth();

								if (colPending[k] instanceof CRColumnItem)
								{
									colPending[k].setValue(setting.getValue(colPending[k].getType(), ((CRColumnItem)colPending[k]).getIndex(),
											getOffset(colKeyGrid[k][getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN")], ((CRColumnItem)colPending[k]).getIndex())));
								}

								if (colPending[k].getType().equals("COMMONTEXT") ||
										colPending[k].getType().equals("COMMONIMAGE") ||
										colPending[k].getType().equals("ARGUMENT"))
								{
									colPending[k] = (ReportItem)colPending[k].clone();
								}
								ItemEvaluator.evaluateItem(printContext, this, colPending[k]);

								int spanOffset = 0;

								if (colPending[k] instanceof CRColumnItem)
								{
									spanOffset = sumColumnHeights(((CRColumnItem)colPending[k]).getIndex());
								}
								else if (colPending[k] instanceof CRSumHeaderItem)
								{
									spanOffset = sumColumnHeights(((CRSumHeaderItem)colPending[k]).getIndex());
								}

								colPending[k].setWidth(colAccum[k]);

								colPending[k].drawAtPrint(g2, spanStarts[k], startY2 + spanOffset, ratio);

								colAccum[k] = 0;

								colPending[k] = null;
							}
							else if (colPending[k] != null && isSpanEnd("C", colKeyGrid[k], k, getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN"), colValueIndex[currentCol]) )
							{
								colAccum[k] += colItem.getWidth();
							}
							else
							{
								colAccum[k] = 0;
								colPending[k] = null;
							}
						}
					}

					// pageY grows once per slice, by the title height plus all header levels, when
					// the corner has not already accounted for it.
					if (currentCol == startCol && !headerDrawn)
					{
						pageY += colItem.getHeight() + tempStartPos;
					}
				}
				startX2 += colItem.getWidth();
				currentCol++;
				continue;
			}

			// startX is set to 0 so the next slice starts at the left, and pageBreak forces a new
			// page.
			startX = 0;
			pageOverflow = true;
			pageBreak = true;

			for (int k = 0; k < spanStarts.length; k++)
			{
				if (colPending[k] != null)
				{
					if (colPending[k] instanceof CRColumnItem)
					{
						colPending[k].setValue(setting.getValue(colPending[k].getType(), ((CRColumnItem)colPending[k]).getIndex(),
								getOffset(colKeyGrid[k][getDataIndex(currentCol, colValueIndex[currentCol], "COLUMN")], ((CRColumnItem)colPending[k]).getIndex())));
					}

					if (colPending[k].getType().equals("COMMONTEXT") ||
							colPending[k].getType().equals("COMMONIMAGE") ||
							colPending[k].getType().equals("ARGUMENT"))
					{
						colPending[k] = (ReportItem)colPending[k].clone();
					}
					ItemEvaluator.evaluateItem(printContext, this, colPending[k]);

					int spanOffset = 0;

					if (colPending[k] instanceof CRColumnItem)
					{
						spanOffset = sumColumnHeights(((CRColumnItem)colPending[k]).getIndex());
					}
					else if (colPending[k] instanceof CRSumHeaderItem)
					{
						spanOffset = sumColumnHeights(((CRSumHeaderItem)colPending[k]).getIndex());
					}

					colPending[k].setWidth(colAccum[k]);

					colPending[k].drawAtPrint(g2, spanStarts[k], startY2 + spanOffset, ratio);

					colAccum[k] = 0;

					colPending[k] = null;
				}
			}
			break;
		}

		// All columns are drawn, so the next call starts normally.
		if(currentCol >= colCount) {
			pageOverflow = false;
		}
	}

	/**
	 * A span opens at every position on the leaf level, and at outer levels only on value keys,
	 * not on "H" subtotal keys.
	 */
	public final boolean opensSpan(String axis, String[] keys, int level, int index, int valueIndex)
	{
		int maxRow = 0;

		if (axis.equals("C"))
		{
			maxRow = columnItemCount;
		}
		else if (axis.equals("R"))
		{
			maxRow = rowItemCount;
		}

		String key = keys[index];

		if (level == maxRow-1)
		{
			return true;
		}
		if ( key.indexOf(axis) != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Keeps an open span going while the position is not on its last value slot, or while the next
	 * key at this level has the same ordinal.
	 */
	public final boolean isSpanEnd(String axis, String[] keys, int level, int index, int valueIndex)
	{
		String key = keys[index];

		int maxRow = 1;

		if (axis.equals("C"))
		{
			if( setting.isColumnLayout() )
			{
				maxRow = valueCount;
			}
		}
		else if (axis.equals("R") && setting.isRowLayout())
		{
			maxRow = valueCount;
		}

		if (maxRow-1 != valueIndex)
		{
			return true;
		}

		if ( key.indexOf(axis) != -1 && index < keys.length-1)
		{
			String nextKey = keys[index + 1];

			if ( nextKey.indexOf(axis) != -1 && parseValueIndex(key) == parseValueIndex(nextKey))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Closes a span on the last value slot of a position when the key ends a run: at the last
	 * position, before a subtotal key, or before a different ordinal. At the leaf level a subtotal
	 * key also closes. Example with one value and level keys 0C0, 0C0, 1C0: position 0 stays open,
	 * and position 1 closes a span two columns wide.
	 */
	public final boolean isSpanStart(String axis, String[] keys, int level, int index, int valueIndex)
	{
		int maxValue = 0;

		String key = keys[index];

		int maxRow = 1;

		if (axis.equals("C"))
		{
			if( setting.isColumnLayout() )
			{
				maxRow = valueCount;
			}
			maxValue = columnItemCount;
		}
		else if (axis.equals("R"))
		{
			if( setting.isRowLayout() )
			{
				maxRow = valueCount;
			}
			maxValue = rowItemCount;
		}

		if ( key.indexOf(axis) != -1)
		{
			if ( index == keys.length - 1)
			{
				if ( maxRow-1 == valueIndex )
				{
					return true;
				}
			}
			else
			{
				String nextKey = keys[index+1];

				if ( nextKey.indexOf("H") != -1 )
				{
					if( maxRow-1 == valueIndex)
					{
						return true;
					}
				}
				else if ( parseValueIndex(key) != parseValueIndex(nextKey) && maxRow-1 == valueIndex )
				{
					return true;
				}
			}
		}
		else if (level == maxValue-1 && maxRow-1 == valueIndex)
		{
			return true;
		}

		return false;
	}

	/**
	 * Draws a band's child components at the current y. Charts with mdc columns get an empty band
	 * vector and other charts get null; a report band's last height and offset are copied onto the
	 * container entry.
	 */
	private void drawSubBands(PrintContext printContext, Graphics2D g2, ItemContainer band, boolean header, double ratio, int dims, int startX2)
	{
		for (int i = 0; i < band.getComponentCount(); i++)
		{
			ReportContainer bandItem = band.getComponent(i);
			if (bandItem instanceof ChartBuilder)
			{
				ChartBuilder cb = (ChartBuilder)bandItem;
				if ( cb.getMdcColumns().size() > 0 )
				{
					Vector drillBandVector = new Vector();

					cb.drawPage(printContext, g2, startY + pageY, header, drillBandVector, ratio, dims, startX2);
				}
				else
				{
					cb.drawPage(printContext, g2, startY + pageY, header, null, ratio, dims, startX2);
				}
			}
			else if (bandItem instanceof ReportBand)
			{
				ReportBand rb = (ReportBand)bandItem;
				rb.drawPage(printContext, g2, startY + pageY, header, null, ratio, dims, startX2, false );
				bandItem.setLastHeight( rb.getLastHeight() );
				bandItem.setLastOffset( rb.getLastOffset() );
			}
			else
			{
				bandItem.drawPage(printContext, g2, startY + pageY, header, ratio, 0, 0);
			}
		}
	}

	/**
	 * Builds the CrossTabSetting from the "CM" items. Column and row header items become
	 * dimensions, hidden when they have no size; a sized sum header adds subtotals, placed first
	 * when the header item starts after its sum header. Data items become values, and their x
	 * positions choose the layout: values at the same x are stacked in rows, values at different x
	 * run across columns.
	 */
	public final void buildSetting() {
		boolean hasTitle = false;
		boolean column = true;
		boolean row = false;
		int dataCount = 0;
		int startCol = 0;
		int titleX = 0;
		Point pos = null;
		setting = new CrossTabSetting();

		Vector columnSet = new Vector();
		Vector rowSet = new Vector();
		Vector valueSet = new Vector();

		ItemContainer itemsContainer = getContainer("CM");

		// fieldname is read from each ColumnItem and sort only from header items; both keep their
		// last value, so a data item takes the sort of the last header item before it.
		String fieldname = "";
		String sort = "";

		for (int i = 0; i < itemsContainer.getItemCount(); i++) {
			ReportItem item = itemsContainer.getItem(i);

			if( item instanceof ColumnItem ) {
				fieldname = ((ColumnItem)item).getColumnName();
			}

			boolean hidden = true;
			boolean hasSumHeader = false;
			boolean sumFirst = false;

			if (item instanceof CRColumnItem) {
				CRColumnItem crItem = (CRColumnItem)item;
				sort = crItem.getSort();
				// hidden is cleared for a sized item. hasSumHeader is set when its sum header item is
				// also sized, and sumFirst when the item starts after that header.
				if (crItem.getHeight() > 0) {
					hidden = false;
					CRSumHeaderItem headerItem = (CRSumHeaderItem) findSumHeader(crItem.getType() + crItem.getIndex());
					if(headerItem != null && headerItem.getWidth() > 0) {
						hasSumHeader = true;
						if(crItem.getStartXPos() > headerItem.getStartXPos()) {
							sumFirst = true;
						}
					}
				}
				columnSet.add(new CrossTabDim(fieldname, hidden, hasSumHeader, sumFirst, sort));
			}
			else if (item instanceof CRRowItem) {
				CRRowItem crItem = (CRRowItem)item;
				sort = crItem.getSort();

				if (crItem.getWidth() > 0) {
					hidden = false;
					CRSumHeaderItem headerItem = (CRSumHeaderItem) findSumHeader(crItem.getType() + crItem.getIndex());
					if(headerItem != null && headerItem.getHeight() > 0) {
						hasSumHeader = true;
						if(crItem.getStartYPos() > headerItem.getStartYPos()) {
							sumFirst = true;
						}
					}
				}

				rowSet.add(new CrossTabDim(fieldname, hidden, hasSumHeader, sumFirst, sort));
			}
			else if (item instanceof CRDataItem) {
				valueSet.add(new CrossTabDim(fieldname, hidden, hasSumHeader, sumFirst, sort));
				// The first data item sets the reference x; each later one decides the layout, so
				// the last comparison wins.
				if( dataCount++ == 0 )
				{
					startCol = item.getStartPoint().x;
				}
				else if( startCol != item.getStartPoint().x )
				{
					column = true;
					row = false;
				}
				else
				{
					row = true;
					column = false;
				}
			}
			else if (item instanceof CRTitleItem) {
				if (item.getWidth() > 0 && item.getHeight() > 0) {
					hasTitle = true;
					titleX = item.getStartPoint().x;
				}
				else {
					// A title item with no size has its expressions cleared.
					item.getExpressions().clear();
				}
			}
			else if (item instanceof CRHeaderItem) {
				pos = item.getEndPoint();
			}
		}

		// With a single value and a title, the layout comes from the title: a title left of the
		// corner's end means row layout.
		if( hasTitle && dataCount == 1 )
		{
			if( titleX < pos.x )
			{
				row = true;
				column = false;
			}
			else
			{
				row = false;
				column = true;
			}
		}

		setting.setColumns(columnSet);
		setting.setRows(rowSet);
		setting.setValues(valueSet);

		setting.setHasTitle(hasTitle);
		setting.setColumnLayout(column);
		setting.setRowLayout(row);

		columnItemCount = countColumnItems();
		rowItemCount = countRowItems();
		valueCount = countDataItems();
	}

	/**
	 * Without a setting, one is built; otherwise each dimension's expression is refreshed from the
	 * item at the same position.
	 */
	public final void refreshSetting() {
		if(setting == null) {
			buildSetting();
		}
		else {
			Vector dims = setting.getColumns();
			for(int i=0; i < dims.size(); i++) {
				((CrossTabDim)dims.get(i)).setExpression(findItem("CRCOLUMN",i).getColumnName());
			}
			Vector rows = setting.getRow();
			for(int i=0; i < rows.size(); i++) {
				((CrossTabDim)rows.get(i)).setExpression(findItem("CRROW",i).getColumnName());
			}
			Vector values = setting.getValues();
			for(int i=0; i < values.size(); i++) {
				((CrossTabDim)values.get(i)).setExpression(findItem("CRDATA",i).getColumnName());
			}
		}
	}

	/**
	 * Creates or places the title items. First, beside each last-level header item and sum header
	 * on the value axis, one title per value is laid out, splitting the item's height (row layout)
	 * or width (column layout) among the values with the remainder on the last. Then one title is
	 * placed for each header item on the other axis. With a title, the corner grows by the title
	 * size and the column or row items shift to make room.
	 */
	public final void layoutTitles(PrintContext printContext)
	{
		String type = "";

		int containerIndex = getContainerIndex("CM");
		int rowObject = 0;

		int valueHeight = 0;
		int valueWidth = 0;
		int titleHeight = 0;
		int titleWidth = 0;
		int top = 0;
		int left = 0;

		Vector dims = setting.getValues();

		ReportItem headerItem = findItem("CRHEADER", -1);

		if( setting.isRowLayout() )
		{
			type = "CRROW";
			rowObject = rowItemCount - 1;
		}
		else if( setting.isColumnLayout() )
		{
			type = "CRCOLUMN";
			rowObject = columnItemCount - 1;
		}

		int height = 0;
		int width = 0;

		// An existing sized title in layoutItems sets the default title size.
		for (int i = 0; i < layoutItems.size(); i++) {
			ReportItem item = (ReportItem)layoutItems.elementAt(i);

			if( item.getType().equals("CRTITLE") && item.getWidth() != 0 && item.getHeight() != 0 )
			{
				width = item.getWidth();
				height = item.getHeight();
				break;
			}
		}

		ReportItem upperItem = findItem( type, rowObject);
		Vector crossItems = collectSumHeaders(type);
		crossItems.addElement(upperItem);

		if ( setting.hasTitle() )
		{
			if( setting.isRowLayout() )
			{
				height = upperItem.getHeight();
			}
			else if( setting.isColumnLayout() )
			{
				width = upperItem.getWidth();
			}
		}

		if(width == 0) {
			width = upperItem.getWidth();
		}

		if(height == 0) {
			height = upperItem.getHeight();
		}

		if( setting.hasTitle() )
		{
			if( setting.isRowLayout() )
			{
				headerItem.setWidth(headerItem.getWidth() + width);
				shiftColumns(width);
			}
			else if( setting.isColumnLayout() )
			{
				headerItem.setHeight(headerItem.getHeight() + height);
				shiftRows(height);
			}
		}

		// Example of the split: a height of 50 with 3 values gives 16, 16 and 18.
		for (int i = 0; i < crossItems.size(); i++) {
			upperItem = (ReportItem)crossItems.elementAt(i);

			if( setting.isRowLayout() )
			{
				height = upperItem.getHeight();
				left = upperItem.getEndPoint().x;
				top = upperItem.getStartPoint().y;
				valueHeight = height / valueCount;
				valueWidth = width;
			}
			else if( setting.isColumnLayout() )
			{
				width = upperItem.getWidth();
				left = upperItem.getStartPoint().x;
				top = upperItem.getEndPoint().y;
				valueWidth = width / valueCount;
				valueHeight = height;
			}

			Color foreground = upperItem.getForeground();
			Color background = upperItem.getBackground();
			upperItem.getFont();

			String refColumn = upperItem.getType();

			if(refColumn.equals("CRSUMHEADER"))
			{
				refColumn = refColumn + ((CRSumHeaderItem)upperItem).getIndex() + ((CRSumHeaderItem)upperItem).getRefitem();
			}
			else if(refColumn.equals("CRROW"))
			{
				refColumn = refColumn + ((CRRowItem)upperItem).getIndex();
			}
			else if(refColumn.equals("CRCOLUMN"))
			{
				refColumn = refColumn + ((CRColumnItem)upperItem).getIndex();
			}

			for (int j = 0; j < valueCount; j++)
			{
				CRTitleItem titleItem = null;

				String text = ((CrossTabDim)dims.elementAt(j)).getExpression();

				// The first title starts at the header's own position; later titles step by one
				// value size.
				if( j == 0 )
				{
					titleWidth = valueWidth;
					titleHeight = valueHeight;
				}
				else if ( j == valueCount-1 )
				{
					if ( setting.isRowLayout() )
					{
						top += valueHeight;
						titleHeight = height - valueHeight*(valueCount-1);
					}
					else if ( setting.isColumnLayout() )
					{
						left += valueWidth;
						titleWidth = width - valueWidth*(valueCount-1);
					}
				}
				else if ( setting.isRowLayout() )
				{
					top += valueHeight;
				}
				else if ( setting.isColumnLayout() )
				{
					left += valueWidth;
				}

				// Without a title, the titles keep zero width or zero height and are hidden.
				if ( !setting.hasTitle() )
				{
					if ( setting.isRowLayout() )
					{
						titleWidth = 0;
					}
					else if ( setting.isColumnLayout() )
					{
						titleHeight = 0;
					}
				}

				int x1 = left;
				int y1 = top;
				int x2 = x1 + titleWidth;
				int y2 = y1 + titleHeight;

				for (int h = 0; h < layoutItems.size(); h++)
				{
					ReportItem item2 = (ReportItem)layoutItems.elementAt(h);
					if( item2.getType().equals("CRTITLE") && ((CRTitleItem)item2).getRefitem().equals(refColumn)
							&& ((CRTitleItem)item2).getIndex() == j )
					{
						titleItem = (CRTitleItem)item2;
						break;
					}
				}

				// A new title is inserted with the value dimension's expression as its text. An
				// existing one is moved and resized, taking the text only when it has none.
				if( titleItem == null )
				{
					String idd = "CRTITLE" + printContext.nextId();

					insertItem(containerIndex, titleItem = new CRTitleItem("CRTITLE", idd, new Point(x1, y1), new Point(x2, y2), foreground,
							new Hashtable(), true, background, true, text, null, 0, 0, false, false, false, 0, 0, 0,
							"", "", "", "", 0, j, refColumn, false, "", new Hashtable(), "REPORT", "H", createBorders()));
				}
				else
				{
					if( titleItem.getValue().equals(""))
					{
						titleItem.setValue(text);
					}

					titleItem.setStartPoint(new Point(x1, y1));
					titleItem.setWidth(x2-x1);
					titleItem.setHeight(y2-y1);

					insertItem(containerIndex, titleItem);
				}

				if (!setting.hasTitle())
				{
					titleItem.setVisible(false);
				}
				else
				{
					titleItem.setVisible(true);
				}
			}
		}

		// Second pass: the other axis gets one title per header item, sized to that item.
		if( setting.isRowLayout() )
		{
			type = "CRCOLUMN";
			rowObject = columnItemCount - 1;
		}
		else if( setting.isColumnLayout() )
		{
			type = "CRROW";
			rowObject = rowItemCount - 1;
		}

		crossItems.removeAllElements();

		upperItem = findItem( type, rowObject);

		crossItems = collectSumHeaders(type);
		crossItems.addElement(upperItem);

		int startX1 = 0;
		int startY1 = 0;
		int endX = 0;
		int endY = 0;

		for (int i = 0; i < crossItems.size(); i++) {
			CRTitleItem titleItem = null;

			upperItem = (ReportItem)crossItems.elementAt(i);

			Color foreground = upperItem.getForeground();
			Color background = upperItem.getBackground();
			upperItem.getFont();

			String refColumn = upperItem.getType();

			if(refColumn.equals("CRSUMHEADER"))
			{
				refColumn = refColumn + ((CRSumHeaderItem)upperItem).getIndex() + ((CRSumHeaderItem)upperItem).getRefitem();
			}
			else if(refColumn.equals("CRROW"))
			{
				refColumn = refColumn + ((CRRowItem)upperItem).getIndex();
			}
			else if(refColumn.equals("CRCOLUMN"))
			{
				refColumn = refColumn + ((CRColumnItem)upperItem).getIndex();
			}

			String text = "";

			// Row layout puts the title under the column header item; column layout puts it to the
			// right of the row header item.
			if( setting.isRowLayout() )
			{
				startX1 = upperItem.getStartPoint().x;
				startY1 = upperItem.getEndPoint().y;

				endX = startX1 + upperItem.getWidth();
				endY = startY1;
			}
			else if( setting.isColumnLayout() )
			{
				startX1 = upperItem.getEndPoint().x;
				startY1 = upperItem.getStartPoint().y;

				endX = startX1;
				endY = startY1 + upperItem.getHeight();
			}

			for (int h = 0; h < layoutItems.size(); h++)
			{
				ReportItem item2 = (ReportItem)layoutItems.elementAt(h);

				if (item2.getType().equals("CRTITLE") && ((CRTitleItem)item2).getRefitem().equals(refColumn)
						&& ((CRTitleItem)item2).getIndex() == 0 )
				{
					titleItem = (CRTitleItem)item2;
					break;
				}
			}

			if( titleItem == null )
			{
				String idd = "CRTITLE" + printContext.nextId();
				CRTitleItem tempItem;

				insertItem(containerIndex, tempItem = new CRTitleItem("CRTITLE", idd, new Point(startX1, startY1), new Point(endX, endY), foreground,
						new Hashtable(), true, background, true, text, null, 0, 0, false, false, false, 0, 0, 0,
						"", "", "", "", 0, 0, refColumn, false, "", new Hashtable(), "REPORT", "H", createBorders()));

				// 라인 타입 초기 설정
				tempItem.setBorder(true);
			}
			else
			{
				titleItem.setStartPoint(new Point(startX1, startY1));
				titleItem.setWidth(endX-startX1);
				titleItem.setHeight(endY-startY1);

				insertItem(containerIndex, titleItem);
				// A placed title with no size has its expressions cleared.
				if( titleItem.getWidth() < 1 || titleItem.getHeight() < 1)
				{
					titleItem.getExpressions().clear();
				}
			}
		}
	}

	/**
	 * Finds the title item for a header reference and value index in the "CM" container.
	 */
	public final ReportItem findTitleItem(String indexProp, int index) {
		ItemContainer container = getContainer("CM");
		ReportItem result = null;

		try
		{
			for(int i=0; i < container.getItemCount(); i++) {
				result = container.getItem(i);
				if(result instanceof CRTitleItem && ((CRTitleItem)result).getIndex() == index &&
					((CRTitleItem)result).getRefitem().equals(indexProp) )
				{
					return result;
				}
			}
			return result;
		}
		catch (Exception e)
		{
			return result;
		}
	}

	/**
	 * Finds the data or sum item of a cell. Each key is resolved to its header item, which gives a
	 * reference such as "CRROW1" or "CRSUMHEADER0"; the item must match both references and the
	 * value index, otherwise null is returned.
	 */
	public final ReportItem findDataItem(String RRefKey, String CRefKey, int DIndex) {
		ReportItem itemR = findItemByKey("CRROW", RRefKey);
		ReportItem itemC = findItemByKey("CRCOLUMN", CRefKey);

		String RRef = "";
		String CRef = "";

		if (itemR instanceof CRRowItem) {
			RRef = itemR.getType() + ((CRRowItem)itemR).getIndex();
		}
		else if (itemR instanceof CRSumHeaderItem) {
			RRef = itemR.getType() + ((CRSumHeaderItem)itemR).getIndex();
		}

		if(itemC instanceof CRColumnItem) {
			CRef = itemC.getType() + ((CRColumnItem)itemC).getIndex();
		}
		else if(itemC instanceof CRSumHeaderItem) {
			CRef = itemC.getType() + ((CRSumHeaderItem)itemC).getIndex();
		}

		ItemContainer container = getContainer("CM");

		for (int i = 0; i < container.getItemCount(); i++) {
			ReportItem item = container.getItem(i);

			if (item instanceof CRDataItem) {
				if( ((CRDataItem)item).getCRefitem().equals(CRef)
					&& ((CRDataItem)item).getRRefitem().equals(RRef)
					&& ((CRDataItem)item).getIndex() == DIndex ) {
					return item;
				}
			}
			else if (item instanceof CRSumItem && ((CRSumItem)item).getCRefitem().equals(CRef)
					&& ((CRSumItem)item).getRRefitem().equals(RRef)
					&& ((CRSumItem)item).getIndex() == DIndex) {
				return item;
			}
		}

		return null;
	}

	public final Vector collectDataItems() {
		Vector result = new Vector();
		ItemContainer container = getContainer("CM");

		for (int i = 0; i < container.getItemCount(); i++) {
			ReportItem item = container.getItem(i);

			if( item instanceof CRDataItem || item instanceof CRSumItem) {
				result.addElement(item);
			}
		}

		return result;
	}

	public final Vector collectItems(String indexProp) {
		Vector result = new Vector();
		int maxRow = 0;

		if (indexProp.equals("CRCOLUMN"))
		{
			maxRow = columnItemCount;
		}
		else if (indexProp.equals("CRROW"))
		{
			maxRow = rowItemCount;
		}

		for (int i = 0; i < maxRow; i++) {
			result.addElement(findItem(indexProp, i));
		}

		return result;
	}

	/**
	 * Sum header items of each level on one axis, outermost first; levels without a sum header are
	 * left out.
	 */
	public final Vector collectSumHeaders(String indexProp) {
		Vector result = new Vector();

		if(indexProp.equals("CRCOLUMN")) {
			for(int i = 0; i < columnItemCount; i++) {
				CRColumnItem columnItem = (CRColumnItem)findItem("CRCOLUMN", i );
				CRSumHeaderItem dataItem = (CRSumHeaderItem) findSumHeader(columnItem.getType()+columnItem.getIndex());
				if(dataItem != null) {
					result.add(dataItem);
				}
			}
		}
		else if(indexProp.equals("CRROW")) {
			for(int i = 0; i < rowItemCount; i++) {
				CRRowItem rowItem = (CRRowItem)findItem("CRROW", i );
				CRSumHeaderItem dataItem = (CRSumHeaderItem) findSumHeader(rowItem.getType()+rowItem.getIndex());
				if(dataItem != null) {
					result.add(dataItem);
				}
			}
		}

		return result;
	}

	/**
	 * Moves every column header, column sum header and data item right by offset, setting each
	 * item's size again to the value read before the move.
	 */
	public final void shiftColumns(int offset) {
		String indexProp = "CRCOLUMN";

		Vector dims = collectItems(indexProp);

		for (int i = 0; i < dims.size(); i++) {
			ReportItem dim = (ReportItem)dims.elementAt(i);

			int x = dim.getStartPoint().x + offset;
			int y = dim.getStartPoint().y;
			int width = dim.getWidth();
			int height = dim.getHeight();

			dim.setStartPoint(new Point(x, y));
			dim.setWidth(width);
			dim.setHeight(height);
		}

		Vector headers = collectSumHeaders(indexProp);

		for (int i = 0; i < headers.size(); i++) {
			ReportItem dim = (ReportItem)headers.elementAt(i);

			int x = dim.getStartPoint().x + offset;
			int y = dim.getStartPoint().y;
			int width = dim.getWidth();
			int height = dim.getHeight();

			dim.setStartPoint(new Point(x, y));
			dim.setWidth(width);
			dim.setHeight(height);
		}

		Vector dats = collectDataItems();

		for (int i = 0; i < dats.size(); i++) {
			ReportItem dat = (ReportItem)dats.elementAt(i);
			int x = dat.getStartPoint().x + offset;
			int y = dat.getStartPoint().y;
			int width = dat.getWidth();
			int height = dat.getHeight();

			dat.setStartPoint(new Point(x, y));
			dat.setWidth(width);
			dat.setHeight(height);
		}
	}

	/**
	 * Same as shiftColumns, moving the row headers, row sum headers and data items down.
	 */
	public final void shiftRows(int offset) {
		String indexProp = "CRROW";

		Vector dims = collectItems(indexProp);

		for (int i = 0; i < dims.size(); i++) {
			ReportItem dim = (ReportItem)dims.elementAt(i);
			int x = dim.getStartPoint().x;
			int y = dim.getStartPoint().y + offset;
			int width = dim.getWidth();
			int height = dim.getHeight();

			dim.setStartPoint(new Point(x, y));
			dim.setWidth(width);
			dim.setHeight(height);
		}

		Vector headers = collectSumHeaders(indexProp);

		for (int i = 0; i < headers.size(); i++) {
			ReportItem dim = (ReportItem)headers.elementAt(i);
			int x = dim.getStartPoint().x;
			int y = dim.getStartPoint().y + offset;
			int width = dim.getWidth();
			int height = dim.getHeight();
			dim.setStartPoint(new Point(x, y));
			dim.setWidth(width);
			dim.setHeight(height);
		}

		Vector dats = collectDataItems();

		for (int i = 0; i < dats.size(); i++) {
			ReportItem dat = (ReportItem)dats.elementAt(i);
			int x = dat.getStartPoint().x;
			int y = dat.getStartPoint().y + offset;
			int width = dat.getWidth();
			int height = dat.getHeight();

			dat.setStartPoint(new Point(x, y));
			dat.setWidth(width);
			dat.setHeight(height);
		}
	}

	/**
	 * Returns the levelDefine-th item of the given type in container order; CRHEADER returns the
	 * first header item whatever the level. An item not found, or an exception, gives null.
	 */
	public final ReportItem findItem(String type, int levelDefine) {
		try {
			ItemContainer container = getContainer("CM");
			int cNumber = 0;

			if(type.equals("CRHEADER")) {
				for (int i = 0; i < container.getItemCount(); i++) {
					ReportItem result = container.getItem(i);
					if (result instanceof CRHeaderItem) {
						return result;
					}
				}
				return null;
			}
			if(type.equals("CRCOLUMN")) {
				for (int i = 0; i < container.getItemCount(); i++) {
					ReportItem result = container.getItem(i);
					if (result instanceof CRColumnItem) {
						if(cNumber == levelDefine) {
							return result;
						}
						cNumber++;
					}
				}
				return null;
			}
			if(type.equals("CRROW")) {
				for (int i = 0; i < container.getItemCount(); i++) {
					ReportItem result = container.getItem(i);
					if (result instanceof CRRowItem) {
						if(cNumber == levelDefine) {
							return result;
						}
						cNumber++;
					}
				}
				return null;
			}
			if(type.equals("CRDATA")) {
				for (int i = 0; i < container.getItemCount(); i++) {
					ReportItem result = container.getItem(i);
					if (result instanceof CRDataItem) {
						if(cNumber == levelDefine) {
							return result;
						}
						cNumber++;
					}
				}
				return null;
			}
			if(type.equals("CRSUMHEADER")) {
				for(int i = 0; i < container.getItemCount(); i++) {
					ReportItem result = container.getItem(i);
					if(result instanceof CRSumHeaderItem) {
						if(cNumber == levelDefine) {
							return result;
						}
						cNumber++;
					}
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Resolves a key to its header item: a value key gives the item of the level after the letter,
	 * and an "H" key gives the sum header of that level. For example, "2C1" gives the level-1
	 * item.
	 */
	public final ReportItem findItemByKey(String levelType, String target) {
		if (target.indexOf("C") != -1) {
			return findItem(levelType, parseIndex(target));
		}
		if (target.indexOf("R") != -1) {
			return findItem(levelType, parseIndex(target));
		}
		if (target.indexOf("H") != -1) {
			return findHeaderForItem(levelType, parseIndex(target));
		}
		return null;
	}

	/**
	 * Reads the ordinal before 'C' or 'R', so "12C3" gives 12; a subtotal key gives 0.
	 */
	public final int parseValueIndex(String c) {
		int result = 0;
		int index = c.indexOf("C");

		if(index != -1) {
			result = Integer.parseInt( c.substring(0, index ) ) ;
		}
		else {
			index = c.indexOf("R");
			if(index != -1) {
				result = Integer.parseInt( c.substring( 0, index ) ) ;
			}
		}
		return result;
	}

	/**
	 * Ordinal modulo the level's distinct count: "7C1" with 3 distinct values gives 1. A dimension
	 * without distinct values gives 0.
	 */
	public final int getOffset(String c, int index) {
		int minValue = parseValueIndex(c);
		Vector xValues = null;
		if (c.indexOf("C") != -1) {
			xValues = setting.getColumns();
		}
		else if (c.indexOf("R") != -1) {
			xValues = setting.getRow();
		}
		CrossTabDim dim = (CrossTabDim) xValues.elementAt(index);
		if (dim.getDistinctValues() == null) {
			return 0;
		}
		return minValue % dim.getDistinctValues().size();
	}

	/**
	 * Reads the level after the letter: "12C3" gives 3 and "H2" gives 2.
	 */
	public final int parseIndex(String string) {
		int minValue = 0;
		int index = string.indexOf("C");

		if(index != -1) {
			minValue = Integer.parseInt( string.substring(index + 1, string.length() ) ) ;
		}
		else {
			index = string.indexOf("R");
			if(index != -1) {
				minValue = Integer.parseInt( string.substring( index + 1, string.length() ) ) ;
			}
			else {
				index = string.indexOf("H");
				if(index != -1) {
					minValue = Integer.parseInt( string.substring( index + 1, string.length() ) ) ;
				}
			}
		}
		return minValue;
	}

	public final ReportItem findSumHeader(String indexProp)
	{
		ItemContainer container = getContainer("CM");

		for (int i = 0; i < container.getItemCount(); i++)
		{
			ReportItem item = container.getItem(i);
			if (item instanceof CRSumHeaderItem && indexProp.equals(((CRSumHeaderItem)item).getRefitem()))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Finds the sum header whose reference is the type and index of the level's header item.
	 */
	public final ReportItem findHeaderForItem(String indexProp, int level) {
		ReportItem dataItem = findItem(indexProp, level);
		String columnName = "";

		try
		{
			if(dataItem instanceof CRColumnItem) {
				columnName = dataItem.getType() + ((CRColumnItem)dataItem).getIndex();
			}
			else if(dataItem instanceof CRRowItem){
				columnName = dataItem.getType() + ((CRRowItem)dataItem).getIndex();
			}

			return findSumHeader(columnName);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public final int countColumnItems() {
		int result = 0;
		ItemContainer container = getContainer("CM");
		for (int i = 0; i < container.getItemCount(); i++) {
			if(container.getItem(i) instanceof CRColumnItem) result++;
		}
		return result;
	}

	public final int countRowItems() {
		int result = 0;
		ItemContainer container = getContainer("CM");
		for (int i = 0; i < container.getItemCount(); i++) {
			if(container.getItem(i) instanceof CRRowItem) result++;
		}
		return result;
	}

	public final int countDataItems() {
		int result = 0;
		ItemContainer container = getContainer("CM");
		for (int i = 0; i < container.getItemCount(); i++) {
			if(container.getItem(i) instanceof CRDataItem) result++;
		}
		return result;
	}

	/**
	 * Builds the key grids for the unfiltered path from the span positions. The last level gets
	 * "<k>C<level>" for the k-th leaf and "H<j>" at level j's subtotals. Each outer level copies
	 * the level below, renaming the entries that end with the lower level's digit to its own
	 * ordinal, which advances after every span-size entries. Example with 3 inner values plus a
	 * subtotal: the first four positions become 0C0 and the next four 1C0.
	 */
	public final void buildKeyGrids() {
		colKeyGrid = new String[columnItemCount][countSpan("COLUMN")];

		rowKeyGrid = new String[rowItemCount][countSpan("ROW")];

		int mark = 0;
		String level;

		int spanValue = setting.getDimSize("CRCOLUMN", columnItemCount-1);

		for (int j = mdcSpans.length - 1; j >= 0; j--)
		{
			Vector spans = mdcSpans[j];

			for (int k = 0; k < spans.size(); k++)
			{
				if (j == mdcSpans.length-1)
				{
					if (mark == spanValue)
					{
						mark = 0;
					}

					level = k + "C" + (j - 1);
					mark++;
				}
				else
				{
					level = "H" + j;
				}

				colKeyGrid[columnItemCount-1][((Integer) spans.elementAt(k)).intValue() - 1] = level;
			}
		}

		for (int j = columnItemCount - 2; j >= 0; j--)
		{
			int level1 = 0;
			String[] array = colKeyGrid[j+1];
			int search = 0;

			for (int k = 0; k < array.length; k++) {
				level = array[k];

				// Only the last character is read as the level, so levels are single digits.
				// Matching entries include the lower level's own subtotal, which belongs to the
				// outer group.
				if (Integer.parseInt(level.substring(level.length()-1, level.length())) == j+1) {
					level = level1 + "C" + j;
					if(search == colSpanSizes[j+1]-1) {
						level1++;
						search = 0;
					}
					else {
						search++;
					}
				}
				colKeyGrid[j][k] = level;
			}
		}

		int level2 = 0;

		spanValue = setting.getDimSize("CRROW", rowItemCount-1);

		for (int j = sdcSpans.length - 1; j >= 0; j--)
		{
			Vector spans = sdcSpans[j];
			for (int k = 0; k < spans.size(); k++)
			{
				if (j == sdcSpans.length-1)
				{
					if (level2 == spanValue)
						level2 = 0;

					level = k + "R" + (j - 1);

					level2++;
				}
				else {
					level = "H" + j;
				}
				rowKeyGrid[rowItemCount-1][((Integer) spans.elementAt(k)).intValue() - 1] = level;
			}
		}

		int level1 = 0;

		// Row keys are renamed in the same way as the column keys above.
		for (int j = rowItemCount - 2; j >= 0; j--) {
			String[] array = rowKeyGrid[j+1];
			int search2 = 0;
			for (int k = 0; k < array.length; k++)
			{
				level = array[k];
				if (Integer.parseInt(level.substring(level.length()-1, level.length())) == j+1)
				{
					level = level1 + "R" + j;
					if (search2 == rowSpanSizes[j+1]-1)
					{
						level1++;
						search2 = 0;
					}
					else
					{
						search2++;
					}
				}
				rowKeyGrid[j][k] = level;
			}
		}
	}

	/**
	 * Total height of the column header items above level index; the leaf titles are drawn at
	 * sumColumnHeights(columnItemCount).
	 */
	public final int sumColumnHeights(int index) {
		int pHeight = 0;
		for(int i=0; i < index; i++) {
			pHeight += findItem("CRCOLUMN", i).getHeight();
		}

		return pHeight;
	}

	/**
	 * Total width of the row header items left of level index.
	 */
	public final int sumRowWidths(int index) {
		int pWidth = 0;
		for(int i=0; i < index; i++) {
			pWidth += findItem("CRROW", i).getWidth();
		}

		return pWidth;
	}

	public final boolean hasTitleItem() {
		ItemContainer container = getContainer("CM");
		for(int i=0; i < container.getItemCount(); i++) {
			if(container.getItem(i) instanceof CRTitleItem) return true;
		}

		return false;
	}

	public final void setLayoutDone(boolean b) {
		layoutDone = b;
	}

	public final boolean isLayoutDone() {
		return layoutDone;
	}

	/**
	 * Fills filteredRows for the band and prepares the grid. With band values, it finds the marker
	 * whose first data row matches each value in sdc order and keeps the data rows up to the next
	 * marker. A null band vector takes all rows, markers included; an empty one leaves the rows
	 * and the grid unchanged.
	 */
	public final void filterAndPrepare( PrintContext printContext, Vector bandVector, boolean mdc, boolean layout)
	{
		if( bandVector != null )
		{
			if( bandVector.size() != 0 )
			{
				filteredRows = new Vector();

				for(int j=0; j < contentRows.size(); j++)
				{
					Vector currentRow = (Vector)contentRows.elementAt(j);

					if( ((String)currentRow.elementAt(0)).equals("BND") )
					{
						// Once the band's rows are collected, the next marker ends the band.
						if( layout )
						{
							break;
						}

						// The first row after the marker with more than a tag is the band's first
						// data row; running past the end stops the scan.
						int r = j;
						try
						{
							while( ((Vector)contentRows.elementAt(r)).size() <= 1 ) r++;
						}
						catch (Exception e )
						{
							break;
						}

						Vector crow = (Vector)contentRows.elementAt( r );
						boolean order = true;

						for( int k = 0; k < bandVector.size(); k++)
						{
							if(!((String)bandVector.elementAt(k)).equals(crow.elementAt(
									getColumnIndex(printContext, (String)sdcColumns.elementAt(k)))))
							{
								order = false;
							}
						}

						if( order )
						{
							layout = true;
						}
					}

					if (layout && !((String)currentRow.elementAt(0)).equals("BND"))
					{
						filteredRows.add(currentRow);
					}
				}
				prepareData(!mdc, printContext);
				return;
			}
		}
		else
		{
			// Markers are copied too; collectDimensionValues reads only "DA" rows.
			filteredRows = (Vector)contentRows.clone();
			prepareData(!mdc, printContext);
		}
	}

	public final void setFiltered(boolean b) {
		filtered = b;
	}

	/**
	 * A fresh Border under each of the eight keys that a new title item receives.
	 */
	public final Hashtable createBorders() {
		Hashtable borders = new Hashtable();

		borders.put("T", new Border());
		borders.put("B", new Border());
		borders.put("L", new Border());
		borders.put("R", new Border());
		borders.put("H", new Border());
		borders.put("V", new Border());
		borders.put("DU", new Border());
		borders.put("DD", new Border());

		return borders;
	}

	/**
	 * Builds a formula string for a subtotal cell that names the axis, the cell's grid column and
	 * row, and the grid indexes of its members. A row key containing "H" makes it a row subtotal;
	 * otherwise it is a column subtotal. The scan starts beside the subtotal and moves away from
	 * it, forward when sums come first and backward otherwise, stopping at the same key or an
	 * outer subtotal. At the last level every position is a member; otherwise only subtotals of
	 * the next level are. Unknown functions give the empty string.
	 */
	public final String buildGroupFormula(String funcName, String RRefKey, String CRefKey, int col,
			int row, int dimIndex) {
		int function = getAggregateType(funcName);
		String group = "";
		String indexProp;
		int index;
		int refLevel;

		if(RRefKey.indexOf("H") != -1) {
			indexProp = "CRROW";
			// Subtotal keys have the form "H<level>", so the level is read after the first
			// character.
			index = Integer.parseInt(RRefKey.substring(1));
			refLevel = setting.getRow().size();
		}
		else {
			indexProp = "CRCOLUMN";
			index = Integer.parseInt(CRefKey.substring(1));
			refLevel = setting.getColumns().size();
		}

		CrossTabDim dim = setting.getDim(indexProp, index);
		int cnt = index;
		boolean found = false;

		int rowStride;
		int colStride;
		int rowPos;
		int colPos;
		int colOffset;
		int rowOffset;
		// Positions map to grid indexes by stride and offset: column layout has valueCount grid
		// columns per position, offset by the value index, and row layout does the same for rows.
		if(setting.isColumnLayout()){
			rowStride = 1;
			colStride = setting.getValues().size();
			rowPos = row;
			colPos = col / setting.getValues().size();
			colOffset = dimIndex;
			rowOffset = 0;
		}
		else {
			colStride = 1;
			rowStride = setting.getValues().size();
			rowPos = row / setting.getValues().size();
			colPos = col;
			rowOffset = dimIndex;
			colOffset = 0;
		}

		if(indexProp.equals("CRROW")) {
			String[] array = rowKeyGrid[refLevel-1];

			do
			{
				if (cnt > refLevel-1)
				{
					break;
				}
				cnt++;
				if (dim.isSumFirst())
				{
					for (int k = rowPos + 1; k < array.length && !RRefKey.equals(array[k])
							&& (!isHeaderKey(array[k]) || headerIndex(RRefKey) <= headerIndex(array[k])); k++)
					{
						if (cnt == refLevel)
						{
							group = group + (k * rowStride + rowOffset) + ",";
						}
						else if (array[k].equals("H" + cnt))
						{
							group = group + (k * rowStride + rowOffset) + ",";
							found = true;
						}
					}
				}
				else
				{
					for (int k = rowPos - 1; k >= 0 && !RRefKey.equals(array[k])
							&& (!isHeaderKey(array[k]) || headerIndex(RRefKey) <= headerIndex(array[k])); k--)
					{
						if (cnt == refLevel)
						{
							group = group + (k * rowStride + rowOffset) + ",";
						}
						else if (array[k].equals("H" + cnt))
						{
							group = group + (k * rowStride + rowOffset) + ",";
							found = true;
						}
					}
				}
			} while (!found);
		}
		else {
			// Example: column layout with 2 values, keys 0C1, 1C1, H1, the subtotal at position 2
			// and value 0. The scan reads positions 1 and 0 and returns
			// "fsum(CRCOLUMN,4,row,2,0)".
			String[] array = colKeyGrid[refLevel-1];

			while (cnt <= refLevel-1)
			{
				cnt++;
				if (dim.isSumFirst())
				{
					for (int k = colPos + 1; k < array.length && !CRefKey.equals(array[k])
							&& (!isHeaderKey(array[k]) || headerIndex(CRefKey) <= headerIndex(array[k])); k++)
					{
						if (cnt == refLevel)
						{
							group = group + (k * colStride + colOffset) + ",";
						}
						else if (array[k].equals("H" + cnt))
						{
							group = group + (k * colStride + colOffset) + ",";
							found = true;
						}
					}
				}
				else
				{
					for (int k = colPos - 1; k >= 0 && !CRefKey.equals(array[k])
							&& (!isHeaderKey(array[k]) || headerIndex(CRefKey) <= headerIndex(array[k])); k--)
					{
						if (cnt == refLevel)
						{
							group = group + (k * colStride + colOffset) + ",";
						}
						else if (array[k].equals("H" + cnt))
						{
							group = group + (k * colStride + colOffset) + ",";
							found = true;
						}
					}
				}
				if (found) {
					break;
				}
			}
		}

		// Drops the trailing comma.
		if (group.length() > 1 && group.substring(group.length() - 1).equals(","))
		{
			group = group.substring(0, group.length() - 1);
		}

		if (function == SUM)
		{
			return "fsum(" + indexProp + "," + col + "," + row + "," + group + ")";
		}
		if (function == COUNT)
		{
			return "fcount(" + indexProp + "," + col + "," + row + "," + group + ")";
		}
		if (function == MAX)
		{
			return "fmax(" + indexProp + "," + col + "," + row + "," + group + ")";
		}
		if (function == MIN)
		{
			return "fmin(" + indexProp + "," + col + "," + row + "," + group + ")";
		}
		if (function == AVG)
		{
			return "favg(" + indexProp + "," + col + "," + row + "," + group + ")";
		}

		return "";
	}

	public final boolean isHeaderKey(String key) {
		if(key.indexOf("H") != -1) {
			return true;
		}

		return false;
	}

	/**
	 * "H2" gives 2; a key without 'H' gives -1.
	 */
	public final int headerIndex(String key) {
		if(key.indexOf("H") == -1) {
			return -1;
		}
		return Integer.parseInt(key.substring(key.indexOf("H") + 1));
	}

	/**
	 * Appends x intervals as start-end pairs: the top band items and children, the footer items
	 * and children, then, for each cached grid, the row header levels from the left, the title
	 * width and each cell column in turn. Example from x 10 with level widths 40 and 30, title 20
	 * and columns 50 and 50: 10-50, 50-80, 80-100, 100-150, 150-200.
	 */
	public final int[] collectBounds(PrintContext printContext, int marginTop, int columnOffset, int[] bounds)
	{
		int[] temp;

		int startX2 = getRx() + columnOffset;

		ItemContainer container = getContainer("CH");

		for (int i = 0; i < container.getItemCount(); i++)
		{
			ReportItem item = container.getItem(i);

			temp = bounds;

			bounds = new int[temp.length + 2];

			System.arraycopy(temp, 0, bounds, 0, temp.length);

			bounds[temp.length] = item.getStartPoint().x + startX2;

			bounds[temp.length + 1] = item.getStartPoint().x + startX2 + item.getWidth();
		}

		for (int i = 0; i < container.getComponentCount(); i++)
		{
			bounds = container.getComponent(i).collectBounds(printContext, marginTop, columnOffset, bounds);
		}

		ItemContainer footer = getContainer("CF");

		for (int i = 0; i < footer.getItemCount(); i++)
		{
			ReportItem item = footer.getItem(i);

			temp = bounds;

			bounds = new int[temp.length + 2];

			System.arraycopy(temp, 0, bounds, 0, temp.length);

			bounds[temp.length] = item.getStartPoint().x + startX2;

			bounds[temp.length + 1] = item.getStartPoint().x + startX2 + item.getWidth();
		}

		for (int i = 0; i < footer.getComponentCount(); i++) {
			bounds = footer.getComponent(i).collectBounds(printContext, marginTop, columnOffset, bounds);
		}

		Enumeration keys = colWidthsCache.keys();

		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();

			int[] groupWidths = (int[])groupWidthsCache.get(key);

			int[] widths = (int[])colWidthsCache.get(key);

			int extraWidth1 = new Integer(extraWidthCache.get(key).toString());

			temp = bounds;

			int n = groupWidths.length;

			int[] expanded;

			// Two slots for the title are reserved whenever there are row levels; they stay 0 when
			// there is no title width.
			if (n > 0)
			{
				expanded = new int[temp.length + n * 2 + 2];
			}
			else
			{
				expanded = new int[temp.length + n * 2];
			}

			System.arraycopy(temp, 0, expanded, 0, temp.length);

			int lastPos = startX2;

			for (int k = 0; k < n; k++) {
				expanded[temp.length + k * 2] = lastPos;
				lastPos += groupWidths[k];
				expanded[temp.length + k * 2 + 1] = lastPos;
			}

			if (extraWidth1 > 0)
			{
				expanded[expanded.length-2] = lastPos;
				lastPos += extraWidth1;
				expanded[expanded.length-1] = lastPos;
			}

			int m = widths.length;

			bounds = new int[expanded.length + m * 2];

			System.arraycopy(expanded, 0, bounds, 0, expanded.length);

			for (int k = 0; k < m; k++)
			{
				bounds[expanded.length + k * 2] = lastPos;
				lastPos += widths[k];
				bounds[expanded.length + k * 2 + 1] = lastPos;
			}
		}

		return bounds;
	}

	/**
	 * make XML Data
	 *
	 * @return Element
	 */
	public final Element makeXml(Element i_ele, Element g_Element)
	{
		// After the base XML, adds one MdcColumn and one SdcColumn element per field name,
		// URL-encoded, and the filtereddata attribute.
		super.makeXml(i_ele, g_Element);

		try {
			Vector mdc = getMdcColumns();
			for( int i=0; i<mdc.size(); i++ )
			{
				Element mdcXML = new Element("MdcColumn");
				mdcXML.addContent(UrlCodec.encode((String)mdc.elementAt(i)));
				g_Element.addContent(mdcXML);
			}

			Vector sdc = getSdcColumns();
			for( int i=0; i<sdc.size(); i++ )
			{
				Element sdcXML = new Element("SdcColumn");
				sdcXML.addContent(UrlCodec.encode((String)sdc.elementAt(i)));
				g_Element.addContent(sdcXML);
			}

			XmlHelper.addAttribute(g_Element, "filtereddata", filtered, true);
		}
		catch (Exception exception) {
			DataLogger.log("Error(XML Make) : " + exception.getMessage());
			exception.printStackTrace();
		}

		return g_Element;
	}
}
