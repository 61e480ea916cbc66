package callenix.writer;

import java.util.ArrayList;

/** The font faces (FontFace) of one face type, in order. */
public class FontFaceSet {
	private ArrayList fontFaces;

	public FontFaceSet(ArrayList fontFaces) {
		this.fontFaces = fontFaces;
	}

	public ArrayList getFontFaces() {
		return fontFaces;
	}
}
