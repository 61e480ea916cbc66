/*
 * Holds a document's margins, paper size and header, footer and title texts. It reads them from
 * the DocHeader child of the Doc root and writes them back as one element with an attribute for
 * every field. An element that lacks an attribute gives 0 or an empty text for that field, through
 * the lenient XmlAttrs getters.
 */
package R;

import org.jdom.Element;

/**
 * The page geometry and the header, footer and title texts of a document. Written as one
 * DocHeader element under the Doc root.
 */
public class DocHeader extends DocNode {

	/**
	 * Plain ints in whatever unit the caller uses; they start at 0, and nothing here checks that
	 * the margins fit inside the paper.
	 */
	private int topMargin, bottomMargin, leftMargin, rightMargin, paperWidth, paperHeight;
	/**
	 * Start empty rather than null; the setters below store whatever they are given, null
	 * included.
	 */
	private String headerText = "", footerText = "", titleText = "";

	public DocHeader() {
		super("DocHeader");
	}

	/** Reads the DocHeader child of docRoot; a root without one gives an empty header. */
	public static DocHeader read(Element docRoot, UbiDoc doc) {
		DocHeader h = new DocHeader();
		Element e = docRoot.getChild("DocHeader");
		// Without the element the fields keep their defaults: zero sizes and empty texts.
		if (e == null) return h;
		h.topMargin = XmlAttrs.getInt(e, "topmargin");
		h.bottomMargin = XmlAttrs.getInt(e, "bottommargin");
		h.leftMargin = XmlAttrs.getInt(e, "leftmargin");
		h.rightMargin = XmlAttrs.getInt(e, "rightmargin");
		h.paperWidth = XmlAttrs.getInt(e, "paperwidth");
		h.paperHeight = XmlAttrs.getInt(e, "paperheight");
		h.headerText = XmlAttrs.getString(e, "header");
		h.footerText = XmlAttrs.getString(e, "footer");
		h.titleText = XmlAttrs.getString(e, "title");
		return h;
	}

	public void writeXml(Element root) {
		Element e = addElement(root);
		// The attribute names are the same lowercase ones that read uses, so a written header
		// reads back with the same values.
		XmlAttrs.setAttr(e, "topmargin", topMargin);
		XmlAttrs.setAttr(e, "bottommargin", bottomMargin);
		XmlAttrs.setAttr(e, "leftmargin", leftMargin);
		XmlAttrs.setAttr(e, "rightmargin", rightMargin);
		XmlAttrs.setAttr(e, "paperwidth", paperWidth);
		XmlAttrs.setAttr(e, "paperheight", paperHeight);
		XmlAttrs.setAttr(e, "header", headerText);
		XmlAttrs.setAttr(e, "footer", footerText);
		XmlAttrs.setAttr(e, "title", titleText);
	}

	/**
	 * Plain accessors; a change shows in the document only when writeXml is called again.
	 */
	public int getTopMargin() { return topMargin; }
	public void setTopMargin(int topMargin) { this.topMargin = topMargin; }
	public int getBottomMargin() { return bottomMargin; }
	public void setBottomMargin(int bottomMargin) { this.bottomMargin = bottomMargin; }
	public int getLeftMargin() { return leftMargin; }
	public void setLeftMargin(int leftMargin) { this.leftMargin = leftMargin; }
	public int getRightMargin() { return rightMargin; }
	public void setRightMargin(int rightMargin) { this.rightMargin = rightMargin; }
	public int getPaperWidth() { return paperWidth; }
	public void setPaperWidth(int paperWidth) { this.paperWidth = paperWidth; }
	public int getPaperHeight() { return paperHeight; }
	public void setPaperHeight(int paperHeight) { this.paperHeight = paperHeight; }
	public String getHeaderText() { return headerText; }
	public void setHeaderText(String headerText) { this.headerText = headerText; }
	public String getFooterText() { return footerText; }
	public void setFooterText(String footerText) { this.footerText = footerText; }
	public String getTitleText() { return titleText; }
	public void setTitleText(String titleText) { this.titleText = titleText; }
}
