/*
 * Describes one entry of the image table and moves it between memory and an Imageobj element. A
 * drawn image (kind 1) is stored either as Base64 PNG text inside the element or as a PNG file
 * named after its key in the directory docId. A named image (kind 2) keeps only its path. The
 * three-argument writeXml and writeTo overloads store embed and docId in fields and then go
 * through the one-argument writeXml, which DocNode's text writers also call, so those settings
 * stay in force for later writes.
 */
package R;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.jdom.Element;

import util.ImageDecoder;

/**
 * An image of the document's image table (element Imageobj). Kind 1 holds a drawn image; kind 2
 * names a file or URL that is fetched when painted. A kind 1 image is written either embedded
 * (Base64 PNG text) or as a PNG file beside the document (docId is the document's directory).
 */
public class ImageEntry extends DocNode {

	private String key;
	private Image image;
	private String fileName = "";
	private int naturalWidth, naturalHeight;
	private boolean transparent;
	private boolean fixedSize;
	private int frame;
	private int kind;
	private boolean resized = false;
	private boolean proportional = false;
	private int rotation = 0;
	/** How the next write stores a drawn image (embedded or as a file in the directory docId). */
	private boolean embed;
	private String docId;

	/**
	 * The scaled flag is stored as fixedSize; the kind is 1, and fileName stays empty until a
	 * write puts the image in a file.
	 */
	public ImageEntry(String key, Image image, int width, int height, boolean transparent, boolean scaled) {
		super("Imageobj");
		this.key = key;
		this.image = image;
		this.naturalWidth = width;
		this.naturalHeight = height;
		this.transparent = transparent;
		this.fixedSize = scaled;
		this.kind = 1;
	}

	public ImageEntry(String key, String path, int width, int height, boolean transparent, boolean scaled, int frame) {
		super("Imageobj");
		this.key = key;
		this.fileName = path == null ? "" : path;
		this.naturalWidth = width;
		this.naturalHeight = height;
		this.transparent = transparent;
		this.fixedSize = scaled;
		this.frame = frame;
		this.kind = 2;
	}

	public static ImageEntry read(Element e, UbiDoc doc) {
		// Built with the path constructor, which sets kind 2, and then kind is overwritten from
		// the element, so a kind 1 entry that is read back keeps its file name.
		ImageEntry im = new ImageEntry(XmlAttrs.getString(e, "key"), XmlAttrs.getString(e, "file"),
				XmlAttrs.getInt(e, "width"), XmlAttrs.getInt(e, "height"),
				XmlAttrs.getBoolean(e, "transparent"), XmlAttrs.getBoolean(e, "fixed"), XmlAttrs.getInt(e, "frame"));
		im.kind = XmlAttrs.getInt(e, "kind");
		im.proportional = XmlAttrs.getBoolean(e, "proportional");
		im.rotation = XmlAttrs.getInt(e, "rotation");
		// Text content takes precedence over the file. Non-empty data is decoded with the MIME
		// decoder, which skips line breaks. Only kind 1 entries without data load docId +
		// fileName, which are joined with no separator added, so docId needs its own trailing
		// separator.
		String data = e.getTextTrim();
		try {
			if (data.length() > 0) {
				im.image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
			} else if (im.kind == 1 && im.fileName.length() > 0) {
				im.image = ImageIO.read(new File(doc.docId + im.fileName));
			}
		} catch (Exception ex) {
			// the image stays null and only its frame is painted
		}
		return im;
	}

	public void writeXml(Element root, boolean embed, String docId) {
		this.embed = embed;
		this.docId = docId;
		writeXml(root);
	}

	public int writeTo(OutputStream out, boolean embed, String docId) throws IOException {
		this.embed = embed;
		this.docId = docId;
		return writeTo(out);
	}

	public void writeTo(Writer out, boolean embed, String docId) throws IOException {
		this.embed = embed;
		this.docId = docId;
		writeTo(out);
	}

	public void writeXml(Element root) {
		String data = null;
		if (kind == 1 && image != null) {
			try {
				if (embed) {
					data = Base64.getEncoder().encodeToString(ImageDecoder.png(image));
				} else if (fileName.length() == 0) {
					String name = key + ".png";
					// a turn by 0 gives the image as a BufferedImage
					ImageIO.write(ImageDecoder.rotate(image, 0), "png", new File(docId + name));
					fileName = name;
				}
			} catch (IOException | UncheckedIOException ex) {
				System.out.println("Error:IMAGE NOT WRITTEN! " + key);
			}
		}
		Element e = addElement(root);
		XmlAttrs.setAttr(e, "key", key);
		// An empty file attribute marks embedded data; when encoding failed, data is null and the
		// file name is kept, so read falls back to the file.
		XmlAttrs.setAttr(e, "file", embed && data != null ? "" : fileName);
		XmlAttrs.setAttr(e, "width", naturalWidth);
		XmlAttrs.setAttr(e, "height", naturalHeight);
		XmlAttrs.setAttr(e, "transparent", transparent);
		XmlAttrs.setAttr(e, "fixed", fixedSize);
		XmlAttrs.setAttr(e, "frame", frame);
		XmlAttrs.setAttr(e, "kind", kind);
		XmlAttrs.setAttr(e, "proportional", proportional);
		XmlAttrs.setAttr(e, "rotation", rotation);
		if (data != null) e.setText(data);
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getFileName() { return fileName; }
	public Image getImage() { return image; }
	public void setImage(Image image) { this.image = image; }
	public int getKind() { return kind; }
	public boolean isFixedSize() { return fixedSize; }
	public boolean isResized() { return resized; }
	public void setResized(boolean resized) { this.resized = resized; }
	public boolean isProportional() { return proportional; }
	public int getRotation() { return rotation; }
	public int getNaturalWidth() { return naturalWidth; }
	public int getNaturalHeight() { return naturalHeight; }
}
