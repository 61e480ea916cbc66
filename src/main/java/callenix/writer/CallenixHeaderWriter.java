/*
 * Builds an XML word-processor document with JDOM and writes it to a file. Callers first register
 * fonts, character shapes, paragraph shapes and border fills, then stream text runs into the body.
 * Each register call returns an id that later text runs refer to. save then assembles HEAD,
 * MAPPINGTABLE and BODY and serializes them. The font, shape and fill lists are static and shared,
 * so constructing a writer resets them for every instance. setVersion must be called before any
 * write or add call, because most of them test the version string and some pass it on.
 */
package callenix.writer;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.awt.Color;
import java.awt.Insets;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CallenixHeaderWriter implements Cell
{
	/**
	 * Registered face names; a face's position in this list is the font id that character shapes
	 * store.
	 */
	public static ArrayList faceNames = null;
	private DocInfoWriter docInfoWriter;
	private FontFaceWriter fontFaceWriter;
	private BodyWriter bodyWriter;
	/**
	 * Number of sections started so far; startNewSection increments it before copying it into
	 * currentId.
	 */
	int sectionCount;
	int currentId;
	/**
	 * The four static lists below are replaced and reseeded by the constructor, so a second writer
	 * discards the first one's registrations.
	 */
	public static ArrayList charShapes = null;
	public static ArrayList paraShapes = null;
	public static ArrayList borderFills = null;
	private int sectionType;
	private String version;
	
	private boolean outputFlag;
	
	/**
	 * Order matters: index j here pairs with element j of each CharShape per-language array (font
	 * ids, ratios, spacings).
	 */
	private static final String[] LANGUAGE_NAMES =
		{
			"Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User"
	};

	/**
	 * Seeds each shared list with one default entry, so index 0 always exists. Border fill id 1
	 * and character and paragraph shape id 0 are therefore defaults before anything is added.
	 */
	public CallenixHeaderWriter()
	{
		faceNames = new ArrayList();
		faceNames.add("바탕");
		charShapes = new ArrayList();
		CharShape charShape = new CharShape();
		charShapes.add(charShape);
		paraShapes = new ArrayList();
		ParaShape paraShape = new ParaShape();
		paraShapes.add(paraShape);
		borderFills = new ArrayList();
		BorderFill borderFill = new BorderFill();
		borderFills.add(borderFill);
		sectionCount = 0;
		currentId = 0;
		docInfoWriter = new DocInfoWriter(this);
		fontFaceWriter = new FontFaceWriter(this);
		bodyWriter = new BodyWriter(this);
		sectionType = 0;
	}

	/**
	 * Linear search returning the first index whose name equals faceName, or -1 when absent.
	 * faceName must be non-null, since equals is called on it.
	 */
	public final static int indexOfFaceName(String faceName)
	{
		for (int i = 0; i < faceNames.size(); i++)
		{
			Object currentName = faceNames.get(i);
			if (faceName.equals(currentName))
				return i;
		}
		return -1;
	}

	/**
	 * Emits one BORDERFILL per entry in borderFills, in list order. This order is what makes the
	 * 1-based ids returned by findBorderFill and addBorderFill line up with the Id written here.
	 */
	public final void writeBorderFills(Element mappingTable)
	{
		Element borderFillList = new Element("BORDERFILLLIST");
		borderFillList.setAttribute("Count", Integer
				.toString(borderFills.size()));
		Element borderFill = null;

		for (int count = 0; count < borderFills.size(); count++)
		{
			BorderFill cell = (BorderFill) borderFills.get(count);
			borderFill = new Element("BORDERFILL");
			// border fill ids are 1-based
			borderFill.setAttribute("Id", Integer.toString(count + 1));
			borderFill.setAttribute("ThreeD", "false");
			borderFill.setAttribute("Shadow", "false");
			borderFill.setAttribute("Slash", "0");
			borderFill.setAttribute("BackSlash", "0");
			borderFill.setAttribute("CrookedSlash", "0");
			// Indices 0 to 3 of this array drive the switch below, so left, right, top and bottom
			// must stay in this order.
			String[] border =	{
								"LEFTBORDER", "RIGHTBORDER", "TOPBORDER", "BOTTOMBORDER"
							};

			int type = 0;
			int width = 0;
			Color color = null;
			Element border_t = null;

			for (int i = 0; i < border.length; i++)
			{
				border_t = new Element(border[i]);
				String typeStr = "";
				String widthStr = "";

				switch (i)
				{
				case 0:
					type = cell.getLeftBorderType();
					width = (int) cell.getLeftBorderWidth();
					color = cell.getLeftBorderColor();
					break;

				case 1:
					type = cell.getRightBorderType();
					width = (int) cell.getRightBorderWidth();
					color = cell.getRightBorderColor();
					break;

				case 2:
					type = cell.getTopBorderType();
					width = (int) cell.getTopBorderWidth();
					color = cell.getTopBorderColor();
					break;

				case 3:
					type = cell.getBottomBorderType();
					width = (int) cell.getBottomBorderWidth();
					color = cell.getBottomBorderColor();
					break;
				}
				
				// The width is truncated to int before this lookup. For example, 2.7 becomes 2 and
				// is written as "0.2mm". A value outside 0 to 10 matches no case, and widthStr
				// keeps its initial value.
				switch (width) {
				case 0:
					widthStr = "0mm";
					break;
				case 1:
					widthStr = "0.1mm";
					break;
				case 2:
					widthStr = "0.2mm";
					break;
				case 3:
					widthStr = "0.4mm";
					break;
				case 4:
					widthStr = "0.5mm";
					break;
				case 5:
					widthStr = "0.7mm";
					break;
				case 6:
					widthStr = "1.0mm";
					break;
				case 7:
					widthStr = "1.5mm";
					break;
				case 8:
					widthStr = "1.5mm";
					break;
				case 9:
					widthStr = "2.0mm";
					break;
				case 10:
					widthStr = "2.0mm";
					break;
				}
				
				// Version "2002" reads column 0 of BORDER_TYPES and any other version reads column
				// 1. The type index must be a valid row of that table.
				if(version.equals("2002"))
				{
					border_t.setAttribute("Type", Cell.BORDER_TYPES[type][0]);
					border_t.setAttribute("Width", widthStr);
				}
				else
				{
					border_t.setAttribute("Type", Cell.BORDER_TYPES[type][1]);
					border_t.setAttribute("Width", widthStr);
				}
				
				border_t.setAttribute("Color", Integer.toString(ColorUtil
						.toInt(color)));
				borderFill.addContent(border_t);
			}

			// The brush element names depend on the version. Only the face colour is taken from
			// the cell; the hatch colour is fixed.
			Element fillBrush = version.equals("2002") ? new Element("BRUSH") : new Element("FILLBRUSH");
			Element winBrush = version.equals("2002") ? new Element("WINDOWBR") : new Element("WINDOWBRUSH");
			winBrush.setAttribute("FaceColor", Integer.toString(ColorUtil.toInt(cell
					.getFaceColor())));
			winBrush.setAttribute("HatchColor", "0");
			fillBrush.addContent(winBrush);
			borderFill.addContent(fillBrush);
			borderFillList.addContent(borderFill);
		}

		mappingTable.addContent(borderFillList);
	}

	/**
	 * Writes paragraph shapes with 0-based Ids equal to their list index. This matches the index
	 * returned by findParaShape and addParaShape.
	 */
	public final void writeParaShapes(Element mappingTable)
	{
		Element paraShapeList = new Element("PARASHAPELIST");
		paraShapeList.setAttribute("Count", Integer.toString(paraShapes.size()));
		Element paraShape_t = null;

		for (int count = 0; count < paraShapes.size(); count++)
		{
			ParaShape paraCell = (ParaShape) paraShapes.get(count);
			paraShape_t = new Element("PARASHAPE");
			paraShape_t.setAttribute("Id", Integer.toString(count));
			if(version.equals("2002"))
			{
				paraShape_t.setAttribute("Align", Cell.ALIGN_TYPES[paraCell.getAlignment()][0]);
			}
			else
			{
				paraShape_t.setAttribute("Align", Cell.ALIGN_TYPES[paraCell.getAlignment()][1]);
			}
			 
			// Vertical alignment is the same fixed table entry for every paragraph shape; it does
			// not depend on the cell.
			paraShape_t.setAttribute("VerAlign", Cell.VERT_ALIGN_TYPES[0][1]);
			paraShape_t.setAttribute("TabDef", "0");
			Element top = new Element("PARAMARGIN");
			// Margins are scaled by 200, so a left margin of 5 is written as 1000.
			top.setAttribute("Left", Integer.toString(paraCell.getLeftMargin() * 200));
			top.setAttribute("Right", Integer.toString(paraCell.getRightMargin() * 200));
			top.setAttribute("Indent", "0");
			Element bottom = new Element("PARASPACING");
			// For "2002", line spacing goes into PARASPACING. Otherwise it goes onto PARAMARGIN as
			// a percent, and PARASPACING is still added but with no attributes.
			if(version.equals("2002"))
			{
				bottom.setAttribute("Type", "0");
				bottom.setAttribute("Line", Integer.toString(paraCell.getLineSpacing()));
				bottom.setAttribute("Prev", "0");
				bottom.setAttribute("Next", "0");
			}
			else
			{
				top.setAttribute("LineSpacing", Integer.toString(paraCell.getLineSpacing()));
				top.setAttribute("LineSpacingType", "Percent");
			}
			
			paraShape_t.addContent(top);
			paraShape_t.addContent(bottom);
			paraShapeList.addContent(paraShape_t);
		}

		mappingTable.addContent(paraShapeList);
	}

	/**
	 * Writes character shapes with 0-based Ids matching the index returned by addCharShape. Each
	 * per-language child has one attribute per LANGUAGE_NAMES entry, so every array getter must
	 * supply at least seven values.
	 */
	public final void writeCharShapes(Element mappingTable)
	{
		Element charShapeList = new Element("CHARSHAPELIST");
		charShapeList.setAttribute("Count", Integer.toString(charShapes.size()));
		Element charShape = null;
		Element fontID = null;
		Element ratio_t = null;
		Element charSpacing = null;
		Element charRelSize = null;
		Element charOffset = null;
		Element underline = null;

		for (int count = 0; count < charShapes.size(); count++)
		{
			CharShape currentShape = (CharShape) charShapes.get(count);
			charShape = new Element("CHARSHAPE");
			charShape.setAttribute("Id", Integer.toString(count));
			// Height is multiplied by 100, so a stored height of 10 is written as "1000".
			charShape.setAttribute("Height", currentShape.getHeight() * 100 + "");
			charShape.setAttribute("TextColor", Integer.toString(ColorUtil
					.toInt(currentShape.getTextColor())));
			charShape.setAttribute("ShadeColor", "4294967295");
			charShape.setAttribute("UseFontSpace", "false");
			charShape.setAttribute("UseKerning", "false");
			charShape.setAttribute("SymMark", "0");
			fontID = new Element("FONTID");

			for (int j = 0; j < LANGUAGE_NAMES.length; j++)
				fontID.setAttribute(LANGUAGE_NAMES[j], ""
						+ currentShape.getFontIds()[j]);

			ratio_t = new Element("RATIO");

			for (int j = 0; j < LANGUAGE_NAMES.length; j++)
				ratio_t.setAttribute(LANGUAGE_NAMES[j], ""
						+ currentShape.getRatios()[j]);

			charSpacing = new Element("CHARSPACING");

			for (int j = 0; j < LANGUAGE_NAMES.length; j++)
				charSpacing.setAttribute(LANGUAGE_NAMES[j], ""
						+ currentShape.getCharSpacings()[j]);

			charRelSize = new Element("RELSIZE");

			for (int j = 0; j < LANGUAGE_NAMES.length; j++)
				charRelSize.setAttribute(LANGUAGE_NAMES[j], ""
						+ currentShape.getRatios()[j]);

			charOffset = new Element("CHAROFFSET");

			for (int j = 0; j < LANGUAGE_NAMES.length; j++)
				charOffset.setAttribute(LANGUAGE_NAMES[j], "0");

			charShape.addContent(fontID);
			charShape.addContent(ratio_t);
			charShape.addContent(charSpacing);
			charShape.addContent(charRelSize);
			charShape.addContent(charOffset);
			// attribute bits: 1 bold, 2 italic, 4 underline, 8 strikeout
			if (currentShape.getAttributes() % 2 == 1)
				charShape.addContent(new Element("BOLD"));
			// Each bit is tested by dividing down and taking the remainder. For example,
			// attributes 5 (binary 101) adds BOLD and a bottom UNDERLINE, but not ITALIC or the
			// center line.
			if (currentShape.getAttributes() / 2 % 2 == 1)
				charShape.addContent(new Element("ITALIC"));
			if (currentShape.getAttributes() / 4 % 2 == 1)
			{
				underline = new Element("UNDERLINE");
				underline.setAttribute("Type", "Bottom");
				underline.setAttribute("Shape", "Solid");
				underline.setAttribute("Color", Integer.toString(ColorUtil
						.toInt(currentShape.getTextColor())));
				charShape.addContent(underline);
			}
			// Strikeout is expressed as a second UNDERLINE element with Type Center, coloured like
			// the text.
			if (currentShape.getAttributes() / 8 % 2 == 1)
			{
				underline = new Element("UNDERLINE");
				underline.setAttribute("Type", "Center");
				underline.setAttribute("Shape", "Solid");
				underline.setAttribute("Color", Integer.toString(ColorUtil
						.toInt(currentShape.getTextColor())));
				charShape.addContent(underline);
			}
			charShapeList.addContent(charShape);
		}

		mappingTable.addContent(charShapeList);
	}

	/**
	 * Always writes the same three tab definitions with Ids 0, 1 and 2, whatever has been
	 * registered.
	 */
	public final void writeTabDefs(Element mappingTable)
	{
		Element tabList = new Element("TABDEFLIST");
		tabList.setAttribute("Count", "3");
		Element tabShape_t = null;

		for (int i = 0; i < 3; i++)
		{
			tabShape_t = new Element("TABDEF");
			tabShape_t.setAttribute("Id", Integer.toString(i));
			if (i == 0)
			{
				tabShape_t.setAttribute("AutoTabLeft", "false");
				tabShape_t.setAttribute("AutoTabRight", "false");
			} else
			if (i == 1)
			{
				tabShape_t.setAttribute("AutoTabLeft", "true");
				tabShape_t.setAttribute("AutoTabRight", "false");
			} else
			{
				tabShape_t.setAttribute("AutoTabLeft", "false");
				tabShape_t.setAttribute("AutoTabRight", "true");
			}
			tabList.addContent(tabShape_t);
		}

		mappingTable.addContent(tabList);
	}

	/**
	 * Assembles and saves the whole document. Inside MAPPINGTABLE, children appear in call order:
	 * font faces, border fills, character shapes, tab definitions, then paragraph shapes.
	 */
	public final void save(String output) throws IOException
	{
		Document hwp = null;
		Element callenix = new Element("CALLENIX");

		try
		{
			DocType docType = new DocType("CALLENIX");
			hwp = new Document(callenix, docType);
			callenix.setAttribute("Version", "2.1");
			callenix.setAttribute("Style", "embed");
			callenix.setAttribute("SubVersion", "7.0.0.0");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Element head = new Element("HEAD");
		// docInfoWriter fills the head first; the DOCSETTING and MAPPINGTABLE children added below
		// come after whatever it writes.
		docInfoWriter.writeHead(callenix, head);
		Element docSetting = new Element("DOCSETTING");
		Element beginNum = new Element("BEGINNUMBER");

		beginNum.setAttribute("Page", "1");

		beginNum.setAttribute("Footnote", "1");

		beginNum.setAttribute("Endnote", "1");

		beginNum.setAttribute("Picture", "1");

		beginNum.setAttribute("Table", "1");

		beginNum.setAttribute("Equation", "1");

		docSetting.addContent(beginNum);
		Element caret = new Element("CARETPOS");
		caret.setAttribute("List", "0");
		caret.setAttribute("Para", "0");
		caret.setAttribute("Pos", "16");
		docSetting.addContent(caret);
		head.addContent(docSetting);
		Element mappingTable = new Element("MAPPINGTABLE");
		head.addContent(mappingTable);
		fontFaceWriter.writeFontFaces(mappingTable, version);
		writeBorderFills(mappingTable);
		writeCharShapes(mappingTable);
		writeTabDefs(mappingTable);
		writeParaShapes(mappingTable);
		Element body = new Element("BODY");
		callenix.addContent(body);
		// Page settings collected through the setDoc* setters are handed to bodyWriter here,
		// before writeBody runs, together with the section type.
		bodyWriter.setDocInfo(docInfoWriter.getDocSize(), docInfoWriter.getDocCount(),
				docInfoWriter.getDocSpacing(), docInfoWriter.getDocOrder(), docInfoWriter
						.getDocOffset(), docInfoWriter.getDocMargin(), sectionType);

		bodyWriter.writeBody(body);
		bodyWriter.writeRootContent(callenix);
		// This runs after the body is written, so bodyWriter can still add entries to the mapping
		// table at this point.
		bodyWriter.writeMappingTable(mappingTable);
		writeDocument(hwp, output, "utf-8");
	}

	/**
	 * Serializes with JDOM's raw format: no indentation and "\n" line separators. The output file
	 * is created or overwritten.
	 */
	public final void writeDocument(Document doc, String output, String encoding) throws IOException
	{
		String indent = "";
		boolean bLineBreak = true;
		// A failure opening or writing the file goes to the caller; the file is closed either way.
		FileOutputStream fos = new FileOutputStream(output);
		try
		{
			XMLOutputter outp = new XMLOutputter(Format.getRawFormat().setIndent(indent)
					.setLineSeparator(bLineBreak ? "\n" : "").setEncoding(encoding));
			outp.output(doc, fos);
		} finally
		{
			fos.close();
		}
	}

	/**
	 * The setDoc* methods below only forward values to docInfoWriter, which hands them back to
	 * save through its getters.
	 */
	public final void setDocFlag(byte flag)
	{
		docInfoWriter.setDocFlag(flag);
	}

	public final void setDocCount(short count)
	{
		docInfoWriter.setDocCount(count);
	}

	public final void setDocSize(short size)
	{
		docInfoWriter.setDocSize(size);
	}

	public final void setDocOffset(short offset)
	{
		docInfoWriter.setDocOffset(offset);
	}

	public final void setDocMargin(short margin)
	{
		docInfoWriter.setDocMargin(margin);
	}

	public final void setDocSpacing(short spacing)
	{
		docInfoWriter.setDocSpacing(spacing);
	}

	public final void setDocOrder(short order)
	{
		docInfoWriter.setDocOrder(order);
	}

	/**
	 * The first call gives section id 1, the next id 2, and so on. currentId stays 0 until a
	 * section is started.
	 */
	public final void startNewSection()
	{
		sectionCount++;
		currentId = sectionCount;
		bodyWriter.startSection();
	}

	public final int getCurrentId()
	{
		return currentId;
	}

	/**
	 * Returns the 0-based index of a character shape matching the font name, attributes, size and
	 * colour, creating the shape if needed. An unknown name is first registered as a new face, and
	 * its new index becomes the font id.
	 */
	public final int addCharShape(String name, int attr, int size, Color color)
	{
		int id = indexOfFaceName(name);

		if (id == -1)
		{
			faceNames.add(name);
			fontFaceWriter.addFontFace(name);
			CharShape shape = new CharShape();
			shape.setFontId((byte) indexOfFaceName(name));
			shape.setHeight((short) size);
			shape.setAttributes((byte) attr);
			shape.setCharSpacing((byte) 0);
			shape.setTextColor(color);
			charShapes.add(shape);
		} else
		{
			boolean hasSame = false;

			// Matching compares only the first per-language font id, and compares colour by
			// reference. An equal but distinct Color object therefore counts as different and adds
			// another shape.
			for (int i = 0; i < charShapes.size(); i++)
				if (id == ((CharShape) charShapes.get(i)).getFontIds()[0] && attr == ((CharShape) charShapes.get(i)).getAttributes() && size == ((CharShape) charShapes.get(i)).getHeight() && color == ((CharShape) charShapes.get(i)).getTextColor())
					hasSame = true;

			if (!hasSame)
			{
				CharShape shape = new CharShape();
				shape.setFontId((byte) id);
				shape.setHeight((short) size);
				shape.setAttributes((byte) attr);
				shape.setCharSpacing((byte) 0);
				shape.setTextColor(color);
				charShapes.add(shape);
			}
		}

		int idx = 0;
		// The face index is looked up again because the first branch has just added the name. The
		// scan then returns the first matching shape; idx stays 0 if none matches.
		id = indexOfFaceName(name);

		boolean done = false;

		for (int i = 0; !done && i < charShapes.size(); i++)
			if (id == ((CharShape) charShapes.get(i)).getFontIds()[0] && attr == ((CharShape) charShapes.get(i)).getAttributes() && size == ((CharShape) charShapes.get(i)).getHeight() && color == ((CharShape) charShapes.get(i)).getTextColor())
			{
				done = true;
				idx = i;
			}

		return idx;
	}

	/**
	 * Returns the index of the first paragraph shape whose five values all equal the arguments, or
	 * -1. This is the same 0-based id written by writeParaShapes.
	 */
	public final int findParaShape(int alignment, int leftIndent, int lineSpace, int leftMargin, int rightMargin)
	{
		int id = -1;

		for (int i = 0; i < paraShapes.size(); i++)
		{
			ParaShape shape = (ParaShape) paraShapes.get(i);
			if (shape.getAlignment() == alignment && shape.getLeftIndent() == leftIndent && shape.getLineSpacing() == lineSpace && shape.getLeftMargin() == leftMargin && shape.getRightMargin() == rightMargin)
			{
				id = i;
				break;
			}
		}

		return id;
	}

	/**
	 * Appends without checking for an equal shape. The returned index is the new last position:
	 * after the constructor's default, the first call returns 1.
	 */
	public final int addParaShape(int alignment, int leftIndent, int lineSpace, int leftMargin, int rightMargin)
	{
		ParaShape shape = new ParaShape(alignment, leftIndent, lineSpace, leftMargin, rightMargin);
		paraShapes.add(shape);
		return paraShapes.size() - 1;
	}

	// returns the 1-based id of a matching border fill, or -1
	public final int findBorderFill(int centerType, int leftType, int rightType, int topType, int bottomType, double dFillAlpha, double dLeftBorder, double dRightBorder, double dTopBorder, double dBottomBorder, Color cFillBG, Color cLeft, Color cTop, Color cRight, Color cBottom, 
			Color cFace, boolean useBackCol)
	{
		int id = -1;

		// Border widths are compared as exact doubles and border colours by reference. Background
		// and face colours are compared by their ColorUtil int value.
		for (int i = 0; i < borderFills.size(); i++)
		{
			BorderFill shape = (BorderFill) borderFills.get(i);
			if (shape.getLeftBorderType() == leftType && shape.getRightBorderType() == rightType && shape.getTopBorderType() == topType && shape.getBottomBorderType() == bottomType && shape.getLeftBorderWidth() == dLeftBorder && shape.getRightBorderWidth() == dRightBorder && shape.getTopBorderWidth() == dTopBorder && shape.getBottomBorderWidth() == dBottomBorder
					&& shape.getTopBorderColor() == cTop && shape.getRightBorderColor() == cRight && shape.getBottomBorderColor() == cBottom && shape.getLeftBorderColor() == cLeft && ColorUtil.toInt(shape.getBackColor()) == ColorUtil.toInt(cFillBG)
					&& ColorUtil.toInt(shape.getFaceColor()) == ColorUtil.toInt(cFace))
			{
				id = i + 1;
				break;
			}
		}

		return id;
	}

	/**
	 * Appends without checking for duplicates and returns the new size, which is the new entry's
	 * 1-based id. After the constructor's default entry, the first call returns 2.
	 */
	public final int addBorderFill(int centerType, int leftType, int rightType, int topType, int bottomType, double fillAlpha, double dLeftBorder, double dRightBorder, double dTopBorder, double dBottomBorder, Color cFillBG, Color cLeft, Color cTop, Color cRight, Color cBottom, 
			Color cFace, boolean useBackCol)
	{
		BorderFill borderFill = new BorderFill(centerType, leftType, rightType, topType, bottomType, fillAlpha, dLeftBorder, dRightBorder, dTopBorder, dBottomBorder, cFillBG, cLeft, cTop, cRight, cBottom, cFace, useBackCol);
		borderFills.add(borderFill);
		return borderFills.size();
	}

	/**
	 * Face names not yet known are added to both faceNames and fontFaceWriter, keeping their
	 * indices aligned. Names already present are skipped. The whole set is then forwarded to
	 * bodyWriter.
	 */
	public final void addFontFaces(int faceType, FontFaceSet faceSet)
	{
		ArrayList faces = faceSet.getFontFaces();

		for (int i = 0; i < faces.size(); i++)
		{
			FontFace face = (FontFace) faces.get(i);
			String name = face.getName();
			if (indexOfFaceName(name) == -1)
			{
				faceNames.add(name);
				fontFaceWriter.addFontFace(name);
			}
		}

		bodyWriter.addFontFaceSet(faceSet);
	}

	/**
	 * Forwards every argument unchanged to bodyWriter and appends the current version, so
	 * setVersion must have been called first.
	 */
	public final void addTextRun(int dContextType, int nParaShapeID, int nCharShapeID, int nFontID, int nFontHeight, int endPosition, String text, int nFontID2, int nRatio, 
			int nCharSpacing, int nRelSize, int nCharOffset, int push, ControlInfo controlInfo, int nShadeColor, 
			Color nTextColor, Color nNewTextColor, boolean bSubscript, int endParagraph, int pop, int paraType, 
			int screenRatio, int unused, Insets nNextID, int nNextStyleID, int nMemoShape, int memoID)
	{
		bodyWriter.addTextRun(dContextType, nParaShapeID, nCharShapeID, nFontID, nFontHeight, endPosition, text, nFontID2, nRatio, nCharSpacing, nRelSize, nCharOffset, push, controlInfo, nShadeColor, nTextColor, nNewTextColor, bSubscript,
				endParagraph, pop, paraType, screenRatio, unused, nNextID, nNextStyleID, nMemoShape, memoID, version);
	}

	/**
	 * Forwards to bodyWriter, passing the current version along with the text, ids and control
	 * info.
	 */
	public final void addExtraInfo(int dContextType, int nParaShapeID, int nCharShapeID, int nFontID, int nFontHeight, String text, String text2, int nFontID2, ControlInfo info)
	{
		bodyWriter.addExtraInfo(nParaShapeID, nCharShapeID, nFontID, nFontHeight, text, text2, nFontID2, info, version);
	}
	
	public final void setSectionType(int type)
	{
		sectionType = type;
	}
	
	/**
	 * "2002" selects the first variant of element names and table columns; any other value selects
	 * the second. The version must be non-null before any write or add call that tests it.
	 */
	public final void setVersion(String v)
	{
		version = v;
	}
	
	public final String getVersion()
	{
		return version;
	}
	
	/**
	 * The flag is only stored and returned here; nothing in this class reads it.
	 */
	public final boolean isOutputFlag()
	{
		return outputFlag;
	}
	
	public final void setOutputFlag(boolean output)
	{
		outputFlag = output;
	}
}
