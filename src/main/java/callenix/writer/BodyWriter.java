package callenix.writer;

import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * Collects the sections, paragraphs and text runs of the document and writes the BODY. The body
 * writing itself belongs to the HML export and is not written yet.
 */
public class BodyWriter {
	private CallenixHeaderWriter owner;
	private ArrayList fontFaceSets;
	private int docSize;
	private int docCount;
	private int docSpacing;
	private int docOrder;
	private int docOffset;
	private int docMargin;
	private int sectionType;

	public BodyWriter(CallenixHeaderWriter owner) {
		this.owner = owner;
		fontFaceSets = new ArrayList();
	}

	public void setDocInfo(int size, int count, int spacing, int order, int offset, int margin, int sectionType) {
		this.docSize = size;
		this.docCount = count;
		this.docSpacing = spacing;
		this.docOrder = order;
		this.docOffset = offset;
		this.docMargin = margin;
		this.sectionType = sectionType;
	}

	public void addFontFaceSet(FontFaceSet faceSet) {
		fontFaceSets.add(faceSet);
	}

	public void startSection() {
		throw new UnsupportedOperationException("BodyWriter.startSection");
	}

	public void addTextRun(int contextType, int charShapeId, int fontId, int fontHeight, int endPosition,
			String text, int fontId2, int ratio, int charSpacing, int relSize, int charOffset, int push,
			ControlInfo controlInfo, int shadeColor, Color textColor, Color newTextColor, boolean subscript,
			int endParagraph, int pop, int paraType, int screenRatio, int unused, Insets nextId,
			int nextStyleId, int memoShape, int memoId, String version) {
		throw new UnsupportedOperationException("BodyWriter.addTextRun");
	}

	public void addExtraInfo(int paraShapeId, int charShapeId, int fontId, int fontHeight, String text,
			String text2, int fontId2, ControlInfo info, String version) {
		throw new UnsupportedOperationException("BodyWriter.addExtraInfo");
	}

	public void writeBody(Element body) {
		throw new UnsupportedOperationException("BodyWriter.writeBody");
	}

	public void writeRootContent(Element root) {
		throw new UnsupportedOperationException("BodyWriter.writeRootContent");
	}

	public void writeMappingTable(Element mappingTable) {
		throw new UnsupportedOperationException("BodyWriter.writeMappingTable");
	}
}
