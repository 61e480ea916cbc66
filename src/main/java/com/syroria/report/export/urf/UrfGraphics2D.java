package com.syroria.report.export.urf;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

import R.UbiDoc;

/**
 * Records what a report renderer draws into the current page of a UbiDoc (through its register*
 * methods). Created by UbiDocument.createGraphics().
 */
public class UrfGraphics2D extends app.render.ItemGraphics2D {

	public static final int DEFAULT_EXPORT_MODE = 0;

	private UbiDoc ubiDoc;
	private Image backgroundImage;
	private int exportMode = DEFAULT_EXPORT_MODE;

	public UrfGraphics2D(UbiDoc ubiDoc, Image backgroundImage) {
		super();
		this.ubiDoc = ubiDoc;
		this.backgroundImage = backgroundImage;
	}

	public void setExportMode(int exportMode) {
		this.exportMode = exportMode;
	}

	/** Records one text cell of a report item (crosstab cells call it with unscaled geometry). */
	public void drawItem(String id, double x, double y, double width, double height,
			boolean preview, boolean print, boolean brivovik, String voiceTitle,
			Color foreground, Color background, boolean transparent, boolean editable, boolean linked,
			String linkFileName, Hashtable linkArgs, String linkStyle,
			String text, String originalValue, String itemtype, String format,
			String fontName, int fontStyle, int fontSize, int hAlign, int vAlign,
			boolean underline, boolean strike, boolean wordWrap, String textDirection,
			Hashtable borders, int leftMargin, int rightMargin, int topMargin, int bottomMargin,
			int lineSpace, Hashtable textStyle, boolean htmlCodeProc, int textDirection2) {
		throw new UnsupportedOperationException("UrfGraphics2D.drawItem");
	}
}
