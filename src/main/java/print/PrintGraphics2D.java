package print;

import java.awt.Graphics2D;

/**
 * The printer backend: draws the report items onto the printer's Graphics2D through the shared
 * item API of ItemGraphics2D.
 */
public class PrintGraphics2D extends app.render.ItemGraphics2D {

	public PrintGraphics2D(Graphics2D g) {
		super(g);
	}
}
