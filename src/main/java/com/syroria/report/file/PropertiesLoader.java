package com.syroria.report.file;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import com.syroria.report.preview.UbiViewer;

/**
 * Reads the common item properties (commonitem.xml) into three Properties: {common, D, F}.
 * <pre>
 * &lt;Common&gt;
 *   &lt;Property name="company"&gt;value&lt;/Property&gt;          (common)
 *   &lt;Property name="x" set="D"&gt;value&lt;/Property&gt;       (D; set="F" for F)
 * &lt;/Common&gt;
 * </pre>
 */
public class PropertiesLoader {

	/** Parses the commonitem.xml text. */
	public static Properties[] parse(String xml, UbiViewer viewer) throws Exception {
		return read(new SAXBuilder().build(new StringReader(xml)).getRootElement());
	}

	/** Reads a commonitem.xml file. */
	public static Properties[] load(File file, UbiViewer viewer) throws Exception {
		return read(new SAXBuilder().build(file).getRootElement());
	}

	private static Properties[] read(Element root) {
		Properties[] props = { new Properties(), new Properties(), new Properties() };
		for (Iterator i = root.getChildren("Property").iterator(); i.hasNext();) {
			Element p = (Element) i.next();
			String set = p.getAttributeValue("set", "");
			props[set.equals("D") ? 1 : set.equals("F") ? 2 : 0].setProperty(p.getAttributeValue("name"), p.getText());
		}
		return props;
	}
}
