package model;

import java.util.Vector;

/**
 * The page setup of a form: paper size and margins in points (1/72 inch), orientation, and the
 * report's content area (width and height).
 */
public class PageSetup implements Cloneable {
	private String paperName = "";
	private String paperKey = "";
	private String orientation = "Portrait";
	private String documentKey = "";
	private String resolution = "";
	private int paperWidth;
	private int paperHeight;
	private int width;
	private int height;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private Vector pageRanges = new Vector();

	public PageSetup() {
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	/** The paper key of the form; "" means the default paper ("D"). */
	public String getPaperKey() {
		return paperKey;
	}

	public void setPaperKey(String paperKey) {
		this.paperKey = paperKey;
	}

	/** "Portrait", anything else is landscape. */
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/** "P" portrait, "L" landscape, "D" when the orientation is not set. */
	public String getOrientationCode() {
		if (orientation == null || orientation.equals(""))
			return "D";
		return orientation.equals("Portrait") ? "P" : "L";
	}

	public String getDocumentKey() {
		return documentKey;
	}

	public void setDocumentKey(String documentKey) {
		this.documentKey = documentKey;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public Vector getPageRanges() {
		return pageRanges;
	}

	public int getPaperWidth() {
		return paperWidth;
	}

	public void setPaperWidth(int paperWidth) {
		this.paperWidth = paperWidth;
	}

	public int getPaperHeight() {
		return paperHeight;
	}

	public void setPaperHeight(int paperHeight) {
		this.paperHeight = paperHeight;
	}

	/** Width of the report content (the imageable width). */
	public int getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = (int) Math.round(width);
	}

	/** Height of the report content (the imageable height). */
	public int getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = (int) Math.round(height);
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(double marginLeft) {
		this.marginLeft = (int) Math.round(marginLeft);
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(double marginTop) {
		this.marginTop = (int) Math.round(marginTop);
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(double marginRight) {
		this.marginRight = (int) Math.round(marginRight);
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(double marginBottom) {
		this.marginBottom = (int) Math.round(marginBottom);
	}

	public Object clone() {
		try {
			PageSetup copy = (PageSetup) super.clone();
			copy.pageRanges = (Vector) pageRanges.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
