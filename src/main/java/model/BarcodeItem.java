package model;

import java.awt.Graphics2D;
import java.awt.Image;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * A barcode of a rendered URF page. Mode 1 draws a prepared image (imageFile names its file
 * beside the document); other modes paint the encoded data with the painter of the barcode type
 * (up to 17 linear, 18 EAN-128, 19 DataMatrix, 20 PDF417). The data is the element's content.
 */
public class BarcodeItem extends Item {

	protected int mode;
	protected Image image;
	protected String imageFile = "", borderKey = "", backgroundKey = "";
	protected boolean flipped, transparent;
	protected int rotation, barcodeType;
	protected String data = "";

	public BarcodeItem() {
		super("UbiBarcodeItem");
	}

	public int getMode() { return mode; }
	public Image getImage() { return image; }
	public String getImageFile() { return imageFile; }
	public String getBorderKey() { return borderKey; }
	public boolean isFlipped() { return flipped; }
	public int getRotation() { return rotation; }
	public boolean isTransparent() { return transparent; }
	public String getBackgroundKey() { return backgroundKey; }
	public int getBarcodeType() { return barcodeType; }

	public Painter getLinearPainter() { return new Painter(this); }
	public Painter getEan128Painter() { return new Painter(this); }
	public Painter getDataMatrixPainter() { return new Painter(this); }
	public Painter getPdf417Painter() { return new Painter(this); }

	/** Paints the item's data as a barcode of its type into a w by h box at x, y. */
	public static class Painter {
		private BarcodeItem item;

		Painter(BarcodeItem item) {
			this.item = item;
		}

		public void paint(Graphics2D g, int x, int y, double scale, int w, int h) {
			throw new UnsupportedOperationException("BarcodeItem.Painter.paint");
		}
	}

	public void readXml(Element e) {
		super.readXml(e);
		data = e.getText();
		mode = XmlAttrs.getInt(e, "mode");
		imageFile = XmlAttrs.getString(e, "imagefile");
		borderKey = XmlAttrs.getString(e, "border");
		backgroundKey = XmlAttrs.getString(e, "background");
		flipped = XmlAttrs.getBoolean(e, "flipped");
		transparent = XmlAttrs.getBoolean(e, "transparent");
		rotation = XmlAttrs.getInt(e, "rotation");
		barcodeType = XmlAttrs.getInt(e, "barcodetype");
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "mode", mode);
		XmlAttrs.setAttr(e, "imagefile", imageFile);
		XmlAttrs.setAttr(e, "border", borderKey);
		XmlAttrs.setAttr(e, "background", backgroundKey);
		XmlAttrs.setAttr(e, "flipped", flipped);
		XmlAttrs.setAttr(e, "transparent", transparent);
		XmlAttrs.setAttr(e, "rotation", rotation);
		XmlAttrs.setAttr(e, "barcodetype", barcodeType);
		e.setText(data == null ? "" : data);
	}

	public void setGeneration(int generation) {
		borderKey = prefix(generation, borderKey);
		backgroundKey = prefix(generation, backgroundKey);
	}
}
