package model;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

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

	public Painter getLinearPainter() { return new Painter(this, BarcodeFormat.CODE_128, null); }

	public Painter getEan128Painter() {
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.GS1_FORMAT, Boolean.TRUE);
		return new Painter(this, BarcodeFormat.CODE_128, hints);
	}

	public Painter getDataMatrixPainter() { return new Painter(this, BarcodeFormat.DATA_MATRIX, null); }
	public Painter getPdf417Painter() { return new Painter(this, BarcodeFormat.PDF_417, null); }

	/**
	 * Paints the item's data as a barcode of one format (linear codes as Code 128) into the box at
	 * x, y of w by h times scale: the code's modules are stretched to fill the box.
	 */
	public static class Painter {
		private BarcodeItem item;
		private BarcodeFormat format;
		private Hashtable hints;

		Painter(BarcodeItem item, BarcodeFormat format, Hashtable hints) {
			this.item = item;
			this.format = format;
			this.hints = hints;
		}

		public void paint(Graphics2D g, int x, int y, double scale, int w, int h) {
			BitMatrix modules;
			try {
				modules = new MultiFormatWriter().encode(item.data, format, 0, 0, hints);
			} catch (Exception e) {
				// data the format cannot encode paints nothing
				return;
			}
			double cellWidth = w * scale / modules.getWidth();
			double cellHeight = h * scale / modules.getHeight();
			g.setColor(Color.black);
			for (int row = 0; row < modules.getHeight(); row++) {
				for (int column = 0; column < modules.getWidth(); column++) {
					if (modules.get(column, row)) {
						g.fill(new Rectangle2D.Double(x + column * cellWidth, y + row * cellHeight, cellWidth, cellHeight));
					}
				}
			}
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
