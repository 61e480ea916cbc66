package model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import app.data.ReportComponent;
import app.data.ReportContainer;
import com.syroria.report.preview.UbiViewer;
import com.syroria.report.repository.item.ReportItem;
import report.DatasetInfo;

/**
 * A loaded form and the state of one run over it. The form part: the layout root
 * (getRenderer), the page setup, the arguments, the dataset descriptions (dataset units with
 * their select, update and prehandle SQL sets) and the scripts. The run part: the current
 * component and item being evaluated, page counters, paging tables and the per-run caches of the
 * expression functions.
 */
public class PrintContext implements Cloneable {
	/** The viewer that owns the form. */
	public UbiViewer viewer;
	/** The component whose expressions are being evaluated. */
	public ReportContainer container;
	/** The item whose expressions are being evaluated, or null. */
	public ReportItem item;
	/** The own text of the current item or chart label (this(), chart fallback). */
	public String defaultText = "";
	/** The label key of the chart being evaluated. */
	public String sourceKey = "";

	/** The page being laid out or drawn (1-based). */
	public int pageNumber;
	/** The number of pages of the run. */
	public int pageCount;
	/** Set by the layout when the last page has been laid out. */
	public boolean finished;
	/** Set by the layout when the page continues sideways. */
	public boolean horizontalOverflow;
	public boolean partialPage;
	/** Set to stop a run (binding and fetching check it). */
	public boolean cancelled;
	/** The number of copies when printing; the file type when exporting. */
	public int pageInfo;
	/** The export code of the run (17 URF, 6 Excel with sum formulas...). */
	public int exportType;
	public int textOption;
	/** The external row for crosstab lookups, -1 for none. */
	public int rowIndex = -1;
	/** Horizontal runs of the pages: n > 0 pages side by side, -n for n plain pages. */
	public int[] pageTable = new int[0];
	/** The first page of each sheet (section) and its name expression. */
	public ArrayList sheetStartPages;
	public ArrayList sheetNames;
	/** Values cached for the page being drawn (new per page). */
	public Hashtable pageCache = new Hashtable();
	/** seq() counters by key. */
	public Hashtable sequences = new Hashtable();
	/** seqr() counters by key. */
	public Hashtable seqRows = new Hashtable();

	/** The components of the form by id. */
	public Hashtable components = new Hashtable();
	/** Reference id -> referenced name, and reference id -> default value. */
	public Hashtable referenceNames = new Hashtable();
	public Hashtable referenceDefaults = new Hashtable();
	/** SQL set name -> bind information. */
	public Hashtable bindInfos = new Hashtable();

	private boolean pageMarker;
	private Hashtable metaValues = new Hashtable();
	private int idSequence;

	private ReportComponent renderer;
	private PageSetup pageSetup = new PageSetup();
	private ArgumentTable arguments = new ArgumentTable();
	private String charset = "";
	private String subject = "";
	private Hashtable sqlScripts = new Hashtable();
	private Hashtable datasetInfos = new Hashtable();
	private Hashtable servletDatasetInfos = new Hashtable();
	private Hashtable selectSets = new Hashtable();
	private Hashtable updateSets = new Hashtable();
	private Hashtable prehandleSqls = new Hashtable();
	private Hashtable columnSets = new Hashtable();
	private Hashtable datasetProfiles = new Hashtable();

	public PrintContext() {
	}

	public PrintContext(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** The layout root of the form. */
	public ReportComponent getRenderer() {
		return renderer;
	}

	public void setRenderer(ReportComponent renderer) {
		this.renderer = renderer;
	}

	public PageSetup getPageSetup() {
		return pageSetup;
	}

	public void setPageSetup(PageSetup pageSetup) {
		this.pageSetup = pageSetup;
	}

	public ArgumentTable getArguments() {
		return arguments;
	}

	/** The form's default database charset (connector). */
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/** The subject expression of the document. */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** Script name ("sqlPre", "sqlPost") -> SqlScript (live). */
	public Hashtable getSqlScripts() {
		return sqlScripts;
	}

	/** Dataset unit id -> DatasetInfo (live). */
	public Hashtable getDatasetInfos() {
		return datasetInfos;
	}

	/** Dataset unit id -> BaseDatasetInfo of the URL datasets (live). */
	public Hashtable getServletDatasetInfos() {
		return servletDatasetInfos;
	}

	/** The dataset unit of that id, looked up in both tables; null when unknown. */
	public DatasetInfo getDatasetInfo(String dbid) {
		Object info = datasetInfos.get(dbid);
		if (info == null)
			info = servletDatasetInfos.get(dbid);
		return (DatasetInfo) info;
	}

	/** sqlId -> MetaColumnSet of the select sets of one dataset unit (live, created when missing). */
	public Hashtable getSelectSets(String unit) {
		return tableOf(selectSets, unit);
	}

	/** sqlId -> MetaColumnSet of the update sets of one dataset unit (live, created when missing). */
	public Hashtable getUpdateSets(String unit) {
		return tableOf(updateSets, unit);
	}

	/** sqlId -> SqlSource of the prehandle statements of one dataset unit (live). */
	public Hashtable getPrehandleSqls(String unit) {
		return tableOf(prehandleSqls, unit);
	}

	private static Hashtable tableOf(Hashtable tables, String unit) {
		Hashtable table = (Hashtable) tables.get(unit);
		if (table == null) {
			table = new Hashtable();
			tables.put(unit, table);
		}
		return table;
	}

	/** Name -> MetaColumnSet of the form's own datasets (live). */
	public Hashtable getColumnSets() {
		return columnSets;
	}

	public void setColumnSets(Hashtable columnSets) {
		this.columnSets = columnSets;
	}

	/** Name -> MetaColumnSet of the datasets that every run fetches (live). */
	public Hashtable getDatasetProfiles() {
		return datasetProfiles;
	}

	/**
	 * The dataset of that name: a select or update set of any unit, then the form's own datasets;
	 * null when unknown.
	 */
	public MetaColumnSet getMetaColumnSet(String name) {
		Object set = findSet(selectSets, name);
		if (set == null)
			set = findSet(updateSets, name);
		if (set == null)
			set = columnSets.get(name);
		if (set == null)
			set = datasetProfiles.get(name);
		return (MetaColumnSet) set;
	}

	private static Object findSet(Hashtable tables, String name) {
		for (java.util.Enumeration e = tables.elements(); e.hasMoreElements();) {
			Object set = ((Hashtable) e.nextElement()).get(name);
			if (set != null)
				return set;
		}
		return null;
	}

	public Object getBindInfo(String name) {
		return bindInfos.get(name);
	}

	public ReportContainer getComponent(String id) {
		return (ReportContainer) components.get(id);
	}

	public String getReferenceName(String id) {
		return (String) referenceNames.get(id);
	}

	public String getDefaultValue(String id) {
		return (String) referenceDefaults.get(id);
	}

	/** A new id number, unique in this form. */
	public int nextId() {
		return ++idSequence;
	}

	/** Whether page numbers are written as a placeholder to be filled in later. */
	public boolean isPageMarker() {
		return pageMarker;
	}

	public void setPageMarker(boolean pageMarker) {
		this.pageMarker = pageMarker;
	}

	/** The cache of meta (NLS) values by key. */
	public Map metaValues() {
		return metaValues;
	}

	public void putMetaValue(String key, String value) {
		metaValues.put(key, value);
	}

	/**
	 * A copy for another run: what a run changes (arguments, page setup, the layout tree, paging
	 * tables and caches) is copied; the dataset descriptions are shared.
	 */
	public Object clone() {
		try {
			PrintContext copy = (PrintContext) super.clone();
			if (renderer != null)
				copy.renderer = (ReportComponent) renderer.clone();
			copy.arguments = (ArgumentTable) arguments.clone();
			copy.pageSetup = (PageSetup) pageSetup.clone();
			copy.pageTable = (int[]) pageTable.clone();
			if (sheetStartPages != null)
				copy.sheetStartPages = (ArrayList) sheetStartPages.clone();
			if (sheetNames != null)
				copy.sheetNames = (ArrayList) sheetNames.clone();
			copy.pageCache = (Hashtable) pageCache.clone();
			copy.sequences = (Hashtable) sequences.clone();
			copy.seqRows = (Hashtable) seqRows.clone();
			copy.metaValues = (Hashtable) metaValues.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
