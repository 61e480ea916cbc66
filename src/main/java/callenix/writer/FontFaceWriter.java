package callenix.writer;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Writes the face name list. The list index is the font id, so the names are kept in the order of
 * CallenixHeaderWriter.faceNames: the constructor copies the names registered so far (the default
 * face) and addFontFace appends.
 */
public class FontFaceWriter {
	private static final String[] LANGUAGE_NAMES = { "Hangul", "Latin", "Hanja", "Japanese", "Other",
			"Symbol", "User" };

	private ArrayList names;

	public FontFaceWriter(CallenixHeaderWriter owner) {
		names = new ArrayList();
		if (CallenixHeaderWriter.faceNames != null)
			names.addAll(CallenixHeaderWriter.faceNames);
	}

	public void addFontFace(String name) {
		names.add(name);
	}

	/** Adds a FACENAMELIST with one FONTFACE per language, each listing every face by id. */
	public void writeFontFaces(Element mappingTable, String version) {
		Element faceNameList = new Element("FACENAMELIST");
		for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
			Element fontFace = new Element("FONTFACE");
			fontFace.setAttribute("Lang", LANGUAGE_NAMES[i]);
			fontFace.setAttribute("Count", Integer.toString(names.size()));
			for (int j = 0; j < names.size(); j++) {
				Element font = new Element("FONT");
				font.setAttribute("Id", Integer.toString(j));
				font.setAttribute("Type", "ttf");
				font.setAttribute("Name", (String) names.get(j));
				fontFace.addContent(font);
			}
			faceNameList.addContent(fontFace);
		}
		mappingTable.addContent(faceNameList);
	}
}
