/*
 * Holds one page: its number, its duplex settings, its visibility, a list of items and a list of
 * sections, each section with items of its own. read and writeXml move these through a Page
 * element, items first and then sections. The uses* queries rebuild, on every call, the sets of
 * font, line, colour, border and image keys that the page's items and its sections' items refer
 * to. They then widen those sets through the document's border and line tables, so that indirect
 * uses also count.
 */
package R;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

import model.BandData;
import model.BarcodeItem;
import model.ImageItem;
import model.Item;
import model.KeyComparator;
import model.LineItem;
import model.RectangleItem;
import model.TextItem;

/**
 * One page of a document (element Page): its items, then its sections.
 */
public class PageNode extends DocNode {

	/**
	 * The owning document, which usedKeys needs to look up borders and lines; setDoc replaces it.
	 */
	private UbiDoc doc;
	private int pageNumber;
	private boolean duplex = false;
	private String duplexMode = "";
	private boolean visible = true;
	private PageList items = new PageList();
	private PageList sections = new PageList();

	public PageNode(UbiDoc doc, int pageNumber) {
		super("Page");
		this.doc = doc;
		this.pageNumber = pageNumber;
	}

	public static PageNode read(Element e, UbiDoc doc) {
		PageNode p = new PageNode(doc, XmlAttrs.getInt(e, "number"));
		p.duplex = XmlAttrs.getBoolean(e, "duplex");
		p.duplexMode = XmlAttrs.getString(e, "duplexmode");
		// Only the exact text "false" hides the page; a missing or any other value leaves it
		// visible.
		p.visible = !"false".equals(XmlAttrs.getString(e, "visible"));
		Item.readAll(e, p.items);
		List sections = e.getChildren("Section");
		for (int i = 0; i < sections.size(); i++) {
			// Each Section child is read by KeyComparator.read, and usedKeys later casts every
			// section back to KeyComparator.
			p.sections.add(KeyComparator.read((Element)sections.get(i), doc));
		}
		return p;
	}

	public void writeXml(Element root) {
		Element e = addElement(root);
		XmlAttrs.setAttr(e, "number", pageNumber);
		XmlAttrs.setAttr(e, "duplex", duplex);
		XmlAttrs.setAttr(e, "duplexmode", duplexMode);
		XmlAttrs.setAttr(e, "visible", visible);
		Item.writeAll(items, e);
		Item.writeAll(sections, e);
	}

	public boolean isVisible() { return visible; }

	/** The texts of the page's text items, one a line. */
	public String getText() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if (item instanceof TextItem) {
				// A newline goes only between texts, so a single text item gives no trailing
				// newline and a page without text items gives an empty string; items inside
				// sections are not included.
				if (sb.length() > 0) sb.append('\n');
				sb.append(((TextItem)item).getText());
			}
		}
		return sb.toString();
	}

	public PageList getItems() { return items; }
	public PageList getSections() { return sections; }
	/**
	 * getIndex and getPageNumber both return the same stored page number.
	 */
	public int getIndex() { return pageNumber; }
	public int getPageNumber() { return pageNumber; }
	public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
	public void setDoc(UbiDoc doc) { this.doc = doc; }
	public void setDuplex(boolean duplex) { this.duplex = duplex; }
	public void setDuplexMode(String duplexMode) { this.duplexMode = duplexMode == null ? "" : duplexMode; }

	/** Prefixes every table key that the page's items and sections hold. */
	public void setGeneration(int generation) {
		Item.setGenerationAll(items, generation);
		Item.setGenerationAll(sections, generation);
	}

	public boolean usesFont(String key) { return usedKeys()[0].containsKey(key); }
	/** Also true for a line used by a border the page uses. */
	public boolean usesLine(String key) { return usedKeys()[1].containsKey(key); }
	/** Also true for the colour of a line the page uses. */
	public boolean usesColor(String key) { return usedKeys()[2].containsKey(key); }
	public boolean usesBorder(String key) { return usedKeys()[3].containsKey(key); }
	public boolean usesImage(String key) { return usedKeys()[4].containsKey(key); }

	/** The keys used by the page: fonts, lines, colours, borders, images. */
	private Hashtable[] usedKeys() {
		// Slot 0 holds fonts, 1 lines, 2 colours, 3 borders and 4 images; each Hashtable serves as
		// a set with Boolean.TRUE values.
		Hashtable[] keys = new Hashtable[5];
		for (int i = 0; i < keys.length; i++) keys[i] = new Hashtable();
		collect(items, keys);
		for (int i = 0; i < sections.size(); i++) {
			collect(((KeyComparator)sections.get(i)).getItems(), keys);
		}
		// Borders are widened before lines so that lines reached only through a border also add
		// their colour; swapping the two loops would miss those colours. For example, a text item
		// with border b1, whose top line l2 has colour c3, makes usesColor("c3") true.
		java.util.Enumeration e = keys[3].keys();
		while (e.hasMoreElements()) {
			BorderEntry b = (BorderEntry)doc.getBorders().get((String)e.nextElement());
			// A key with no entry in the document table adds nothing further but stays in its own
			// set.
			if (b == null) continue;
			mark(keys[1], b.getTopKey());
			mark(keys[1], b.getBottomKey());
			mark(keys[1], b.getLeftKey());
			mark(keys[1], b.getRightKey());
			mark(keys[1], b.getDiagKey1());
			mark(keys[1], b.getDiagKey2());
		}
		e = keys[1].keys();
		while (e.hasMoreElements()) {
			LineEntry l = (LineEntry)doc.getLines().get((String)e.nextElement());
			if (l != null) mark(keys[2], l.getColorKey());
		}
		return keys;
	}

	/**
	 * Only the listed item classes contribute; an item of any other type adds no keys.
	 */
	private static void collect(PageList list, Hashtable[] keys) {
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (o instanceof TextItem) {
				TextItem t = (TextItem)o;
				mark(keys[0], t.getFontKey());
				mark(keys[2], t.getForegroundKey());
				mark(keys[2], t.getBackgroundKey());
				mark(keys[3], t.getBorderKey());
			} else if (o instanceof BandData) {
				mark(keys[2], ((BandData)o).getBackgroundKey());
				mark(keys[1], ((BandData)o).getLineKey());
			} else if (o instanceof LineItem) {
				mark(keys[1], ((LineItem)o).getLineKey());
			} else if (o instanceof RectangleItem) {
				mark(keys[2], ((RectangleItem)o).getBackgroundKey());
				mark(keys[1], ((RectangleItem)o).getLineKey());
			} else if (o instanceof ImageItem) {
				mark(keys[4], ((ImageItem)o).getImageName());
				mark(keys[3], ((ImageItem)o).getBorderKey());
			} else if (o instanceof BarcodeItem) {
				mark(keys[2], ((BarcodeItem)o).getBackgroundKey());
				mark(keys[3], ((BarcodeItem)o).getBorderKey());
			}
		}
	}

	private static void mark(Hashtable set, String key) {
		// Null keys are skipped because Hashtable rejects null keys.
		if (key != null) set.put(key, Boolean.TRUE);
	}
}
