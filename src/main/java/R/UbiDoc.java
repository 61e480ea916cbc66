/*
 * Holds a report document in memory: a header, a list of pages, reference values, and five keyed
 * tables of fonts, lines, colors, borders and images that the rest of the document refers to by
 * key. Register methods add table entries. Equal entries share one key, and new keys take the form
 * "count_generation". readDoc builds a document from a JDOM element, and mergeFrom renames another
 * document's keys with a generation prefix and then moves its entries and pages into this one.
 * Output goes three ways: a JDOM tree (whole or filtered to one page), a byte stream holding one
 * page, or a character stream. Meta column and argument values read from XML live in static tables
 * shared by every instance and are substituted into text by applyMetaColumns and applyArguments.
 */
package R;

import app.data.DataFetcher;
import com.syroria.jdf.util.Convert;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import com.syroria.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Image;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A DocNode that owns the shared lookup tables and the pages. isCompatible answers false for every
 * node.
 */
public class UbiDoc extends DocNode {

	/**
	 * Passed to every ImageEntry writer, together with docId, on each of the three output paths.
	 */
	public boolean embedImages = false;
	/**
	 * Written as an attribute on every output path. mergeFrom sets it to false on the document
	 * being merged in.
	 */
	public boolean enableNoPage = false;
	public String docId = "";

	private String version, docName;
	/**
	 * addPage increments this and uses the new value as the page number. mergeFrom resets it to
	 * the page list size, while readDoc takes it from the "pagecount" attribute rather than
	 * counting the pages it reads.
	 */
	private int pageCount;
	DocHeader docHeader;
	PageList pageList;
	/**
	 * Each table maps a string key to an entry. Writers walk the tables by index with keyAt and
	 * valueAt.
	 */
	ObjectTable fonts;
	ObjectTable lines;
	ObjectTable colors;
	ObjectTable borders;
	ObjectTable images;
	/**
	 * Set only by addPage and addPageWithOptions. It is the page that was added last.
	 */
	private PageNode currentPage;

	private boolean fontRevision = false;
	private String daemonId = "";
	/**
	 * Maps a key to a text value. Every writer emits these after the images. Enumeration order of
	 * a Hashtable is unspecified, so their output order can vary.
	 */
	private Hashtable refValues;

	/**
	 * Suffix for keys made by the register methods. mergeFrom increments it once per merge, before
	 * renaming the incoming keys.
	 */
	int generation;
	private UbiViewer viewer = null;
	/**
	 * Static, so one table is shared by all documents. readDoc replaces it only when the element
	 * has MetaColumn children, so a document without them leaves the previous table in place.
	 */
	private static Hashtable metaColumns = null;
	private static Hashtable arguments = null;
	
	
	/**
	 * Starts with version "1.0", no pages, generation 0 and empty tables.
	 */
	public  UbiDoc() {
		super("UbiDoc");
		this.version = "1.0";
		this.docName = "";
		this.pageCount = 0;
		this.docHeader = new DocHeader();
		this.pageList = new PageList();
		this.fonts = new ObjectTable();
		this.lines = new ObjectTable();
		this.colors = new ObjectTable();
		this.borders = new ObjectTable();
		this.images = new ObjectTable();
		this.refValues = new Hashtable();
		this.generation = 0;
	}

	public final boolean isCompatible(DocNode node) 
	{
		return false;
	}
	
	/**
	 * Writes the document attributes and header. Then it writes only those table entries that
	 * pageFilter reports as used, followed by that single page. The pagecount attribute still
	 * carries the full count from getPageCount.
	 */
	public final void writeFilteredXml(Element root, PageNode pageFilter) 
	{
		XmlAttrs.setAttr(root, "version", this.version);
		XmlAttrs.setAttr(root, "pagecount", this.getPageCount());
		XmlAttrs.setAttr(root, "fontRevision", this.fontRevision);
		XmlAttrs.setAttr(root, "daemonid", this.daemonId);
		XmlAttrs.setAttr(root, "enableNoPage", this.enableNoPage);
		XmlAttrs.setAttr(root, "docname", this.docName);

		this.docHeader.writeXml(root);

		for (int i=0;i<this.fonts.size();i++)
		{
			String key = this.fonts.keyAt(i);
			FontEntry f = (FontEntry)fonts.valueAt(i);
			// Each table is tested with its own uses method on the entry's key, so an entry not
			// referenced by this page is left out.
			if (pageFilter.usesFont(key))  f.writeXml(root); 
		}

		for (int i=0;i<this.lines.size();i++) {
			String key = this.lines.keyAt(i);
			LineEntry line = (LineEntry)lines.valueAt(i);
			if (pageFilter.usesLine(key)) line.writeXml(root);
		}

		for (int i=0;i<this.colors.size();i++) {
			String key = this.colors.keyAt(i);
			ColorEntry c = (ColorEntry)colors.valueAt(i);
			if (pageFilter.usesColor(key)) c.writeXml(root);
		}

		for (int i=0;i<this.borders.size();i++) {
			String key = this.borders.keyAt(i);
			BorderEntry b = (BorderEntry) borders.valueAt(i);
			if (pageFilter.usesBorder(key)) b.writeXml(root);
		}

		for (int i=0;i<this.images.size();i++) {
			String key = this.images.keyAt(i);
			ImageEntry im = (ImageEntry)images.valueAt(i);
			if (pageFilter.usesImage(key)) im.writeXml(root, this.embedImages, this.docId);
		}

		//write refvalues 
		Enumeration _enum = refValues.keys();
		for (;_enum.hasMoreElements();) {
			String key = (String)_enum.nextElement();
			String value = (String)refValues.get(key);
			
			Element refNode = new Element("Refvalue");
			refNode.setAttribute("key",key);
			refNode.setText(value);
			root.addContent(refNode);
		}
		
		//For filtered page only write page 1, then restore the page number
		int pageCopy = pageFilter.getPageNumber();
		// The page is written as page 1 so the output stands alone as a one-page document. Its
		// real number is put back right after writing.
		pageFilter.setPageNumber(1);
		pageFilter.writeXml(root);
		pageFilter.setPageNumber(pageCopy);
	}	
	
	
	
	
	/**
	 * Writes the whole document: attributes, header, every entry of each table in index order,
	 * reference values, then every page in list order.
	 */
	public final void writeXml(Element root) 
	{
		XmlAttrs.setAttr(root, "version", version);
		XmlAttrs.setAttr(root, "pagecount", pageCount);
		XmlAttrs.setAttr(root, "fontRevision", fontRevision);
		XmlAttrs.setAttr(root, "daemonid", daemonId);
		XmlAttrs.setAttr(root, "enableNoPage", enableNoPage);
		XmlAttrs.setAttr(root, "docname", docName);

		docHeader.writeXml(root);

		for (int i=0;i<fonts.size();i++) {
			FontEntry f = (FontEntry)fonts.valueAt(i);
			f.writeXml(root); 
		}

		for (int i=0;i<lines.size();i++) {
			LineEntry l = (LineEntry)lines.valueAt(i);
			l.writeXml(root);
		}

		for (int i=0;i<colors.size();i++) {
			ColorEntry c = (ColorEntry)colors.valueAt(i);
			c.writeXml(root);
		}

		for (int i=0;i<borders.size();i++) {
			BorderEntry b = (BorderEntry) borders.valueAt(i);
			b.writeXml(root);
		}

		for (int i=0;i<images.size();i++) {
			ImageEntry im = (ImageEntry)images.valueAt(i);
			im.writeXml(root, embedImages, docId);
		}

		//write refvalues 
		Enumeration _enum = refValues.keys();
		for (;_enum.hasMoreElements();) {
			String key = (String)_enum.nextElement();
			String value = (String)refValues.get(key);
			
			Element refValueNode = new Element("Refvalue");
			refValueNode.setAttribute("key",key);
			refValueNode.setText(value);
			root.addContent(refValueNode);
		}

		//write pages
		for (int i=0;i<pageList.size();i++) {
			// Pauses about a millisecond before each page, so a document of n pages takes at least
			// about n ms here. An InterruptedException is swallowed and the page is still written.
			try {
				Thread.sleep(1); // short pause between pages
			} catch (Exception ex) {
				//do nothing
			}

			((PageNode)this.pageList.get(i)).writeXml(root);
			
		}

	}
	
	/**
	 * Affects only keys made by later register calls. Existing keys keep their suffix.
	 */
	public final void setGeneration(int generation) {
		this.generation = generation;
	}
	
	/**
	 * Writes one page with all table entries and returns the total count of bytes written. It sums
	 * the UTF-8 length of the tags written here and the counts returned by each entry writer and
	 * by the page. The opening Doc tag is written only when the page is number 1 and
	 * generateRequestInfo is true, and no closing tag is written by this method.
	 */
	public final long writeToStream(java.io.OutputStream out, PageNode  pageFilter, boolean generateRequestInfo) throws java.io.IOException 
	{
		int len = 0;
		
		// Stays empty, so no indentation is ever added to the tags.
		String tab="";
		if (pageFilter.getPageNumber()==1 && generateRequestInfo == true) 
		{	
			String tag = tab+"<Doc ";
			tag = tag + "version=\""+ version  +"\" ";
			String page = "\""+pageCount+"\"";
			// The count is quoted first and the quoted text is passed to PadUtil.rpad with width
			// 20. For 12 pages the text given to rpad is "\"12\"".
			tag = tag + "pagecount=" + app.util.PadUtil.rpad(page, 20) +" ";
			tag = tag + "docname=\""+ new XMLOutputter().escapeAttributeEntities(docName) +"\" ";
			tag = tag + "fontRevision=\""+ (fontRevision?"1":"0")  +"\" ";
			tag = tag + "daemonid=\""+ daemonId  +"\" ";
			tag = tag + "enableNoPage=\""+enableNoPage+"\"";
			tag = tag + ">\n";
			// Length is counted in bytes, not chars, so a docname with a two-byte UTF-8 character
			// adds 2 to len.
			byte[] bytes = tag.getBytes("UTF-8");
			out.write(bytes);
			len += bytes.length;
			
			tab="";
		}
		
		/* start writing doc */
		len += docHeader.writeTo(out);
		
		// Unlike writeFilteredXml, every entry of every table is written here, used by the page or
		// not.
		for (int i=0;i<this.fonts.size();i++)
		{
			FontEntry f = (FontEntry)fonts.valueAt(i);
			len += f.writeTo(out);
		}

		for (int i=0;i<this.lines.size();i++) 
		{
			LineEntry line = (LineEntry)lines.valueAt(i);
			len += line.writeTo(out);
		}

		for (int i=0;i<this.colors.size();i++) 
		{
			ColorEntry c = (ColorEntry)colors.valueAt(i);
			len +=c.writeTo(out); 
		}

		for (int i=0;i<this.borders.size();i++) 
		{
			BorderEntry b = (BorderEntry) borders.valueAt(i);
			len += b.writeTo(out); 
		}

		for (int i=0;i<this.images.size();i++) 
		{
			ImageEntry im = (ImageEntry)images.valueAt(i);
			len += im.writeTo(out, embedImages, docId);
		}
		Enumeration _enum = refValues.keys();
		for (;_enum.hasMoreElements();) 
		{
			String key = (String)_enum.nextElement();
			String value = (String)refValues.get(key);
			// Each reference value becomes a NODEREFVALUE element, with the key as attribute and
			// the value as text.
			String tag = tab+"<NODEREFVALUE ";
			tag = tag + "key=\""+key+"\"";
			tag = tag + ">";

			tag = tag + value;
			tag = tag + "</NODEREFVALUE>\n";

			byte[] bytes = tag.getBytes("UTF-8");
			out.write(bytes);
			len += bytes.length;
			
			tab = "";
		}

		// Only the given page is written, under its current page number.
		len += pageFilter.writeTo(out);
		return len;
	}

	/**
	 * Streams the whole document as text: the Doc start tag, header, all table entries, reference
	 * values, then every page. No closing Doc tag is written here.
	 */
	public final void writeTo(Writer out) 
		throws java.io.IOException 
	{
		String tag = "<Doc ";
		tag = tag + "version=\""+ version  +"\" ";
		tag = tag + "pagecount=\""+ pageCount  +"\" ";
		tag = tag + "docname=\""+ new XMLOutputter().escapeAttributeEntities(docName) +"\" ";
		tag = tag + "fontRevision=\""+ (fontRevision?"1":"0")  +"\" ";
		tag = tag + "daemonid=\""+ daemonId  +"\" ";
		tag = tag + "enableNoPage=\""+enableNoPage+"\"";
		tag = tag + ">\n";
		out.write(tag);

		this.docHeader.writeTo(out);

		for (int i=0;i<this.fonts.size();i++) {
			FontEntry f = (FontEntry)fonts.valueAt(i);
			f.writeTo(out); 
		}

		for (int i=0;i<this.lines.size();i++) {
			LineEntry l = (LineEntry)lines.valueAt(i);
			l.writeTo(out);
		}

		for (int i=0;i<this.colors.size();i++) {
			ColorEntry c = (ColorEntry)colors.valueAt(i);
			c.writeTo(out);
		}

		for (int i=0;i<this.borders.size();i++) {
			BorderEntry b = (BorderEntry) borders.valueAt(i);
			b.writeTo(out);
		}

		for (int i=0;i<this.images.size();i++) {
			ImageEntry im = (ImageEntry)images.valueAt(i);
			im.writeTo(out, this.embedImages, this.docId);
		}

		//write refvalues 
		Enumeration _enum = refValues.keys();
		for (;_enum.hasMoreElements();) {
			String key = (String)_enum.nextElement();
			String value = (String)refValues.get(key);
			tag = "<NODEREFVALUE ";
			tag = tag + "key=\""+key+"\"";
			tag = tag + ">";

			out.write(tag);
			out.write(value);
			out.write("</NODEREFVALUE>\n");

		}
		// Meta column and argument definitions come from the viewer's current form, so they are
		// written only when a viewer has been set. They go between the reference values and the
		// pages, and readDoc reads them back as MetaColumn and Argument children.
		if (viewer!=null) {
			String metaDefs = metaColumnsXml();
			if (metaDefs!="")
				out.write(metaDefs);
			String argDefs = argumentsXml();
			if (argDefs!="")
				out.write(argDefs);
		}

		for (int i=0;i<pageList.size();i++) {
			try {
				Thread.sleep(1); // short pause between pages
			} catch (Exception ex) {
				//do nothing
			}
			

			PageNode page = (PageNode)this.pageList.get(i);
			page.writeTo(out);
		}

		
	}


	/**
	 * Moves everything out of mergeDoc into this document. Fonts, lines, colors, borders, images
	 * and pages are emptied from mergeDoc, but its reference values are copied and left in place.
	 */
	public final void mergeFrom(UbiDoc mergeDoc) {

		// Set on the source document before its pages are moved over.
		mergeDoc.enableNoPage = false;

		// Order matters: the generation is raised first, so prefixEntries renames the incoming
		// keys with the new value. Example: at generation 0 this becomes 1, and an incoming font
		// key "0_0" becomes "1_0_0".
		generation++;
		prefixEntries(mergeDoc, generation);

		// merge fonts
		for (int i=0; i<mergeDoc.fonts.size();i++) {
			String key = mergeDoc.fonts.keyAt(i);
			FontEntry fonte = (FontEntry) mergeDoc.fonts.valueAt(i);
			this.fonts.put(key,fonte);	
		}
		mergeDoc.fonts.clear();


		// merge lines
		for (int i=0;i<mergeDoc.lines.size();i++) {
			String key = mergeDoc.lines.keyAt(i);
			LineEntry linentry = (LineEntry) mergeDoc.lines.valueAt(i);
			this.lines.put(key,linentry);
		}
		mergeDoc.lines.clear();


		// merge colors
		for (int i=0;i<mergeDoc.colors.size();i++) {
			String key = mergeDoc.colors.keyAt(i);
			ColorEntry ce = (ColorEntry) mergeDoc.colors.valueAt(i);
			this.colors.put(key,ce);
		}
		mergeDoc.colors.clear();

		// merge borders
		for (int i=0;i<mergeDoc.borders.size();i++) {
			String key = mergeDoc.borders.keyAt(i);
			BorderEntry be = (BorderEntry) mergeDoc.borders.valueAt(i);
			this.borders.put(key,be);
		}
		mergeDoc.borders.clear();

		// merge images
		for (int i=0;i<mergeDoc.images.size();i++) {
			String key = mergeDoc.images.keyAt(i);
			ImageEntry ie = (ImageEntry) mergeDoc.images.valueAt(i);
			images.put(key,ie);
		}
		mergeDoc.images.clear();

		// merge pages
		for (int i=0;i<mergeDoc.pageList.size();i++) {
			PageNode pagenode = (PageNode) mergeDoc.pageList.get(i);
			// Rebinds each page to this document before adding it, so the page resolves its keys
			// against the merged tables.
			pagenode.setDoc(this);
			this.pageList.add(pagenode);
		}
		mergeDoc.pageList.clear();

		// Only the count is updated. The page numbers held by the moved pages are not changed
		// here.
		this.pageCount = this.pageList.size();

		Enumeration _enum = mergeDoc.refValues.keys();
		for (;_enum.hasMoreElements();) {
			String refValueKey = (String)_enum.nextElement();
			String refValue = (String)mergeDoc.refValues.get(refValueKey);
			// Hashtable.put replaces the value of a key that already exists, so on a duplicate key
			// the merged document's value wins.
			refValues.put(refValueKey,refValue);
		}
	}


	/**
	 * Builds a document from its XML element. The attributes and header are read first, then each
	 * table, with every entry stored under the key it reports through getKey. Meta columns and
	 * arguments go into the static tables, and pages are read last, after the tables they refer
	 * to.
	 */
	public final static UbiDoc readDoc(Element docRoot, String docId) 
	{
		UbiDoc u = new UbiDoc();

		u.docId = docId;

		u.version = XmlAttrs.getString(docRoot, "version");
		u.pageCount = XmlAttrs.getInt(docRoot, "pagecount");
		u.fontRevision = XmlAttrs.getBoolean(docRoot, "fontRevision");
		u.docName = XmlAttrs.getString(docRoot, "docname");
		u.daemonId = XmlAttrs.getString(docRoot, "daemonid");
		u.enableNoPage = XmlAttrs.getBoolean(docRoot, "enableNoPage");

		// The header is read with the new document passed in, as are the fonts, colors, borders,
		// images and pages.
		u.setDocHeader(DocHeader.read(docRoot, u));

		List _fonts = docRoot.getChildren("Fontobj");
		for (int i=0;i<_fonts.size();i++) {
			Element fontRoot = (Element)_fonts.get(i);
			FontEntry f = FontEntry.read(fontRoot, u);
			u.fonts.put(f.getKey(), f);
		}

		List _lines = docRoot.getChildren("Lineobj");
		for (int i=0;i<_lines.size();i++) {
			Element lineRoot = (Element)_lines.get(i);
			LineEntry l = LineEntry.read(lineRoot);
			u.lines.put(l.getKey(),l);
		}

		List _colors = docRoot.getChildren("Colorobj");
		for (int i=0;i<_colors.size();i++) {
			Element colorRoot = (Element)_colors.get(i);
			ColorEntry c = ColorEntry.read(colorRoot, u);
			u.colors.put(c.getKey(), c);
		}

		List _borders = docRoot.getChildren("Borderobj");
		for (int i=0;i<_borders.size();i++) {
			Element borderRoot = (Element)_borders.get(i);
			BorderEntry b= BorderEntry.read(borderRoot, u);
			u.borders.put(b.getKey(), b);
		}

		//images
		List _images = docRoot.getChildren("Imageobj");
		for (int i=0;i<_images.size();i++) {
			Element imageRoot = (Element)_images.get(i);
			ImageEntry im= ImageEntry.read(imageRoot, u);
			u.images.put(im.getKey(), im);
		}

		List _metaColumns = docRoot.getChildren("MetaColumn");
		// A new table is made only when there are children, and it replaces whatever an earlier
		// readDoc left.
		if (_metaColumns.size()>0)
			metaColumns = new Hashtable();
		for (int i=0;i<_metaColumns.size();i++) {
			Element metaColumRoot = (Element)_metaColumns.get(i);
			String id = XmlAttrs.getString(metaColumRoot, "id");
			String value = XmlAttrs.getString(metaColumRoot, "value");
			metaColumns.put(id,value);
		}

		List _arguments = docRoot.getChildren("Argument");
		if (_arguments.size()>0)
			arguments = new Hashtable();
		for (int i=0;i<_arguments.size();i++) {
			Element argumentRoot = (Element)_arguments.get(i);
			String id = XmlAttrs.getString(argumentRoot, "id");
			String value = XmlAttrs.getString(argumentRoot, "value");
			arguments.put(id,value);
		}

		List _pages = docRoot.getChildren("Page");
		for (int i=0;i<_pages.size();i++) {
			Element pageRoot = (Element)_pages.get(i);
			PageNode p = PageNode.read(pageRoot, u);
			u.pageList.add(p);
		}

		return u;
	}

	public final void setFontRevision(boolean revision) {
		this.fontRevision = revision;
	}
	public final boolean getFontRevision() {
		return this.fontRevision;
	}

	public final void setPageCount(int c) {
		this.pageCount = c;
	}
	public final int getPageCount() {
		return this.pageCount;
	}
	/**
	 * Used only by readDoc to install the header it read.
	 */
	private final void setDocHeader(DocHeader dh) {
		this.docHeader =dh;
	}
	public final PageList getPages() {
		return this.pageList;
	}

	public final ObjectTable getFonts() {
		return this.fonts;
	}
	public final ObjectTable getLines() {
		return this.lines;
	}
	public final ObjectTable getColors() {
		return this.colors;
	}
	public final ObjectTable getBorders() {
		return this.borders;
	}
	public final PageNode  getCurrentPage() {
		return this.currentPage;
	}
	/**
	 * Page numbers start at 1, so pageNumber 1 reads list index 0.
	 */
	public final PageNode  getPage(int pageNumber) {
		PageNode pageNode = null;
		pageNode = (PageNode)this.pageList.get(pageNumber-1);
		if (pageNode==null) {System.out.println("ERROR:PAGE NOT FOUND!");}
		return pageNode;
	}
	/**
	 * The incremented count becomes both the page number and the current page. After three calls
	 * the pages are numbered 1, 2 and 3.
	 */
	public final void addPage() {
		this.pageCount++;
		PageNode p = new PageNode(this,this.pageCount); //pageCount == pageNumber
		this.pageList.add(p);
		this.currentPage = p;
	}
	/**
	 * Same numbering as addPage, with duplex settings stored on the new page.
	 */
	public final void addPageWithOptions(boolean duplex, String duplexmode) {
		this.pageCount++;
		PageNode p = new PageNode(this,this.pageCount); //pageCount == pageNumber
		p.setDuplex(duplex);
		p.setDuplexMode(duplexmode);
		this.pageList.add(p);
		this.currentPage = p;
	}

	/**
	 * The margin, paper size and text accessors below all read and write the header object.
	 */
	public final void setTopMargin(int margin) {
		this.docHeader.setTopMargin(margin);
	}
	public final int getTopMargin() {
		return this.docHeader.getTopMargin();
	}

	public final void setBottomMargin(int margin) {
		this.docHeader.setBottomMargin(margin);
	}
	public final int getBottomMargin() {
		return this.docHeader.getBottomMargin();
	}

	public final void setLeftMargin(int margin) {
		this.docHeader.setLeftMargin(margin);
	}
	public final int getLeftMargin() {
		return this.docHeader.getLeftMargin();
	}

	public final void setRightMargin(int margin) {
		this.docHeader.setRightMargin(margin);
	}
	public final int getRightMargin() {
		return this.docHeader.getRightMargin();
	}

	public final void setPaperWidth(int pageWidth) {
		this.docHeader.setPaperWidth(pageWidth);
	}
	public final int getPaperWidth() {
		return this.docHeader.getPaperWidth();
	}

	public final void setPaperHeight(int pageHeight) {
		this.docHeader.setPaperHeight(pageHeight);
	}
	public final int getPaperHeight() {
		return this.docHeader.getPaperHeight();
	}

	public final void setHeaderText(String headerText) {
		this.docHeader.setHeaderText(headerText);
	}
	public final String getHeaderText() {
		return this.docHeader.getHeaderText();
	}

	public final void setFooterText(String footerText) {
		this.docHeader.setFooterText(footerText);
	}
	public final String getFooterText() {
		return this.docHeader.getFooterText();
	}

	public final void setTitleText(String titleText) {
		this.docHeader.setTitleText(titleText);
	}
	public final String getTitleText() {
		return this.docHeader.getTitleText();
	}

	public final void setDaemonId(String daemonId) {
		this.daemonId = daemonId;
	}
	
	public final String getDocName() {
		return this.docName;
	}
	
	public final void setDocName(String docName) {
		this.docName = docName;
	}
	
	/**
	 * findKey looks for an entry equal to f. When none is found, the key is the table size plus
	 * "_" plus the generation: three fonts at generation 2 give key "3_2". The entry keeps its
	 * key, and a repeat registration of the same font returns the existing key.
	 */
	public final String registerFont(String fontFamily, int fontSize, int fontStyle) {
		FontEntry f = new FontEntry(fontFamily, fontSize, fontStyle);
		String fontkey = this.fonts.findKey(f);
		if (fontkey == null) {
			int fontCount = this.fonts.size();
			fontkey = Integer.toString(fontCount) +"_"+generation;
			f.setKey(fontkey); //set the fontKey into the entry 
			this.fonts.put(fontkey, f);
		}
		return fontkey;
	}
	/**
	 * Prints a message and returns null when the key is not in the table. The getters for lines,
	 * colors, borders and images work the same way.
	 */
	public final FontEntry getFont(String key) {
		FontEntry font = null;
		font = (FontEntry)this.fonts.get(key);
		if (font==null) {System.out.println("Error:FONT NOT FOUND!");}
		return font;
	}
	/**
	 * Keys are made the same way as in registerFont, from table size and generation.
	 */
	public final String registerLine(int lineWidth,int lineStyle, String compositeColor) {
		LineEntry l = new LineEntry(lineWidth, lineStyle, compositeColor);
		String key = this.lines.findKey(l);
		if (key==null) {
			int total = this.lines.size();
			key = Integer.toString(total)+"_"+generation;
			l.setKey(key);
			this.lines.put(key, l);
		}
		return key;
	}
	public final LineEntry getLine(String key) {
		LineEntry line = null;
		line = (LineEntry)this.lines.get(key);
		if (line==null) {System.out.println("Error:LINE NOT FOUND!");}
		return line;
	}

	public final String registerColor(Color color) {
		ColorEntry l = new ColorEntry(color);
		String key = this.colors.findKey(l);
		if (key==null) {
			int total = this.colors.size();
			key = Integer.toString(total)+"_"+generation;
			l.setKey(key);
			this.colors.put(key, l);
		}
		
		return key;
	}
	public final ColorEntry getColor(String key) {
		ColorEntry color = null;
		color = (ColorEntry)this.colors.get(key);
		if (color==null) {System.out.println("Error:COLOR NOT FOUND!");}
		return color;
	}

	public final String registerBorder(String topBorder, String bottomBorder, String leftBorder, String rightBorder, String underBorder, String overBorder) {
		BorderEntry b = new BorderEntry(topBorder,bottomBorder, leftBorder, rightBorder, underBorder, overBorder);
		String key = this.borders.findKey(b);
		if (key==null) {
			int total = this.borders.size();
			key = Integer.toString(total)+"_"+generation;
			b.setKey(key);
			this.borders.put(key, b);
		}
		return key;
	}
	
	/**
	 * The key must be a line key. The line's own color key selects the ColorEntry, and the Border
	 * is built from the line's style and width and that color.
	 */
	public final model.Border buildBorder(String key) {
		model.Border border = null;
		LineEntry line = null;
		ColorEntry color = null;
		line = (LineEntry)this.lines.get(key);
		color = (ColorEntry)this.colors.get(line.getColorKey());
		border = new model.Border(line.getStyle(),line.getWidth(),color.getColor());
		
		return border;
	}
	Hashtable borderTable;
	/**
	 * Rebuilds the table from scratch, mapping each border key to its six sides T, B, L, R, DD and
	 * DU. getBorderCells runs it when the table is missing or out of date.
	 */
	public final void buildBorderTable() {
		
		borderTable = new Hashtable();
		
		if (this.borders!=null) {
			
			for (int i=0;i<borders.size();i++) {
				String key = this.borders.keyAt(i);
				BorderEntry b = (BorderEntry) this.borders.valueAt(i);
														
				Hashtable borderCells = new Hashtable();
				borderCells.put("T", buildBorder(b.getTopKey()));
				borderCells.put("B", buildBorder(b.getBottomKey()));
				borderCells.put("L", buildBorder(b.getLeftKey()));
				borderCells.put("R", buildBorder(b.getRightKey()));
				borderCells.put("DD", buildBorder(b.getDiagKey1()));
				borderCells.put("DU", buildBorder(b.getDiagKey2()));
															
				borderTable.put(key, borderCells);
			}
		}
	}
	
	/**
	 * Returns null for an unknown key. The table is built again when borders were added since.
	 */
	public final Hashtable getBorderCells(String key) {
		if (borderTable == null || borderTable.size() != borders.size()) buildBorderTable();
		Hashtable borderCells = null;
		borderCells = (Hashtable)borderTable.get(key);
		
		return borderCells;
	}
	
	/**
	 * Looks up the entry that registerBorder stored, not the Border objects built by buildBorder.
	 */
	public final BorderEntry getBorder(String key) {
		BorderEntry border = null;
		border = (BorderEntry)this.borders.get(key);
		if (border== null) {System.out.println("Error:BORDER NOT FOUND!");}
		return border;
	}
	
	private String sanitizeName(String imageData) {
		String sanitize = Convert.replace(imageData,"/","");
		sanitize = Convert.replace(sanitize,":","");
		sanitize = Convert.replace(sanitize,"?","");
		sanitize = Convert.replace(sanitize,"&","");
		sanitize = Convert.replace(sanitize,"=","");
		sanitize = Convert.replace(sanitize,".","");
		return sanitize;
	}
	
	/**
	 * The key comes from keyData, not from the image, and carries no generation suffix. When the
	 * key is already present, the first entry is kept and the new image is ignored.
	 */
	public final String registerImage(String keyData, Image image, int pWidth, int pHeight, boolean isTransparent, boolean isScaled) {
		String imageKey = sanitizeName(keyData);
		ImageEntry imageEntry = null;
		imageEntry = (ImageEntry)this.images.get(imageKey);
		if (imageEntry == null) {
			imageEntry = new ImageEntry(imageKey, image, pWidth, pHeight, isTransparent, isScaled);
			this.images.put(imageKey,imageEntry);
		}
		return imageKey;
	}
	
	/**
	 * Same keying and first-wins rule as registerImage, but the entry holds a file path and frame
	 * number instead of an image.
	 */
	public final String registerImageFile(String keyData, String imagePath, int pWidth, int pHeight, boolean isTransparent, boolean isScaled, int frame) {
		String imageKey = sanitizeName(keyData);
		ImageEntry imageEntry = null;
		imageEntry = (ImageEntry)this.images.get(imageKey);
		if (imageEntry == null) {
			imageEntry = new ImageEntry(imageKey, imagePath, pWidth, pHeight, isTransparent, isScaled, frame);
			this.images.put(imageKey,imageEntry);
		}
		return imageKey;
	}

	public final ImageEntry getImage(String key) {
		ImageEntry image = null;
		image = (ImageEntry)this.images.get(key);
		if (image==null) {System.out.println("Error:IMAGE NOT FOUND!");}
		return image; 
	}



	/* prefix tables before merge */
	public final void prefixEntries(UbiDoc doc, int generation) {
		// Renames every key in doc's five tables to "generation_oldkey". For example, at
		// generation 2, "0_0" becomes "2_0_0". Lines and borders also get the generation set on
		// the entry. Fonts, colors and images only get the new key, and every page gets the
		// generation.
		FontEntry fonte;
		LineEntry linentry;
		ColorEntry colorentry;
		BorderEntry borderentry;
		ImageEntry ie;
		int fontCount = 0;
		int lineCount = 0;
		int colorCount = 0;
		int borderCount = 0;
		int imageCount = 0;

		//fonts 
		fontCount= doc.fonts.size();

		// The first loop puts each entry again under its new key. The second loop then reads the
		// keys at indices count-1 down to 0 and removes them one by one.
		for (int i=0;i<fontCount;i++) {
			String key = doc.fonts.keyAt(i);
			fonte = (FontEntry) doc.fonts.valueAt(i);
			fonte.setKey(generation+"_"+key);
			doc.fonts.put(fonte.getKey(),fonte);		
		}
		for (int i=fontCount-1;i>=0;i--) {
			String key = doc.fonts.keyAt(i);
			doc.fonts.remove(key);
		}

		//lines
		lineCount= doc.lines.size();
		// Same two-pass rename as for fonts.
		for (int i=0;i<lineCount;i++) {
			String key = doc.lines.keyAt(i);
			linentry = (LineEntry) doc.lines.valueAt(i);
			linentry.setKey(generation+"_"+key);
			linentry.setGeneration(generation);
			doc.lines.put(linentry.getKey(),linentry);
		}
		for (int i=lineCount-1;i>=0;i--) {
			String key = doc.lines.keyAt(i);
			doc.lines.remove(key);
		}

		/*Colors*/
		colorCount= doc.colors.size();
		// Same two-pass rename as for fonts.
		for (int i=0;i<colorCount;i++) {
			String key = doc.colors.keyAt(i);
			colorentry = (ColorEntry) doc.colors.valueAt(i);
			colorentry.setKey(generation+"_"+key);
			doc.colors.put(colorentry.getKey(),colorentry);
		}
		for (int i=colorCount-1;i>=0;i--) {
			String key = doc.colors.keyAt(i);
			doc.colors.remove(key);
		}

		/*Borders*/
		borderCount= doc.borders.size();;
		// Same two-pass rename as for lines, including setGeneration.
		for (int i=0;i<borderCount;i++) {
			String key = doc.borders.keyAt(i);
			borderentry = (BorderEntry) doc.borders.valueAt(i);
			borderentry.setKey(generation+"_"+key);
			borderentry.setGeneration(generation);
			doc.borders.put(borderentry.getKey(),borderentry);
		}
		for (int i=borderCount-1;i>=0;i--) {
			String key = doc.borders.keyAt(i);
			doc.borders.remove(key);
		}

		/*Images*/
		imageCount= doc.images.size();;
		// Same two-pass rename as for fonts.
		for (int i=0;i<imageCount;i++) {
			String key = doc.images.keyAt(i);
			ie = (ImageEntry) doc.images.valueAt(i);
			ie.setKey(generation+"_"+key);
			doc.images.put(ie.getKey(),ie);
		}
		for (int i=imageCount-1;i>=0;i--) {
			String key = doc.images.keyAt(i);
			doc.images.remove(key);
		}

		//pages
		for (int i=0;i<doc.pageList.size();i++) {
			PageNode pagenode = (PageNode) doc.pageList.get(i);
			pagenode.setGeneration(generation);
		}
	}

	public final UbiViewer getViewer() 
	{
		return this.viewer;
	}
	
	
	public final void setViewer(UbiViewer viewer) 
	{
		this.viewer = viewer;
	}


	/**
	 * Builds one MetaColumn line for each column of each column set on the viewer's current form.
	 * The value comes from the first row that DataFetcher.filterRows returns for that set. The id
	 * has the form ":[M:set]column", so set "S" and column "Name" give ":[M:S]Name". Values are
	 * escaped as attribute text.
	 */
	public final String metaColumnsXml() {
		String xml = "";
		try {
			if (this.viewer.currentForm!=null) {
				if (this.viewer.currentForm.getColumnSets()!=null) {
					Hashtable columnSets = this.viewer.currentForm.getColumnSets();
					Enumeration _enum = columnSets.keys();
					while (_enum.hasMoreElements()) {
						String setName = (String)_enum.nextElement();
						model.MetaColumnSet columnSet = (model.MetaColumnSet)columnSets.get(setName);
						
						if (columnSet!=null) {
							String[][] rows = DataFetcher.filterRows(this.viewer.currentForm,setName,(Vector)null);
							Vector columns = columnSet.getColumns();
							if (columns!=null) { 
								for (int i=0;i<columns.size();i++) {
									String columnName = ((model.ColumnInfo)columns.elementAt(i)).getName();
									// The name is trimmed before getColumnIndex, so padded column
									// names still match.
									columnName = columnName.trim();
									int pos = columnSet.getColumnIndex(columnName);
									String value = ""; 
									// Without rows the value stays empty. Otherwise only the first
									// row is used.
									if (rows!=null) {
										value = rows[0][pos];
									}
									String line = "<MetaColumn id=\":[M:"+setName+"]"+columnName+"\" value=\""+new XMLOutputter().escapeAttributeEntities(String.valueOf(value))+"\" />\n";
									xml = xml+line;
								}

							}

						}

					}
				}
			}
		} catch (Exception ex) {
			// Any exception discards everything built so far, so the result is all or nothing.
			xml = "";
		}
		return xml;
	}

	/**
	 * Builds one Argument line for each argument name on the current form, with id ":[A]name" and
	 * the value escaped as attribute text. Any exception returns an empty string.
	 */
	public final String argumentsXml() {
		String xml = "";
		try {
			if (this.viewer.currentForm!=null) {
				if (this.viewer.currentForm.getArguments()!=null) {
					model.ArgumentTable argumentTable = this.viewer.currentForm.getArguments();
					if (argumentTable!=null) {
						Vector argNames = argumentTable.getNames();
						for(int i=0;i<argNames.size();i++) {
							String argName = argNames.elementAt(i).toString();
							String argValue = argumentTable.getValue(argName);
							String line = "<Argument id=\":[A]"+argName+"\" value=\""+new XMLOutputter().escapeAttributeEntities(argValue)+"\" />\n";
							xml = xml+line;
						}
					}

				}
			}
		} catch (Exception ex) {
			xml = "";
		}
		return xml;

	}

	/**
	 * Substitutes each stored meta column id in the text with its value quoted by quoteLiteral,
	 * using SqlTextUtil.replace. With no table the text is returned as is, and on any exception
	 * the original text is returned, not a partly replaced one.
	 */
	final static String applyMetaColumns(String xml) {
		String newXml = xml;
		if (metaColumns!=null) {
			try {
				Enumeration _enum = metaColumns.keys();
				while (_enum.hasMoreElements()) {
					String key = (String)_enum.nextElement();
					String value = (String)metaColumns.get(key);
					newXml = text.SqlTextUtil.replace(newXml,key,quoteLiteral(value));
				}
			} catch (Exception ex) {
				newXml = xml;
			}
		}
		return newXml;
	}

	/**
	 * Works like applyMetaColumns, using the static argument table loaded by readDoc.
	 */
	final static String applyArguments(String xml) {
		String newXml = xml;
		if (arguments!=null) {
			try {
				Enumeration _enum = arguments.keys();
				while (_enum.hasMoreElements()) {
					String key = (String)_enum.nextElement();
					String value = (String)arguments.get(key);
					newXml = text.SqlTextUtil.replace(newXml,key,quoteLiteral(value));
				}
			} catch (Exception ex) {
				newXml = xml;
			}
		}
		return newXml;
	}

	/**
	 * Wraps the value in single quotes and doubles any single quote inside it: O'Neil becomes
	 * 'O''Neil'. A null value becomes 'null', because String.valueOf gives "null".
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	
}
