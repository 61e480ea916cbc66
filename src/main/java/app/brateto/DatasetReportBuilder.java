/*
 * Parses a text source into a table-style report layout and its row data, and attaches both to a
 * data component found through the print context. buildReport splits the source at the "Dataset:"
 * marker and spreads the first section's records over rows of 79 named columns. It reads the
 * widths and heights rows into the shared widths and heights fields and turns head, body and summ
 * rows into cell formats. It then scales the widths to the component width, registers a column set
 * with one column per body cell, and calls addSection for the header, body and optional summary
 * bands, which place each cell from the shared widths and heights. Last, the second section's rows
 * are copied into the viewer's cache under the same dataset id, and setSource must be called
 * before buildReport.
 */
package app.brateto;

import defs.ExprDefs;
import app.data.DataComponent;
import app.data.ReportBand;
import app.expr.ExprParser;
import model.Border;
import model.BorderValue;
import model.ColumnInfo;
import model.ItemContainer;
import model.MetaColumnSet;
import model.PrintContext;

import com.syroria.report.repository.item.CellItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a report from a text source with two "Dataset:" sections. The first lists column widths,
 * row heights and header, body and summary cells. The second holds the row data, which is stored
 * in the viewer's data cache (cacheOne), where the data component reads it.
 */
public class DatasetReportBuilder implements ExprDefs
{
    /**
     * Known column names of the layout section, in fixed positions. The header record's field
     * names are matched against them, ignoring case, to decide where each value lands in a dsData
     * row, and cellValue looks values up by these names, case-sensitively. The index constants
     * below and the direct dsData[i][0] and dsData[i][8] reads depend on this order.
     */
    final String[] columnNames = {"type","row","col","rowspan","colspan","align","halignexpr","valignexpr","value","valueexpr"
    ,"background","backgroundexpr","foreground","foregroundexpr","font","fontexpr","merge","autosize","autosizeexpr","autofont"
    ,"autofontexpr","linespace","suppressing","leftmargin","topmargin","rightmargin","bottommargin","leftborder","leftborderstyle","leftborderthickness"
    ,"leftbordercolor","leftborderstyleexpr","leftborderthicknessexpr","leftbordercolorexpr","rightborder","rightborderstyle","rightborderthickness","rightbordercolor","rightborderstyleexpr","rightborderthicknessexpr"
    ,"rightbordercolorexpr","topborder","topborderstyle","topborderthickness","topbordercolor","topborderstyleexpr","topborderthicknessexpr","topbordercolorexpr","bottomborder","bottomborderstyle"
    ,"bottomborderthickness","bottombordercolor","bottomborderstyleexpr","bottomborderthicknessexpr","bottombordercolorexpr","updiagonalborder","updiagonalborderstyle","updiagonalborderthickness","updiagonalbordercolor","updiagonalborderstyleexpr"
    ,"updiagonalborderthicknessexpr","updiagonalbordercolorexpr","downdiagonalborder","downdiagonalborderstyle","downdiagonalborderthickness","downdiagonalbordercolor","downdiagonalborderstyleexpr","downdiagonalborderthicknessexpr","downdiagonalbordercolorexpr","topleftpointexpr"
    ,"widthexpr","heightexpr","visibleexpr","transperentexpr","underlineexpr","formatexpr","maskexpr","htmlconversionexpr","mergeexpr"
    };

	/**
	 * Equals the length of columnNames (79 entries). It sizes every dsData row and bounds the name
	 * scans, and cellValue and cellValueOr check against its last index, 78, directly.
	 */
	final int COLUMN_COUNT = 79;
	// positions of the fixed columns in columnNames
	final int typeIndex=0;
	final int rowIndex=1;
	final int colIndex=2;
	final int rowSpanIndex=3;
	final int colSpanIndex=4;
	final int alignIndex=5;
	final int valignExprIndex=7;
	final int valueIndex=8;

    /**
     * Raw text set by setSource. It must contain "Dataset:" at least twice before buildReport
     * runs, because buildReport reads the second and third pieces of the split.
     */
    private String source = "";
    /**
     * Row heights and column widths from the "heights" and "widths" records. buildReport fills
     * them, and rescales widths, before calling addSection, which reads them by absolute row and
     * column index.
     */
    private int[] heights = null;
    private int[] widths = null;

	final String typeKey	= "type";
	final String rowKey		= "row";
	final String colKey		= "col";
	final String rowSpanKey = "rowspan";
	final String colSpanKey	= "colspan";
	final String alignKey	= "align";
	final String textKey	= "text";
	final String bgColorKey	= "bgcolor";

    /**
     * Only stores the text; no parsing happens until buildReport.
     */
    public final void setSource(String s)
    {
        source = s;
    }

    /**
     * Returns the same context with bands, column set and data cache filled in, or null when the
     * layout section has fewer than two records or no data component is found. A non-empty strDcId
     * selects the component by id; otherwise component 0 of the "MP" container is used.
     */
    public final PrintContext buildReport(PrintContext context, String strDcId)
    {
        // Text before the first marker is ignored; secs[1] is the layout section and secs[2] the
        // data section.
        String[] secs = source.split("Dataset:");
        String header = secs[1];
        String dataset= secs[2];

        context.viewer.isRuntimeReport = true;

        int hrowCount = 0;
        int drowCount = 0;
        int frowCount = 0;
        int colCount = 0;

        ArrayList<CellFormat> hcells = new ArrayList<CellFormat>();
        ArrayList<CellFormat> dcells = new ArrayList<CellFormat>();
        ArrayList<CellFormat> fcells = new ArrayList<CellFormat>();

        // The ASCII unit separator (31) splits fields and the record separator (30) splits
        // records, in both sections.
        char dataSeparator		= 31;
        char rowSeparator		= 30;

        String SDS				= "" + dataSeparator;
        String SRS				= "" + rowSeparator;

        String[] records = header.split(SRS);

        int cnt = records.length;

        // Record 0 is skipped and record 1 names the columns, so fewer than two records means
        // there is no column header.
        if(cnt < 2)
            return null;

        // cnt becomes the number of layout records after the two leading ones, and each of them
        // gets one dsData row.
        cnt = cnt -2;
        int[] colIndexes = null;
        int[] colIndexesSub = null;
        String[] expressions = null;
        String[] fields = null;

        String NoChar = "";
        int texts = 0;
        int sizes = 0;

        // Each field after the first in record 1 is "name:..." and only the part before the first
        // colon is kept; "text" and "bgcolor" are renamed to "value" and "background" before
        // matching. colIndexes[k] gives the columnNames position for header field k+1, or -1 for
        // an unknown name, whose data is then dropped. Example: fields [x, "type:s", "row:i",
        // "text:s"] give colIndexes [0, 1, 8].
        if(records[1] != NoChar){
            String colName = "_RowType_";
            String[] colHeader = records[1].split(SDS);
            int colheaderLen = colHeader.length - 1;
            expressions = new String[colheaderLen];
            colIndexes = new int[colheaderLen];
            for(int i=0; i<colheaderLen; i++){
                colIndexes[i] = -1;
            }
            for(int i=1; i<=colheaderLen; i++)
            {
                expressions[i-1] = colHeader[i].substring(0,colHeader[i].indexOf(":"));
                for(int j=0;j<COLUMN_COUNT;j++){
                    if(expressions[i-1].equalsIgnoreCase("text")){	// text -> value
                        expressions[i-1] = "value";
                    } else if(expressions[i-1].equalsIgnoreCase("bgcolor")){	// bgcolor -> background
                        expressions[i-1] = "background";
                    }
                    if(expressions[i-1].equalsIgnoreCase(columnNames[j])){
                        colIndexes[i-1] = j;
                        break;
                    }
                }
            }
        }
        // Cells that no record sets stay null, and cellValue and cellValueOr turn null into "" or
        // a default.
        String[][] dsData = new String[cnt][COLUMN_COUNT];
        for(int i=2; i<records.length;i++)
        {
            if(records[i] != NoChar){
                fields = records[i].split(SDS);
                int fieldlen = fields.length;

                // The first field of each record is skipped, matching the skipped first header
                // field, so field k goes to the column named by header field k. Example: with
                // colIndexes [0, 1, 8], fields [x, "head", "0", "Title"] set dsData[r][0] =
                // "head", [1] = "0" and [8] = "Title".
                for(int k=1; k<fieldlen; k++){

                    if(colIndexes[k-1] > -1)
                    {
                        dsData[i-2][colIndexes[k-1]]=fields[k];
                    }
                }
            }
        }

        // number of body cells
        int intSize = 0;

        // Column 0 holds the row type, and column 8 (value) holds the comma lists for widths and
        // heights. hrowCount, drowCount and frowCount become each band's row count: head cells
        // count their rowSpan, while body and summ cells count only rowIndex + 1.
        for(int i=0;i<cnt; i++)
		{
			String type=dsData[i][0];
            if(type.equalsIgnoreCase("widths"))
            {
                String widthsStr = dsData[i][8];
                if (widthsStr == null || widthsStr.equals(""))
                {
                    break;
                }
                // Each comma-separated entry becomes one column width, and their sum, colCount, is
                // the design width later scaled to the component. An entry that is not an integer
                // becomes 0 and adds nothing. Example: "10,20,30" gives widths [10,20,30] and
                // colCount 60.
                String[] strings = widthsStr.split(",");

                int szStr = strings.length;
                widths = new int[szStr];

                for (int j = 0; j < szStr; j++)
                {
                    try{
                        widths[j] = new Integer(strings[j]);
                        colCount += widths[j];
                    } catch (Exception e) {
                        widths[j] = 0;
                    }
                }
            }
            else if(type.equalsIgnoreCase("heights"))
            {
                String strHeights= dsData[i][8];
                if (strHeights == null || strHeights.equals(""))
                {
                    break;
                }
                // Heights are indexed by absolute row: header rows first, then body rows, then
                // summary rows. The list therefore needs hrowCount + drowCount + frowCount entries
                // for addSection to stay in range.
                String[] strings = strHeights.split(",");

                int szStr = strings.length;
                heights = new int[szStr];

                for (int j = 0; j < szStr; j++)
                {
                    try{
                        heights[j] = new Integer(strings[j]);
                    } catch (Exception e) {
                        heights[j] = 0;
                    }
                }
            }
            else if(type.equalsIgnoreCase("head"))
            {
                CellFormat vs = parseCell(dsData[i], i);
                hcells.add(vs);
                hrowCount = Math.max(hrowCount, vs.rowIndex + vs.rowSpan);
            }
            else if(type.equalsIgnoreCase("body"))
            {
                CellFormat vs = parseCell(dsData[i], i);
                dcells.add(vs);
                drowCount = Math.max(drowCount, vs.rowIndex + 1);
				// intSize counts body cells, and each one becomes one dataset column COL_0, COL_1,
				// ... in list order.
				intSize++;
            }
            else if(type.equalsIgnoreCase("summ"))
            {
                CellFormat vs = parseCell(dsData[i], i);
                fcells.add(vs);
                frowCount = Math.max(frowCount, vs.rowIndex + 1);
            }

		}

        DataComponent dc = null;
        // The "MP" container holds the candidate components; without strDcId, component 0 is used.
        int masterDetailIndex = context.getRenderer().getContainerIndex("MP");

        int masterIndex = 0;
        String strDcIdx = strDcId;

        if (strDcIdx != null && !strDcIdx.equals(""))
        {
            // A negative index means no component matched the id, so a message is printed and null
            // returned.
            masterIndex = context.getRenderer().findComponentIndex(strDcIdx);
            if(masterIndex < 0)
            {
                System.out.println("해당 컴포넌트를 찾을 수 없습니다.\nMaster DataComponent에만 컬럼을 추가할 수 있습니다.\nComponent ID를 확인하십시오.");
                return null;
            }
        }

        dc = (DataComponent)context.getRenderer().getContainerAt(masterDetailIndex).getComponent(masterIndex);

        if(dc == null)
        {
            System.out.println("[ERROR][NexacroReport]컴포넌트가 NULL 입니다.");
            return null;
        }

        // scale
        double xScale = (double)dc.getRwidth() / (double)colCount;

        // set table width
        int dcWidth = dc.getRwidth();
        int tmpWidth = 0;

        // Widths are scaled from design units to the component's width with truncation, and the
        // last column takes what remains, so the total is exactly dcWidth. Example: widths
        // [10,20,30], colCount 60, dcWidth 200 give xScale 3.333; the first two become 33 and 66
        // (tmpWidth 99), and the last becomes 200 - 99 = 101.
        for (int i=0; i<widths.length; i++){
            if(i == widths.length-1){
                widths[i] = dcWidth-tmpWidth;
            }
            else{
                tmpWidth += (int)(widths[i] * xScale);
                widths[i] = (int)(widths[i] * xScale);
            }


        }


		// This id ties the parts together: it keys the column set in the context, is set as the
		// component's sql id, and keys the row data in cacheOne.
		String datasetId = "nexadataset_01"; //<-- 여기에 데이터셋 아이디를 지정한다.

		String objectType = "uds";
		String objectName = "";
		String filterStr = "";
		String useSortString = "";
		String useDefaultName = "";
		String loadTime = "";
		Vector keyStrings = new Vector();
		Vector columns = new Vector();
		boolean useEditing = true;
		boolean usePostDeleteAll = false;
		String dataSetType = null;

		String id = "";
		String type = "";

		String typeStr = "STRING";
		String textStr = "";
		String fieldName= "";

        // Builds one string column per body cell, with ids "1".."n" and names
        // "COL_0".."COL_{n-1}". addSection binds body cell i to "COL_" + i, so both rely on dcells
        // keeping the order in which intSize counted them.
        for (int i=0; i<intSize; i++)
        {
            id = (i + 1) + "";
            fieldName = "COL_"+(i);
            columns.add(new ColumnInfo(id, fieldName, "string", textStr, ""));
        }

		MetaColumnSet mcs = new MetaColumnSet(
			datasetId, objectType, objectName, filterStr, useSortString, useDefaultName, loadTime
			, keyStrings, columns, useEditing, usePostDeleteAll);
		Hashtable dsItems = new Hashtable();
		dsItems.put(datasetId, mcs);

		context.setColumnSets(dsItems);
		dc.setSqlId(datasetId);

		int typeValue = 0;
		int width = 0;
		String columnName = "\uad74\ub9bc\uccb4";  //<-- 구상도 글꼴명 입력
		int fontSize = 9;

        // Header rows occupy 0..hrowCount-1 and body rows follow, so the body's startRow is
        // hrowCount; these start rows are offsets into heights. With no head cells, hrowCount is
        // 0, the header range is empty and its container gets height 0.
        addSection(context, dc, "DH", 0, hrowCount-1, hcells);
        addSection(context, dc, "DA", hrowCount,hrowCount+drowCount-1, dcells);

        // The summary band goes into a new group header/footer container pair, made only when summ
        // cells exist.
        if(frowCount > 0)
        {
            String groupName = "";
            String totalExpr = "";
            String groupHeaderId = "GROUP_X HEADER";
            String groupDatasetColumnName = "GROUP_X";
            String groupFooterId = "GROUP_X FOOTER";
            String groupColumnName = "GROUP_X";
            int groupValueOfGroupColumn = 0;
            int height = 20; //<--여기는 그룹 컨테이너의 높이가 들어간다.
            boolean visible = false;
            boolean hideWhenEmpty = false;
            boolean process = false;
            boolean grouping = false;
            Vector dataItems = new Vector();
            Vector items = new Vector();
            Vector calc = new Vector();
            Hashtable exprs = new Hashtable();

            //Container Id 를 구하는 부분
            int maxContainerId = 0;
            // The new pair's number is one more than the largest number after "GF" in existing
            // container codes. For example, codes GF1 and GF3 give GH4 and GF4, and with none the
            // pair is GH1 and GF1. Each code needs at least two characters, and text after "GF"
            // must be an integer, or this loop throws.
            for(int i = 0; i < dc.getContainerCount(); i++)
            {
                ItemContainer container = dc.getContainerAt(i);
                String s = container.getCode();
                String strType = s.substring(0,2);
                if(strType.equals("GF"))
                {
                    int tmpInt = new Integer(s.substring(2)).intValue();
                    maxContainerId = Math.max(maxContainerId, tmpInt);
                }
            }

            maxContainerId += 1;

            String headerContainerName = "GH" + maxContainerId;
            String footerContainerName = "GF" + maxContainerId;

            //여기는 Detail 밴드의 전체 높이를 구하는 부분
            Vector containers = dc.containers();
            // Sums the heights of all the component's containers before the new pair is added, and
            // passes the total to the footer container along with the fixed height of 20.
            int totalDetailHeight = 0;
            for(int i =0 ;i < containers.size(); i++)
            {
                ItemContainer container = (ItemContainer)containers.get(i);
                totalDetailHeight += container.getHeight();
            }

            //위쪽 그룹컨테이너를 하나 만든다.
            ItemContainer headerContainer = new ItemContainer(
                headerContainerName, groupHeaderId, groupDatasetColumnName
                , 0,0, new Vector(), new Vector(), new Vector(), visible, hideWhenEmpty, process, grouping, new Hashtable());
            headerContainer.setItems(new Vector());

            //아래쪽 Summary 컨테이너를 하나 만든다.
            ItemContainer footerContainer = new ItemContainer(
                footerContainerName, groupFooterId, groupColumnName
                , totalDetailHeight, height, dataItems, items, calc, visible, hideWhenEmpty, process, grouping, exprs);
            footerContainer.setItems(new Vector());

            //만든다음 Detail을 작성한 컴포넌트에 이것을 작성해야한다.
            dc.addContainer(headerContainer);
            dc.addContainer(footerContainer);

            // Both containers are added first because addSection looks the footer up by its code
            // and overwrites its height with the summary rows' total. Summary rows follow the
            // header and body rows in heights.
            addSection(context, dc, footerContainerName, hrowCount+drowCount, hrowCount+drowCount+frowCount-1, fcells);
        }

		// Body
		String bodyStr = dataset;
		String[] records1 = bodyStr.split(SRS);

		// This section has the same layout as the first: record 0 skipped, record 1 names the
		// columns. Without data rows, the data is left unset.
		cnt = records1.length-2;

		// With no data rows, the context is returned and cacheOne is left unchanged.
		if(cnt < 1)
			return context;

		String[] fields2 = records1[1].split(SDS);
		int listCnt = fields2.length-1;

		// A new Hashtable replaces the cache, so anything cached earlier is dropped.
		context.viewer.cacheOne = new Hashtable();
		// listCnt comes from the column-name record, and each data row drops its first field and
		// copies the rest in order. Example: a row [x, "a", "b"] becomes {"a", "b"}; shorter rows
		// leave trailing nulls.
		String[][] dataArray = new String[cnt][listCnt];
        for (int i=2; i<cnt+2; i++){
            String[] fields1 = records1[i].split(SDS);
            for(int j=0;j<fields1.length-1;j++){
                dataArray[i-2][j] = fields1[j+1];
            }
        }
		context.viewer.cacheOne.put(datasetId, dataArray);

        return context;
    }


    /**
     * Builds one table band for rows startRow..endRow of heights and adds it to the container
     * whose code is name. Cell rowIndex values are relative to startRow, while columnIndex indexes
     * widths directly.
     */
    private void addSection(PrintContext context, DataComponent dc, String name, int startRow, int endRow, ArrayList cells)
    {
        int typeValue = 0;
        int width = 0;
        String columnName = "\uad74\ub9bc\uccb4";  //<-- 구상도 글꼴명 입력
        int fontSize = 9;

        ItemContainer ic = dc.getContainer(name);

        String id = "COMP" + context.nextId();
        int rowHeight = 0;

        // Example: startRow 2, endRow 3, heights[2] = 20 and heights[3] = 25 give a container
        // height of 45; an empty range gives 0.
        for(int r=startRow; r<=endRow; r++)
        {
            // 여기서 높이 계산
            rowHeight += heights[r];

        }

        ic.setHeight(rowHeight);

        // The band spans the container's full width and the section's total height.
        ReportBand band = new ReportBand("TABLE", id, 0, 0, ic.getWidth(), rowHeight, 0);
        band.setContainer(context.viewer);

        for(int i=0; i<cells.size(); i++)
        {
            CellFormat vs = (CellFormat)cells.get(i);

            String type = "CELL";
            String name2 = "CELL"+context.nextId();
            int startX  = 0;
            int startY	= 0;
            int endX	= 0;
            int endY	= 0;
            Color forcolor = vs.foreground;
            Hashtable property = new Hashtable();
            boolean enabled = true;
            Color backcolor = vs.background;
            boolean transparanet = true;
            String data = vs.value;
            // The style argument is width, which is 0 (Font.PLAIN), so every cell gets the same
            // plain size-9 font.
            Font font = new Font(columnName, width, fontSize);
            int halignment = vs.horizontalAlign;
            int valignment = vs.verticalAlign;
            boolean autobreak = false;
            boolean autosize = vs.autosize;
            boolean entersplit = false;
            int overlapping= 0;
            int overline = 0;
            int leftmargin = 0;
            String outputName = "";
            String datasetName = "";
            String comptitle = "";
            String tail = "";
            int foretabpassfocus = 0;
            boolean autoindexfillcolor = false;
            String zoneindex = "";
            Hashtable filter = new Hashtable();
            String engamount = "";
            String rotatetext = "H";
            Hashtable singleborder = new Hashtable();
            int fixed = 0;
            boolean merge = vs.merge;
            boolean suppressing	= vs.suppressing;

            int lineSpace = vs.lineSpace;
						
			int marginLeft = vs.paddingLeft;
			int marginTop = vs.paddingTop;
			int marginRight = vs.paddingRight;
			int marginBottom = vs.paddingBottom;


			if(transparanet || true)
			{
				singleborder.put("L", new Border(typeValue, 1, Color.black));
				singleborder.put("T", new Border(typeValue, 1, Color.black));
				singleborder.put("R", new Border(typeValue, 1, Color.black));
				singleborder.put("B", new Border(typeValue, 1, Color.black));
				singleborder.put("DU", new Border(-1, typeValue, Color.black));
				singleborder.put("DD", new Border(-1, typeValue, Color.black));
			}
			else
			{
				singleborder.put("L", new Border(typeValue, typeValue, Color.black));
				singleborder.put("T", new Border(typeValue, typeValue, Color.black));
				singleborder.put("R", new Border(typeValue, typeValue, Color.black));
				singleborder.put("B", new Border(typeValue, typeValue, Color.black));
				singleborder.put("DU", new Border(-1, typeValue, Color.black));
				singleborder.put("DD", new Border(-1, typeValue, Color.black));
			}
            // startX sums the widths left of the cell's column, and endX adds the spanned widths;
            // startY and endY do the same over heights, from the section's first row. Example:
            // widths [33,66,101], columnIndex 1, colSpan 2 give startX 33 and endX 200.
            for(int k=0; k<vs.columnIndex; k++)
            {
                startX += widths[k];
            }

            for(int k=startRow; k< startRow+vs.rowIndex; k++)
            {
                startY += heights[k];
            }

            endX =  startX;
            endY =  startY;

            for(int k=vs.columnIndex; k< vs.columnIndex+vs.colSpan; k++)
            {
                endX += widths[k];
            }

            for(int k=startRow + vs.rowIndex; k<startRow + vs.rowIndex + vs.rowSpan; k++)
            {
                endY += heights[k];
            }

            // Body cells show no fixed text; each is bound through outputName to dataset column
            // COL_i, i being its position in dcells.
            if(name.equals("DA"))
            {
                // 이 셀은 Dataset에 컬럼으로 추가될 셀이다.
                data = "";
                outputName = "COL_" + i;
                datasetName = "string";
            }

            // A white background is drawn as transparent, and any other color is opaque.
            boolean transValue =  backcolor.getRGB() == Color.white.getRGB();

            // Each non-empty expression is parsed and stored in property under its numeric code as
            // a string key; empty ones add nothing.
            putExpr(property, 11, vs.hAlignExpr);
            putExpr(property, 12, vs.vAlignExpr);
            putExpr(property, 0, vs.valueExpr);
            putExpr(property, 6, vs.backgroundExpr);
            putExpr(property, 4, vs.foregroundExpr);
            putExpr(property, 10, vs.fontExpr);


            putExpr(property, 17, vs.autosizeExpr);
            putExpr(property, 46, vs.autofontExpr);
            putExpr(property, 48, vs.mergeExpr);

            // These eighteen fields hold the border-expression columns that parseCell reads, and
            // they go in under codes 20 to 37.
            putExpr(property, 26, vs.sheetName);
            putExpr(property, 27, vs.formula);
            putExpr(property, 28, vs.validation);
            putExpr(property, 29, vs.dateFormat);
            putExpr(property, 30, vs.numberFormat);
            putExpr(property, 31, vs.textStyle);
            putExpr(property, 20, vs.headerText);
            putExpr(property, 21, vs.footerText);
            putExpr(property, 22, vs.sourceRef);
            putExpr(property, 23, vs.placeholder);
            putExpr(property, 24, vs.description);
            putExpr(property, 25, vs.alternateText);
            putExpr(property, 32, vs.keyName);
            putExpr(property, 33, vs.valueText);
            putExpr(property, 34, vs.errorMessage);
            putExpr(property, 35, vs.prefixText);
            putExpr(property, 36, vs.suffixText);
            putExpr(property, 37, vs.sortKey);
            CellItem aniItem = new CellItem(type, name2, new Point(startX , startY)
                , new Point(endX , endY)
                , forcolor, property, enabled, backcolor, transValue, data, font, halignment, valignment
                , autobreak, false, entersplit, overlapping, overline, leftmargin, outputName, datasetName, comptitle, tail
                , foretabpassfocus, autoindexfillcolor, zoneindex, filter, engamount, rotatetext, singleborder, fixed);

            aniItem.setUbiViewer(context.viewer);
            aniItem.setLeftMargin(marginLeft);
            aniItem.setRightMargin(marginRight);
            aniItem.setTopMargin(marginTop);
            aniItem.setBottomMargin(marginBottom);
            aniItem.setLineSpace(lineSpace);
            // The "autofont" flag lets the font shrink, down to size 1, until the value fits.
            aniItem.setAutofont(vs.autofont ? 1 : fixed);
            aniItem.setIsMerge(merge);
            // Merged cells are never autosized, whatever the autosize column says.
            if(!merge)
                aniItem.setAutosize(autosize);
            else
                aniItem.setAutosize(false);
            band.addBodyItem(aniItem);
			
			// Suppressing body cells add their bound column name to the container's values list.
			if(name.equals("DA") && suppressing)
				ic.getValues().add(outputName);
        }

        // The container index is looked up again by name to place the band.
        dc.addBand(dc.getContainerIndex(name), band);
	
    }

    /**
     * stringValue must be non-null; values from cellValue and cellValueOr never are. Trimming
     * means an all-blank expression is skipped.
     */
    private void putExpr(Hashtable items, int type, String stringValue)
    {
        stringValue = stringValue.trim();
        if(!stringValue.equals(""))
        {
            BorderValue sv = ExprParser.parse(stringValue);
            items.put(String.valueOf(type), sv);
        }
    }
	
	/**
	 * Reads one dsData row by column name into a new CellFormat. row, col, rowspan and colspan
	 * must hold integers, because an empty value makes new Integer throw NumberFormatException.
	 * Boolean columns are true only for "true" in any case; autosize alone defaults to true when
	 * empty, and linespace and the four margins default to 0.
	 */
	private CellFormat parseCell(String[] cells,int index){
        CellFormat vs = new CellFormat(this);
		vs.type           = cellValue(cells,index,typeKey);
        vs.rowIndex       = new Integer(cellValue(cells,index,rowKey));
        vs.columnIndex    = new Integer(cellValue(cells,index,colKey));
        vs.rowSpan        = new Integer(cellValue(cells,index,rowSpanKey));
        vs.colSpan        = new Integer(cellValue(cells,index,colSpanKey));
        vs.align          = cellValue(cells,index,alignKey);
        vs.hAlignExpr         = cellValue(cells,index,"halignexpr");
        vs.vAlignExpr         = cellValue(cells,index,"valignexpr");
        vs.value          = cellValue(cells,index,"value");
        vs.valueExpr           = cellValue(cells,index,"valueexpr");
        vs.setAlignment(vs.align);
        vs.setBackground(cellValue(cells,index,"background"));
        vs.backgroundExpr        =  cellValue(cells,index,"backgroundexpr");
        vs.setForeground(cellValue(cells,index,"foreground"));
        vs.foregroundExpr          = cellValue(cells,index,"foregroundexpr");
        vs.fontExpr           = cellValue(cells,index,"fontexpr");
        vs.merge          = new Boolean(cellValue(cells,index,"merge"));
        vs.mergeExpr   = cellValue(cells,index,"mergeexpr");
        String strAutoSize = cellValue(cells,index,"autosize");
        if(strAutoSize.equals(""))
        	vs.autosize       = true;
        else
        	vs.autosize       = new Boolean(strAutoSize);
        vs.autosizeExpr   = cellValue(cells,index,"autosizeexpr");
        vs.autofont       = new Boolean(cellValue(cells,index,"autofont"));
        vs.autofontExpr		      = cellValue(cells,index,"autofontexpr");
        vs.lineSpace	  = new Integer(cellValueOr(cells,index,"linespace","0"));
        vs.suppressing	  = new Boolean(cellValue(cells,index,"suppressing"));
        vs.paddingLeft    = new Integer(cellValueOr(cells,index,"leftmargin","0"))	;
        vs.paddingTop     = new Integer(cellValueOr(cells,index,"topmargin","0"));
        vs.paddingRight   = new Integer(cellValueOr(cells,index,"rightmargin","0"));
        vs.paddingBottom  = new Integer(cellValueOr(cells,index,"bottommargin","0"));
        vs.sheetName	  = cellValue(cells,index,"leftborderstyleexpr");
        vs.formula        =  cellValue(cells,index,"leftborderthicknessexpr"); 
        vs.validation     = cellValue(cells,index,"leftbordercolorexpr");
        vs.dateFormat     =  cellValue(cells,index,"rightborderstyleexpr");
        vs.numberFormat   = cellValue(cells,index,"rightborderthicknessexpr");
        vs.textStyle      = cellValue(cells,index,"rightbordercolorexpr");
        vs.headerText     = cellValue(cells,index,"topborderstyleexpr");
        vs.footerText     = cellValue(cells,index,"topborderthicknessexpr");
        vs.sourceRef      = cellValue(cells,index,"topbordercolorexpr");
        vs.placeholder    = cellValue(cells,index,"bottomborderstyleexpr");
        vs.description    = cellValue(cells,index,"bottomborderthicknessexpr");
        vs.alternateText  = cellValue(cells,index,"bottombordercolorexpr");
        vs.keyName        = cellValue(cells,index,"updiagonalborderstyleexpr");
        vs.valueText      = cellValue(cells,index,"updiagonalborderthicknessexpr");
        vs.errorMessage   = cellValue(cells,index,"updiagonalbordercolorexpr");
        vs.prefixText     = cellValue(cells,index,"downdiagonalborderstyleexpr");
        vs.suffixText     = cellValue(cells,index,"downdiagonalborderthicknessexpr");
        vs.sortKey        = cellValue(cells,index,"downdiagonalbordercolorexpr");

		return vs;
	}
	
	/**
	 * Returns the value under colName, or "" when the name is unknown, the cell is null, or the
	 * cell is exactly the single character with code 3.
	 */
	private String cellValue(String[] cells,int index,String colName){
		int colIndex = columnIndexOf(colName);
		if((colIndex < 0) || (colIndex > 78))
			return "";
        else{
			if((cells[colIndex] == null) || ((cells[colIndex].length() == 1) && (cells[colIndex].charAt(0) == (char)3))){
				return "";
			}
            return cells[colIndex];
        }
	}
	
	/**
	 * Like cellValue, except a null or empty cell yields defaultValue, while the single code-3
	 * character still yields "" and an unknown name also yields "".
	 */
	private String cellValueOr(String[] cells,int index,String colName,String defaultValue){
		int colIndex = columnIndexOf(colName);
		if((colIndex < 0) || (colIndex > 78))
			return "";
        else{
			if((cells[colIndex] == null) || (cells[colIndex].equals(""))){
				return defaultValue;
			}
			else if((cells[colIndex].length() == 1) && (cells[colIndex].charAt(0) == (char)3)){
				return "";
			}
            return cells[colIndex];
        }
	}
	
	/**
	 * Exact, case-sensitive linear search over columnNames that returns -1 when the name is
	 * absent.
	 */
	private int columnIndexOf(String colName){
        for(int i=0;i<COLUMN_COUNT;i++){
			if(columnNames[i].equals(colName))
				return i;
		}
		return -1;
	}
	
}
