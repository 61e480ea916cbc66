package callenix.writer;

import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * Collects the sections, paragraphs and text runs of the document and writes the BODY: SECTION
 * elements of P elements (by para shape id) of TEXT runs (by char shape id) holding a CHAR.
 */
public class BodyWriter {
	/** The SECTION elements, each holding its P elements. */
	private ArrayList sections = new ArrayList();
	/** The paragraph that text runs go into; null when none is open. */
	private Element paragraph;

	public BodyWriter(CallenixHeaderWriter owner) {
	}

	/** The BODY as written here needs none of the document settings. */
	public void setDocInfo(int size, int count, int spacing, int order, int offset, int margin, int sectionType) {
	}

	/** The BODY refers to faces by id only; FontFaceWriter writes the face list. */
	public void addFontFaceSet(FontFaceSet faceSet) {
	}

	/** Starts a section: the paragraphs added next go into it. */
	public void startSection() {
		Element section = new Element("SECTION");
		section.setAttribute("Id", Integer.toString(sections.size()));
		sections.add(section);
		paragraph = null;
	}

	/**
	 * Adds a run of text in the char shape to the open paragraph of the current section, opening
	 * one of the para shape when none is open; a non-zero endParagraph closes it.
	 */
	public void addTextRun(int contextType, int paraShapeId, int charShapeId, int fontId, int fontHeight,
			int endPosition, String text, int fontId2, int ratio, int charSpacing, int relSize, int charOffset,
			int push, ControlInfo controlInfo, int shadeColor, Color textColor, Color newTextColor,
			boolean subscript, int endParagraph, int pop, int paraType, int screenRatio, int unused,
			Insets nextId, int nextStyleId, int memoShape, int memoId, String version) {
		if (paragraph == null) {
			paragraph = new Element("P");
			paragraph.setAttribute("ParaShape", Integer.toString(paraShapeId));
			paragraph.setAttribute("Style", "0");
			((Element) sections.get(sections.size() - 1)).addContent(paragraph);
		}
		Element run = new Element("TEXT");
		run.setAttribute("CharShape", Integer.toString(charShapeId));
		run.addContent(new Element("CHAR").setText(text));
		paragraph.addContent(run);
		if (endParagraph != 0)
			paragraph = null;
	}

	public void addExtraInfo(int paraShapeId, int charShapeId, int fontId, int fontHeight, String text,
			String text2, int fontId2, ControlInfo info, String version) {
		throw new UnsupportedOperationException("BodyWriter.addExtraInfo");
	}

	public void writeBody(Element body) {
		for (int i = 0; i < sections.size(); i++)
			body.addContent((Element) sections.get(i));
	}

	/** Nothing follows the body: no binary data or scripts are written. */
	public void writeRootContent(Element root) {
	}

	/** Adds the style list: the one style (Id 0) of every paragraph, in shapes 0. */
	public void writeMappingTable(Element mappingTable) {
		Element styles = new Element("STYLELIST");
		styles.setAttribute("Count", "1");
		Element style = new Element("STYLE");
		style.setAttribute("Id", "0");
		style.setAttribute("Type", "Para");
		style.setAttribute("Name", "Normal");
		style.setAttribute("ParaShape", "0");
		style.setAttribute("CharShape", "0");
		style.setAttribute("NextStyle", "0");
		styles.addContent(style);
		mappingTable.addContent(styles);
	}
}
