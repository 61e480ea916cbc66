package util;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import model.Border;

/**
 * Draws border lines. Styles: -1 none, 0 solid, 1 dashed, 2 dotted, 3 dash-dot.
 */
public class BorderDrawer {

	/**
	 * Draws the sides of cells ("T", "B", "L", "R" and the diagonals "DD" top left to bottom
	 * right, "DU" bottom left to top right, each a model.Border) around rect; line widths are
	 * multiplied by scale. With inside, lines are drawn inside the rectangle's edges.
	 */
	public static void drawBorder(Graphics2D g, Rectangle2D rect, Hashtable cells, double scale, boolean inside) {
		if (cells == null || rect == null) {
			return;
		}
		double x1 = rect.getX();
		double y1 = rect.getY();
		double x2 = rect.getX() + rect.getWidth();
		double y2 = rect.getY() + rect.getHeight();
		side(g, (Border) cells.get("T"), x1, y1, x2, y1, scale, 0, inside ? 1 : 0);
		side(g, (Border) cells.get("B"), x1, y2, x2, y2, scale, 0, inside ? -1 : 0);
		side(g, (Border) cells.get("L"), x1, y1, x1, y2, scale, inside ? 1 : 0, 0);
		side(g, (Border) cells.get("R"), x2, y1, x2, y2, scale, inside ? -1 : 0, 0);
		side(g, (Border) cells.get("DD"), x1, y1, x2, y2, scale, 0, 0);
		side(g, (Border) cells.get("DU"), x1, y2, x2, y1, scale, 0, 0);
	}

	private static void side(Graphics2D g, Border b, double x1, double y1, double x2, double y2,
			double scale, int shiftX, int shiftY) {
		if (b == null || b.getStyle() < 0) {
			return;
		}
		double w = b.getWidth() * scale;
		// move the line half its width inwards
		double dx = shiftX * w / 2;
		double dy = shiftY * w / 2;
		java.awt.Paint paint = g.getPaint();
		g.setPaint(b.getColor());
		line(g, x1 + dx, y1 + dy, x2 + dx, y2 + dy, w, b.getStyle(), 0, 0, 0);
		g.setPaint(paint);
	}

	/**
	 * Draws a line from (x1, y1) to (x2, y2) of that width and style in the current paint. A
	 * negative width draws the box's other diagonal, from (x1, y2) to (x2, y1): a line item that
	 * runs reversed. arrowStart/arrowEnd not 0 put an arrow head of arrowSize (times the width)
	 * at that end.
	 */
	public static void drawBorder(Graphics2D g, double x1, double y1, double x2, double y2, int width,
			int style, int arrowStart, int arrowEnd, int arrowSize) {
		if (width < 0) {
			line(g, x1, y2, x2, y1, -width, style, arrowStart, arrowEnd, arrowSize);
		} else {
			line(g, x1, y1, x2, y2, width, style, arrowStart, arrowEnd, arrowSize);
		}
	}

	private static void line(Graphics2D g, double x1, double y1, double x2, double y2, double width,
			int style, int arrowStart, int arrowEnd, int arrowSize) {
		if (style < 0) {
			return;
		}
		float w = (float) Math.max(width, 1.0);
		Stroke old = g.getStroke();
		g.setStroke(stroke(width, style));
		g.draw(new Line2D.Double(x1, y1, x2, y2));
		g.setStroke(new BasicStroke(w));
		double size = Math.max(arrowSize, 1) * w * 3;
		if (arrowStart != 0) {
			arrow(g, x2, y2, x1, y1, size);
		}
		if (arrowEnd != 0) {
			arrow(g, x1, y1, x2, y2, size);
		}
		g.setStroke(old);
	}

	/** The stroke of a line of that width (at least 1) and style. */
	public static BasicStroke stroke(double width, int style) {
		float w = (float) Math.max(width, 1.0);
		float[] dash = null;
		if (style == 1) {
			dash = new float[] { 4 * w, 2 * w };
		} else if (style == 2) {
			dash = new float[] { w, w };
		} else if (style == 3) {
			dash = new float[] { 4 * w, 2 * w, w, 2 * w };
		}
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}

	/** A filled arrow head at (x2, y2) pointing away from (x1, y1). */
	private static void arrow(Graphics2D g, double x1, double y1, double x2, double y2, double size) {
		double angle = Math.atan2(y2 - y1, x2 - x1);
		Path2D.Double head = new Path2D.Double();
		head.moveTo(x2, y2);
		head.lineTo(x2 - size * Math.cos(angle - Math.PI / 6), y2 - size * Math.sin(angle - Math.PI / 6));
		head.lineTo(x2 - size * Math.cos(angle + Math.PI / 6), y2 - size * Math.sin(angle + Math.PI / 6));
		head.closePath();
		g.fill(head);
	}

	/** drawBorder for a Graphics: a plain line when g is not a Graphics2D. */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int width, int style,
			int arrowStart, int arrowEnd, int arrowSize) {
		if (g instanceof Graphics2D) {
			drawBorder((Graphics2D) g, x1, y1, x2, y2, width, style,
					arrowStart, arrowEnd, arrowSize);
		} else {
			g.drawLine(x1, y1, x2, y2);
		}
	}
}
