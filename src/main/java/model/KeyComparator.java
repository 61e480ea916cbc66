package model;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jdom.Element;

import R.PageList;
import R.UbiDoc;
import R.XmlAttrs;
import chart.plot.DataSource;
import com.syroria.report.preview.UbiViewer;

/**
 * A section of a rendered URF page (element Section, after the page's items): kind 1 is an
 * image; otherwise a chart group (DataSource) with the items drawn over it (kind 2 is drawn
 * directly on PDF), optionally with a script.
 */
public class KeyComparator extends Item {

	protected int kind;
	protected Image image;
	protected String imageFile = "";
	protected DataSource group;
	protected PageList items = new PageList();
	protected boolean scripted;
	protected String scriptType = "", script = "";
	protected UbiViewer viewer;

	public KeyComparator() {
		super("Section");
	}

	/** A section holding a chart (kind 0). */
	public KeyComparator(DataSource group) {
		this();
		this.group = group;
	}

	public void setViewer(UbiViewer viewer) { this.viewer = viewer; }
	public int getKind() { return kind; }
	public Image getImage() { return image; }
	public String getImageFile() { return imageFile; }
	public DataSource getGroup() { return group; }
	public PageList getItems() { return items; }
	public boolean isScripted() { return scripted; }
	public String getScriptType() { return scriptType; }
	public String getScript() { return script; }

	/** Prefixes the table keys held by the section's items. */
	public void setGeneration(int generation) {
		setGenerationAll(items, generation);
	}

	/**
	 * Reads a Section element: its box, kind, image file (beside the document), script, items and
	 * chart group (a Chart child).
	 */
	public static KeyComparator read(Element e, UbiDoc doc) {
		KeyComparator s = new KeyComparator();
		s.readXml(e);
		s.kind = XmlAttrs.getInt(e, "kind");
		s.imageFile = XmlAttrs.getString(e, "imagefile");
		s.scripted = XmlAttrs.getBoolean(e, "scripted");
		s.scriptType = XmlAttrs.getString(e, "scripttype");
		s.script = XmlAttrs.getString(e, "script");
		if (s.imageFile.length() > 0) {
			try {
				s.image = ImageIO.read(new File(doc.docId + s.imageFile));
			} catch (IOException ex) {
				// the section is painted without its image
			}
		}
		readAll(e, s.items);
		if (e.getChild("Chart") != null)
			s.group = DataSource.read(e.getChild("Chart"));
		return s;
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "kind", kind);
		XmlAttrs.setAttr(e, "imagefile", imageFile);
		XmlAttrs.setAttr(e, "scripted", scripted);
		XmlAttrs.setAttr(e, "scripttype", scriptType);
		XmlAttrs.setAttr(e, "script", script);
		writeAll(items, e);
		if (group != null)
			e.addContent(group.toXml());
	}
}
