package model;

import java.awt.Image;

import org.jdom.Element;

import R.PageList;
import R.UbiDoc;
import chart.plot.DataSource;
import com.syroria.report.preview.UbiViewer;

/**
 * A section of a rendered URF page: kind 1 is an image; otherwise a chart group (DataSource)
 * with the items drawn over it (kind 2 is drawn directly on PDF), optionally with a script.
 */
public class KeyComparator {

	protected int x, y, width, height;
	protected int kind;
	protected Image image;
	protected String imageFile = "";
	protected DataSource group;
	protected PageList items = new PageList();
	protected boolean scripted;
	protected String scriptType = "", script = "";
	protected UbiViewer viewer;

	public void setViewer(UbiViewer viewer) { this.viewer = viewer; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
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
		for (int i = 0; i < items.size(); i++) {
			((Item)items.get(i)).setGeneration(generation);
		}
	}

	public static KeyComparator read(Element e, UbiDoc doc) {
		throw new UnsupportedOperationException("KeyComparator.read");
	}

	public void writeXml(Element parent) {
		throw new UnsupportedOperationException("KeyComparator.writeXml");
	}
}
