/*
 * Lays out and draws one band of a report: a rectangle holding body, footer and header item lists
 * that are positioned, evaluated against data and painted onto a Graphics2D for each row and page.
 * Geometry queries (neighbours, shared edges, items below or left) feed the shift routines, which
 * grow autosize items and push later items down, or left in the rotated layout. drawPage and
 * drawPageAt snapshot the band, let items expand up to a page limit, and save the not yet printed
 * items into the BandData when content overflows. On the next call they resume from those items,
 * and at the end they restore the original positions and size. Sub-band rules can delete whole
 * rows or columns of items before layout, and toXml writes the band's settings and items back out.
 */
package app.data;

import model.BorderValue;
import model.ItemContainer;
import model.LineProperty;
import model.PrintContext;

import engine.XmlWriter;

import app.expr.ExprParser;
import app.expr.ReportTextHelper;

import html.HtmlLayout;

import logging.DataLogger;

import org.jdom.Element;
import com.syroria.report.repository.item.CellItem;
import com.syroria.report.repository.item.ReportItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A band's items are mutated in place during layout. The processed and autoSizeItems vectors carry
 * state between the shift helpers within one draw call, and overflow and refreshValues (inherited)
 * carry state from one page's call to the next.
 */
public class ReportBand extends ReportContainer {
    /**
     * Page number seen on the previous drawPage call; it is reset to 0 when the draw mode flips or
     * page 1 starts, so the first call after that counts as a page change.
     */
    private int lastPage;
    /**
     * True only on the first drawPage call for a given page; fitsWidth skips its check on every
     * later call.
     */
    private boolean pageChanged;
    private boolean drawing;
    /**
     * Written to XML as "skiprow". When set, an overflowing band under band size control drops
     * whole rows with shrinkByMinHeight instead of clamping its growth.
     */
    private boolean splittable;
    private boolean addElementFlag;
    protected String textStyle;
    protected Vector extraItems;
    private Vector items;
    private boolean booleanValueFlag;
    private boolean clearFlag;
    private boolean cloneFlag;
    private boolean containsFlag;
    private int xOffset;
    private int yOffset;
    private boolean elementAtFlag;
    /**
     * Set at the start of each drawPage and drawPageAt call. getValue falls back to the parent
     * when it is null, but the other value getters dereference it directly, so they need a draw
     * call to have run first.
     */
    private BandData bandData;
    /**
     * Items already moved during the current shift pass. shiftItems and shiftLeftAll clear it, and
     * shiftDown and shiftLeft check it so that each item moves at most once even when it is
     * reachable from several edges.
     */
    private Vector processed;
    protected final String[] numberTypes;
    protected final String[] dateTypes;
    private int actualRectCount;
    private int adjustFontSizeCount;
    private final int AUTO_FIT_LIMIT;
    public boolean autofit;
    /**
     * LineProperty rules applied by applyAutoFit at the start of drawPage; they may delete rows or
     * columns from the band.
     */
    private Vector subBands;
    /**
     * Written to XML as "bandsizecontrol". Together with isLastGroup it selects the
     * band-size-control branch of drawPage.
     */
    private boolean autofont;
    /**
     * Items that trimHeight and collectAutoSize mark as already sized. Isolated ones with nonzero
     * height are collapsed in drawPage, and shiftDown removes any item it moves. The list survives
     * into the next call only while the band is overflowing.
     */
    private Vector autoSizeItems;
    private boolean backgroundFlag;
    private final float[] strokeDash;
    private final BasicStroke dashStroke;
    /**
     * Drawn before the body items in drawPage and written to XML as "BItem".
     */
    private Vector footerItems;
    /**
     * Drawn after the body items in drawPage and written to XML as "FItem".
     */
    private Vector headerItems;

    /**
     * Geometry goes to ReportContainer. Every list starts empty rather than null, so the count
     * methods return 0 until items are added.
     */
    public ReportBand(String type, String id, int rx, int ry, int rwidth, int rheight, int ly) {
        super(type, id, rx, ry, rwidth, rheight, ly);
        this.lastPage = 0;
        this.pageChanged = false;
        this.drawing = false;
        this.splittable = false;
        this.addElementFlag = false;
        this.textStyle = "";
        this.extraItems = new Vector();
        this.items = new Vector();
        this.booleanValueFlag = false;
        this.clearFlag = false;
        this.cloneFlag = false;
        this.containsFlag = false;
        this.elementAtFlag = false;
        this.processed = new Vector();
        this.numberTypes = new String[]{"number"};
        this.dateTypes = new String[]{"date"};
        this.actualRectCount = 0;
        this.adjustFontSizeCount = 0;
        this.AUTO_FIT_LIMIT = 3;
        this.autofit = false;
        this.subBands = new Vector();
        this.autofont = false;
        this.autoSizeItems = new Vector();
        this.backgroundFlag = false;
        this.strokeDash = new float[]{10.0f, 0.0f};
        this.dashStroke = new BasicStroke(0.5f, 1, 1, 10.0f, this.strokeDash, 0.0f);
        this.footerItems = new Vector();
        this.headerItems = new Vector();
    }

    public final void addBodyItem(ReportItem elem) {
        this.items.add(elem);
    }

    public final void addFooterItem(ReportItem elem) {
        this.footerItems.add(elem);
    }

    public final void addHeaderItem(ReportItem elem) {
        this.headerItems.add(elem);
    }

    /**
     * Collects the items whose actual rectangle meets rect, in list order. A strip one unit wide
     * is treated as a vertical probe and its hits are sorted top to bottom. A strip one unit high
     * is sorted left to right. If both sides are 1, the width test wins.
     */
    public final Vector getItemsIntersecting(Rectangle2D.Double rect) {
        Vector vc = new Vector();
        for (int i = 0; i < itemCount(); i++) {
            ReportItem item = itemAt(i);
            if (rect.intersects(item.getActualRect())) {
                vc.add(item);
            }
        }
        if (rect.getWidth() == 1.0d) {
            vc = filterByAxis(vc, "V");
        } else if (rect.getHeight() == 1.0d) {
            vc = filterByAxis(vc, "H");
        }
        return vc;
    }

    /**
     * Selection sort by start Y ("V") or start X ("H"). On each pass the smallest remaining item
     * moves to result and is removed from vc, so the caller's vector is consumed. For start Ys 30,
     * 10, 20: pass 0 takes 10, pass 1 takes 20, and because i equals size-2 the last remaining 30
     * is appended, giving 10, 20, 30. Ties keep the earlier item because the comparison is strict.
     * Any other axis yields an empty vector when vc holds two or more items.
     */
    public final Vector filterByAxis(Vector vc, String axis) {
        int n = 0;
        int p = 0;
        Vector result = new Vector();
        ReportItem smallestItem = null;
        int size = vc.size();
        if (size <= 1) {
            return vc;
        }
        if (axis.equals("V")) {
            for (int i = 0; i < size - 1; i++) {
                for (int k = 0; k < vc.size(); k++) {
                    ReportItem item = (ReportItem) vc.get(k);
                    if (k == 0) {
                        n = item.getStartYPos();
                        smallestItem = item;
                    } else {
                        p = item.getStartYPos();
                        if (n > p) {
                            n = p;
                            smallestItem = item;
                        }
                    }
                }
                result.add(smallestItem);
                vc.remove(smallestItem);
                if (i == size - 2) {
                    result.add(vc.get(0));
                }
            }
        } else if (axis.equals("H")) {
            for (int i = 0; i < size - 1; i++) {
                for (int k = 0; k < vc.size(); k++) {
                    ReportItem item = (ReportItem) vc.get(k);
                    if (k == 0) {
                        n = item.getStartXPos();
                        smallestItem = item;
                    } else {
                        p = item.getStartXPos();
                        if (n > p) {
                            n = p;
                            smallestItem = item;
                        }
                    }
                }
                result.add(smallestItem);
                vc.remove(smallestItem);
                if (i == size - 2) {
                    result.add(vc.get(0));
                }
            }
        }
        return result;
    }

    /**
     * Probes a strip one unit thick just outside the given side. For an item at (10,20) sized
     * 30x40, "S" tests (10,60,30,1) and "W" tests (9,20,1,40). The item itself is excluded by
     * identity, so the result holds only touching or overlapping other items.
     */
    public final Vector neighbours(ReportItem item, String side) {
        Vector vc = new Vector();
        Rectangle2D.Double rect = null;
        int x = item.getStartXPos();
        int y = item.getStartYPos();
        int w = item.getWidth();
        int h = item.getHeight();
        item.getThickness();
        if (side.equals("N")) {
            rect = new Rectangle2D.Double(x, y - 1, w, 1.0d);
        } else if (side.equals("S")) {
            rect = new Rectangle2D.Double(x, y + h, w, 1.0d);
        } else if (side.equals("E")) {
            rect = new Rectangle2D.Double(x + w, y, 1.0d, h);
        } else if (side.equals("W")) {
            rect = new Rectangle2D.Double(x - 1, y, 1.0d, h);
        }
        for (int i = 0; i < itemCount(); i++) {
            ReportItem item2 = itemAt(i);
            if (item2 != item && rect.intersects(item2.getActualRect())) {
                vc.add(item2);
            }
        }
        return vc;
    }

    /**
     * Matches items that share the given edge coordinate anywhere in the band, with no overlap
     * test. The item itself always qualifies. For an item with y=20 and h=40, "S" returns every
     * item whose end Y is 60.
     */
    public final Vector itemsOnEdge(ReportItem item, String side) {
        Vector vc = new Vector();
        Line2D.Double edgeLine = null;
        Line2D.Double itemLine = null;
        double x = item.getStartPoint().getX();
        double y = item.getStartPoint().getY();
        double w = item.getWidth();
        double h = item.getHeight();
        if (side.equals("N")) {
            edgeLine = new Line2D.Double(0.0d, y, getRwidth(), y);
            for (int i = 0; i < itemCount(); i++) {
                ReportItem r = itemAt(i);
                if (y == r.getStartYPos()) {
                    vc.add(r);
                }
            }
        } else if (side.equals("S")) {
            edgeLine = new Line2D.Double(0.0d, y + h, getRwidth(), y + h);
            for (int i = 0; i < itemCount(); i++) {
                ReportItem r = itemAt(i);
                if (y + h == r.getEndYPos()) {
                    vc.add(r);
                }
            }
        } else if (side.equals("E")) {
            edgeLine = new Line2D.Double(x + w, 0.0d, x + w, getRheight());
            for (int i = 0; i < itemCount(); i++) {
                ReportItem r = itemAt(i);
                if (x + w == r.getEndXPos()) {
                    vc.add(r);
                }
            }
        } else if (side.equals("W")) {
            edgeLine = new Line2D.Double(x, 0.0d, x, getRheight());
            for (int i = 0; i < itemCount(); i++) {
                ReportItem r = itemAt(i);
                if (x == r.getStartXPos()) {
                    vc.add(r);
                }
            }
        }
        return vc;
    }

    /**
     * Returns every other item whose bottom lies lower than this item's bottom, whatever their
     * horizontal position. Items that start above but reach further down are included too.
     */
    public final Vector itemsBelow(ReportItem item) {
        Vector vc = new Vector();
        Rectangle2D.Double area = null;
        int x = (int) item.getStartPoint().getX();
        int y = (int) item.getStartPoint().getY();
        int w = item.getWidth();
        int h = item.getHeight();
        for (int i = 0; i < itemCount(); i++) {
            ReportItem r = itemAt(i);
            if (item != r && r.getEndPoint().getY() > y + h) {
                vc.add(r);
            }
        }
        return vc;
    }

    /**
     * x minus w is this item's start X, so the result holds the other items that begin further
     * left than this item does. Exclusion uses equals rather than identity.
     */
    public final Vector itemsLeftOf(ReportItem item) {
        Vector vc = new Vector();
        Rectangle2D.Double area = null;
        int x = (int) item.getEndPoint().getX();
        int y = (int) item.getEndPoint().getY();
        int w = item.getWidth();
        int h = item.getHeight();
        for (int i = 0; i < itemCount(); i++) {
            ReportItem r = itemAt(i);
            if (!item.equals(r) && r.getStartPoint().getX() < x - w) {
                vc.add(r);
            }
        }
        return vc;
    }

    /**
     * Finds the shortest item whose bottom sits at the band's current bottom (rheight plus the
     * argument) and collapses it by shifting by minus its height. The negative amount is returned
     * so the caller can add it to its running shift. For bottom items of heights 20 and 15 it
     * shifts by -15 and returns -15. The `h == 0` reset lets a later item replace a zero starting
     * height.
     */
    public final int shrinkByMinHeight(int minHeight) {
        Vector items = itemsEndingAt(minHeight);
        int h = 0;
        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            ReportItem item = (ReportItem) items.elementAt(i);
            if (i == 0 || h == 0) {
                y = i;
                h = item.getHeight();
            }
            if (h > item.getHeight()) {
                y = i;
                h = item.getHeight();
            }
        }
        shiftItems((ReportItem) items.elementAt(y), -h);
        return -h;
    }

    /**
     * The argument is an offset from rheight, so this finds items of positive height whose bottom
     * equals the shifted band bottom.
     */
    public final Vector itemsEndingAt(int minHeight) {
        Vector vc = new Vector();
        for (int i = 0; i < itemCount(); i++) {
            ReportItem item = itemAt(i);
            if (item.getHeight() > 0 && item.getEndYPos() == getRheight() + minHeight) {
                vc.addElement(item);
            }
        }
        return vc;
    }

    /**
     * Moves the bottom edge of every item that shares the given item's bottom line (including the
     * item itself) by y. Zero-height items are only translated. Others stretch through shiftDown,
     * and any that end with negative height are clamped to 0 with their start moved up. For
     * example, start 100, height 10 and y=-15 give height -5, which becomes start 95 and height 0.
     */
    public final void shiftItems(ReportItem item, int y) {
        // processed is cleared after collecting the edge items, so each call is a fresh pass.
        Vector vc = itemsOnEdge(item, "S");
        this.processed.clear();
        for (int i = 0; i < vc.size(); i++) {
            ReportItem r = (ReportItem) vc.get(i);
            if (r.getHeight() == 0) {
                r.setStartPoint(new Point(r.getStartXPos(), r.getStartYPos() + y));
                r.setHeight(0);
            } else {
                shiftDown(r, 0, y);
                if (r.getHeight() < 0) {
                    r.setStartPoint(new Point(r.getStartXPos(), r.getStartYPos() + r.getHeight()));
                    r.setHeight(0);
                }
            }
        }
    }

    /**
     * Extends the item's end point by (x, y) and then moves each unprocessed item below it. Items
     * starting at or below the item's original bottom are translated by y. Items that start higher
     * but reach lower keep their start, and only their end moves by y, so they stretch. Each moved
     * item is also dropped from autoSizeItems so it can be sized again.
     */
    public final void shiftDown(ReportItem item, int x, int y) {
        Rectangle2D.Double rect = null;
        Point2D.Double startPoint = null;
        Point2D.Double endPoint = null;
        Rectangle2D.Double area = null;
        Vector vc = null;
        if (item == null) {
            return;
        }
        Vector vc2 = itemsBelow(item);
        int num = vc2.size();
        int x1 = item.getStartXPos();
        int y1 = item.getStartYPos();
        int w1 = item.getWidth();
        int h1 = item.getHeight();
        Point start1 = new Point(x1, y1);
        Point end1 = new Point(x1 + w1 + x, y1 + h1 + y);
        // The item's own end is moved only on its first visit in this pass, so a second edge item
        // reaching it does not add y twice.
        if (!this.processed.contains(item)) {
            this.processed.add(item);
            item.setStartPoint(start1);
            item.setEndPoint(end1);
        }
        for (int i2 = 0; i2 < num; i2++) {
            ReportItem item3 = (ReportItem) vc2.get(i2);
            for (int k = 0; k < this.autoSizeItems.size(); k++) {
                ReportItem asItem = (ReportItem) this.autoSizeItems.get(k);
                if (item3.getId().equals(asItem.getId())) {
                    this.autoSizeItems.remove(k);
                    break;
                }
            }
            if (!this.processed.contains(item3)) {
                this.processed.add(item3);
                int x2 = item3.getStartPoint().x;
                int y2 = item3.getStartPoint().y;
                int w2 = item3.getWidth();
                int h2 = item3.getHeight();
                Point start2;
                if (item3.getStartPoint().getY() >= y1 + h1) {
                    start2 = new Point(x2, y2 + y);
                } else {
                    start2 = new Point(x2, y2);
                }
                Point end2 = new Point(x2 + w2, y2 + y + h2);
                item3.setStartPoint(start2);
                item3.setEndPoint(end2);
            }
        }
    }

    /**
     * Counterpart of shiftItems for the rotated layout used by drawPageAt. Items sharing the given
     * item's left edge widen leftward by x. A negative x is ignored.
     */
    public final void shiftLeftAll(ReportItem item, int x) {
        Rectangle2D.Double rect = null;
        Point2D.Double startPoint = null;
        Point2D.Double endPoint = null;
        Rectangle2D.Double area = null;
        Vector vc = null;
        if (x < 0) {
            return;
        }
        Vector vc2 = itemsOnEdge(item, "W");
        this.processed.clear();
        for (int i = 0; i < vc2.size(); i++) {
            shiftLeft((ReportItem) vc2.get(i), x, 0);
        }
    }

    /**
     * Moves the item's start left by x and keeps its right side, so the item widens. Each
     * unprocessed item starting further left has its start moved left by x. Its end moves too only
     * if it lies left of this item's end; otherwise it stays and the item stretches.
     */
    public final void shiftLeft(ReportItem item, int x, int y) {
        Point point;
        Rectangle2D.Double rect = null;
        Point2D.Double startPoint = null;
        Point2D.Double endPoint = null;
        Rectangle2D.Double area = null;
        Vector vc = null;
        if (item == null) {
            return;
        }
        Vector vc2 = itemsLeftOf(item);
        int num = vc2.size();
        int x1 = item.getStartXPos();
        int y1 = item.getStartYPos();
        int w1 = item.getWidth();
        int h1 = item.getHeight();
        Point start1 = new Point(x1 - x, y1);
        Point end1 = new Point(x1 + w1, y1 + h1 + y);
        if (!this.processed.contains(item)) {
            this.processed.add(item);
            item.setStartPoint(start1);
            item.setEndPoint(end1);
        }
        for (int i = 0; i < num; i++) {
            ReportItem item2 = (ReportItem) vc2.get(i);
            if (!this.processed.contains(item2)) {
                this.processed.add(item2);
                int w2 = item2.getWidth();
                int h2 = item2.getHeight();
                Point p = new Point(((int) item2.getStartPoint().getX()) - x, (int) item2.getStartPoint().getY());
                if (item2.getEndPoint().getX() < item.getEndPoint().getX()) {
                    point = new Point(((int) item2.getEndPoint().getX()) - x, (int) item2.getEndPoint().getY());
                } else {
                    point = item2.getEndPoint();
                }
                Point end2 = point;
                item2.setStartPoint(p);
                item2.setEndPoint(end2);
            }
        }
    }

    public final int itemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public final ReportItem itemAt(int index) {
        return (ReportItem) this.items.get(index);
    }

    public final int footerCount() {
        if (this.footerItems == null) {
            return 0;
        }
        return this.footerItems.size();
    }

    public final ReportItem footerItemAt(int idx) {
        return (ReportItem) this.footerItems.get(idx);
    }

    public final int headerCount() {
        if (this.headerItems == null) {
            return 0;
        }
        return this.headerItems.size();
    }

    public final ReportItem headerItemAt(int idx) {
        return (ReportItem) this.headerItems.get(idx);
    }

    /**
     * Resolves a column value from the current BandData when one is set. Otherwise it asks the
     * parent, which must then be a ReportComponent for the cast to hold.
     */
    public final String getValue(PrintContext ct, String text) {
        return getValue(ct, text, 0);
    }

    public final String getValue(PrintContext ct, String text, int idx) {
        String result = "";
        if (this.bandData == null) {
            result = ((ReportComponent) getParent()).getValue(ct, text);
        } else {
            result = this.bandData.getValue(ct, text, idx);
        }
        return result;
    }

    /**
     * These delegates forward straight to bandData with no null check; the local result variables
     * are never used.
     */
    public final String getBandValue(PrintContext ct) {
        String result = "";
        return this.bandData.getBandValue(ct);
    }

    public final String getBorderValue(PrintContext ct, BorderValue bv, int count) {
        return getBorderValue(ct, bv, count, false);
    }

    public final String getBorderValue(PrintContext ct, BorderValue bv, int count, boolean userMode) {
        String result = "";
        return this.bandData.getBorderValue(ct, bv, count, userMode);
    }

    public final String getBorderValueRaw(PrintContext ct, BorderValue bv, int count, boolean userMode) {
        String result = "";
        return this.bandData.getBorderValueRaw(ct, bv, count, userMode);
    }

    public final String getStringValue(PrintContext ct, String text, BorderValue bv, int count, boolean userMode) {
        String result = "";
        return this.bandData.getStringValue(ct, text, bv, count, userMode);
    }

    public final String getStringValue(PrintContext ct, String text) {
        return getStringValue(ct, text, false);
    }

    public final String getStringValue(PrintContext ct, String text, boolean userMode) {
        String result = "";
        return this.bandData.getStringValue(ct, text, userMode);
    }

    public final String getStringValueRaw(PrintContext ct, String text) {
        return getStringValueRaw(ct, text, false);
    }

    public final String getStringValueRaw(PrintContext ct, String text, boolean userMode) {
        String result = "";
        return this.bandData.getStringValueRaw(ct, text, userMode);
    }

    /**
     * Deep-copies the body, footer, header and extra item lists and the sub-band rules, so the
     * snapshot taken in drawPage keeps the original geometry while this band's items are shifted.
     * All other fields are copied as super.clone leaves them. If super.clone throws, the error is
     * logged and null is returned.
     */
    @Override
    public final Object clone() {
        ReportBand rb = null;
        try {
            rb = (ReportBand) super.clone();
            rb.items = new Vector();
            for (int i = 0; i < itemCount(); i++) {
                rb.items.add(itemAt(i).clone());
            }
            rb.footerItems = new Vector();
            for (int i = 0; i < footerCount(); i++) {
                rb.footerItems.add(footerItemAt(i).clone());
            }
            rb.headerItems = new Vector();
            for (int i = 0; i < headerCount(); i++) {
                rb.headerItems.add(headerItemAt(i).clone());
            }
            rb.extraItems = new Vector();
            for (int i = 0; i < this.extraItems.size(); i++) {
                rb.extraItems.add(((ReportItem) this.extraItems.elementAt(i)).clone());
            }
            rb.subBands = new Vector();
            for (int i = 0; i < this.subBands.size(); i++) {
                rb.subBands.addElement(((LineProperty) this.subBands.elementAt(i)).clone());
            }
        } catch (Exception e) {
            DataLogger.log(e);
        }
        return rb;
    }

    /**
     * Without a merged-cell table, merge items are drawn as ordinary items.
     */
    public final void drawPage(PrintContext context, Graphics2D g, int startY, boolean draw, BandData data, double zoomX, int extraX, int totalLen, boolean compare) {
        drawPage(context, g, startY, draw, data, zoomX, extraX, totalLen, compare, null);
    }

    /**
     * Lays out one data row of the band at startY and draws it when draw is true. The merged table
     * collects vertically merged cells across calls. The method returns early without drawing when
     * the band does not fit below the page limit, after saving the remaining items into data when
     * overflowing. Positions, heights, items and band size are restored from pts and the snapshot
     * before every return after the no-data path.
     */
    public final void drawPage(PrintContext context, Graphics2D g, int startY, boolean draw, BandData data, double zoomX, int extraX, int totalLen, boolean compare, Hashtable merged) {
        if (this.drawing != draw || context.pageNumber == 1) {
            this.drawing = draw;
            this.lastPage = 0;
        }
        // pageChanged is true only on the first call for a page number, which is what fitsWidth
        // keys on.
        if (this.lastPage != context.pageNumber) {
            this.lastPage = context.pageNumber;
            this.pageChanged = true;
        } else {
            this.pageChanged = false;
        }
        int restoreState = 0;
        this.bandData = data;
        // The x origin for drawing is the band's left offset within its parent plus the caller's
        // extra x.
        this.xOffset = getLeftOffset() + extraX;
        int y = startY + getLy();
        // The incoming overflow and refreshValues are saved so a header that is forced to start
        // fresh can put them back at the end.
        boolean ooverflow = this.overflow;
        boolean orefreshValues = this.refreshValues;
        // autoSizeItems is kept only when this call continues an overflow, so a fresh row starts
        // with no item marked as already sized.
        if (!ooverflow) {
            this.autoSizeItems.removeAllElements();
        }
        // The snapshot is taken before sub-band rules and autosize shifting change the items, so
        // the design layout can be reinstated afterwards.
        ReportBand snapshot = (ReportBand) clone();
        for (int idx = 0; idx < this.subBands.size(); idx++) {
            LineProperty sb = (LineProperty) this.subBands.elementAt(idx);
            applyAutoFit(context, sb);
        }
        // With no data source the band is drawn statically: footer, body and header items are
        // evaluated and drawn at their design positions. Shared text, image and argument items are
        // cloned first so evaluation leaves the stored item untouched, while bound items get their
        // value written in place.
        if (this.bandData == null) {
            for (int idx2 = 0; idx2 < footerCount(); idx2++) {
                boolean temp = false;
                ReportItem item = footerItemAt(idx2);
                if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                    temp = true;
                    item = (ReportItem) item.clone();
                } else if (isBound(item.getColumnName())) {
                    item.setValue(getValue(context, item.getColumnName()));
                }
                app.util.ItemEvaluator.evaluateItem(context, this, item);
                if (draw) {
                    // Items are cloned lazily, at most once (tracked by temp), before their style
                    // or font is changed, so the stored item keeps its design settings for the
                    // next row.
                    if (item.getTextStyleExprInfo() != null && item.getTextStyleExprInfo().size() > 0) {
                        if (!temp) {
                            temp = true;
                            item = (ReportItem) item.clone();
                        }
                        item.addTextStyle(this);
                    }
                    boolean autoFit = item.getAutoFit();
                    if (item.getAutofont() > 0 && !autoFit && !item.getIsMerge()) {
                        if (!temp) {
                            temp = true;
                            item = (ReportItem) item.clone();
                        }
                        item.setFontSize(item.getAdjustFontSize(g, item.getAutofont()));
                    }
                    if (autoFit) {
                        if (!temp) {
                            temp = true;
                            item = (ReportItem) item.clone();
                        }
                        int curFontSize = item.getAutofitFontSize(g, item.getFontSize());
                        item.setFontSize(curFontSize);
                        int textWidth = item.getTextWidth();
                        int textWidthMin = item.getMinTextWidth();
                        boolean noReAdjust = false;
                        // Fits text by shrinking the text width by 1 each try down to the minimum.
                        // At the minimum the width resets to 100 and the font size drops by one,
                        // and this repeats until getAutofit reports a fit. With width 97, minimum
                        // 95 and size 12, the tries are 97, 96 and 95 at size 12, and then 100 at
                        // size 11.
                        while (true) {
                            if (!noReAdjust) {
                                noReAdjust = item.getAutofit(g, item.getWidth(), item.getHeight(), curFontSize, true);
                                if (!noReAdjust) {
                                    if (textWidth > textWidthMin) {
                                        textWidth--;
                                        item.setTextWidth(textWidth);
                                    } else {
                                        textWidth = 100;
                                        item.setTextWidth(textWidth);
                                        curFontSize--;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        item.setFontSize(curFontSize);
                    }
                    item.drawAtPrint(g, this.xOffset, this.yOffset + y, zoomX);
                }
            }
            for (int idx3 = 0; idx3 < itemCount(); idx3++) {
                boolean temp2 = false;
                ReportItem item2 = itemAt(idx3);
                if (item2.getType().equals("COMMONTEXT") || item2.getType().equals("COMMONIMAGE") || item2.getType().equals("ARGUMENT")) {
                    temp2 = true;
                    item2 = (ReportItem) item2.clone();
                } else if (isBound(item2.getColumnName())) {
                    item2.setValue(getValue(context, item2.getColumnName()));
                }
                app.util.ItemEvaluator.evaluateItem(context, this, item2);
                if (draw) {
                    if (item2.getAutofont() > 0) {
                        if (!temp2) {
                            temp2 = true;
                            item2 = (ReportItem) item2.clone();
                        }
                        item2.setFontSize(item2.getAdjustFontSize(g, item2.getAutofont()));
                    }
                    item2.drawAtPrint(g, this.xOffset, this.yOffset + y, zoomX);
                }
            }
            for (int idx4 = 0; idx4 < headerCount(); idx4++) {
                boolean temp3 = false;
                ReportItem item3 = headerItemAt(idx4);
                if (item3.getType().equals("COMMONTEXT") || item3.getType().equals("COMMONIMAGE") || item3.getType().equals("ARGUMENT")) {
                    temp3 = true;
                    item3 = (ReportItem) item3.clone();
                } else if (isBound(item3.getColumnName())) {
                    item3.setValue(getValue(context, item3.getColumnName()));
                }
                app.util.ItemEvaluator.evaluateItem(context, this, item3);
                if (draw) {
                    if (item3.getAutofont() > 0) {
                        if (!temp3) {
                            temp3 = true;
                            item3 = (ReportItem) item3.clone();
                        }
                        item3.setFontSize(item3.getAdjustFontSize(g, item3.getAutofont()));
                    }
                    item3.drawAtPrint(g, this.xOffset, this.yOffset + y, zoomX);
                }
            }
            return;
        }
        // ic must be found here, since it is used unconditionally below. That requires data to be
        // a DataComponent or DetailSection.
        ItemContainer ic = null;
        if (data instanceof DataComponent) {
            ic = ((DataComponent) data).getItemContainer(getId());
        } else if (data instanceof DetailSection) {
            ic = ((DetailSection) data).getItemContainer(getId());
        }
        // Detail and group headers always start fresh, with no overflow carried over and values
        // refreshed, except when this is the last group with band size control on. restoreState
        // records that the saved overflow and refreshValues must be put back before returning.
        if ((ic.getCode().equals("DH") || (ic.getCode().length() > 2 && ic.getCode().substring(0, 2).equals("GH"))) && (!isLastGroup() || !isAutofont())) {
            restoreState = 1;
            this.overflow = false;
            this.refreshValues = true;
        }
        // Original container height, restored when growth went negative.
        int oheight = ic.getHeight();
        int idx5 = 0;
        // pts[0] holds the item count and each item i has x, y and height at indexes 3i+1, 3i+2
        // and 3i+3. Two items give an array of length 7.
        int[] pts = new int[(itemCount() * 3) + 1];
        pts[idx5] = itemCount();
        int idx6 = idx5 + 1;
        // Under band size control the container height is reset to the band's design bottom before
        // any growth is measured.
        if (isLastGroup() && isAutofont()) {
            ic.setHeight(getLy() + getRheight());
        }
        int diff = 0;
        if (draw) {
            draw = true;
        }
        // Continuing an overflow: each body item takes the value, font, colours and HTML layout
        // state of the item saved for it in data by the previous page, matched by index. Items
        // flagged chained-skip are blanked. refreshValues is cleared so the later pass does not
        // fetch fresh values over these.
        if (this.overflow) {
            Vector items = data.getItems(getId());
            for (int idx7 = 0; idx7 < items.size(); idx7++) {
                ReportItem item4 = itemAt(idx7);
                ReportItem from = (ReportItem) items.get(idx7);
                item4.setValue(from.getValue());
                item4.setFontName(from.getFontName());
                item4.setFontStyle(from.getFontStyle());
                item4.setFontSize(from.getFontSize());
                item4.setForeground(from.getForeground());
                item4.setBackground(from.getBackground());
                if (item4.getHtmlCodeProc()) {
                    item4.setLoad(from.getLoad());
                    item4.setValueHtml(from.getValueHtml());
                    item4.setValueTable(from.getValueTable());
                    item4.setBodybgcolor(from.getBodybgcolor());
                    item4.setHAlign(from.getHAlign());
                    item4.setVAlign(from.getVAlign());
                }
                item4.setChainedskipflag(from.isChainedskipflag());
                if (from.isChainedskipflag()) {
                    item4.setValue("");
                }
            }
            this.refreshValues = false;
        } else {
            // A fresh row: only autosize items, or merge items in a runtime report, are valued and
            // evaluated now, because their content decides how far the band grows. Shared text,
            // image and argument items are left out.
            for (int idx8 = 0; idx8 < itemCount(); idx8++) {
                ReportItem item5 = itemAt(idx8);
                if ((item5.getAutosize() || (context.viewer.isRuntimeReport && item5.getIsMerge())) && !item5.getType().equals("COMMONTEXT") && !item5.getType().equals("COMMONIMAGE") && !item5.getType().equals("ARGUMENT")) {
                    if (item5.getColumnName().length() > 0 && item5.getFont() != null) {
                        item5.setValue(getValue(context, item5.getColumnName()));
                    }
                    app.util.ItemEvaluator.evaluateItem(context, this, item5, ic.getCode());
                }
            }
            this.refreshValues = true;
        }
        // Cleared here and set again only if this row runs out of room on the page.
        this.overflow = false;
        int shift = 0;
        // The page limit for the band bottom.
        int limit = 0;
        int scrOffset = 0;
        // Each data section type supplies its own page limit and top offset. startY minus
        // scrOffset gives the band's position relative to that section.
        if (data instanceof HeaderSection) {
            limit = ((HeaderSection) data).getLimit();
            scrOffset = ((HeaderSection) data).getTop();
        } else if (data instanceof DataComponent) {
            limit = ((DataComponent) data).getRheight();
            scrOffset = ((DataComponent) data).getRy();
        } else if (data instanceof DetailSection) {
            limit = ((DetailSection) data).getRheight();
            scrOffset = ((DetailSection) data).getRy();
        }
        // A DataComponent's offset is taken off the limit for every container except a final one
        // whose code starts with "GF".
        if ((data instanceof DataComponent) && (!ic.isFinal() || ic.getCode().length() <= 2 || !ic.getCode().substring(0, 2).equals("GF"))) {
            limit -= ((DataComponent) data).offset;
        }
        // Band size control: each autosize item not yet sized grows by its expand space with no
        // page limit, shifting the items below it. Isolated items already marked in autoSizeItems
        // are then collapsed. If the band now passes the limit it is clamped or trimmed, and
        // overflow is set.
        if (isLastGroup() && isAutofont()) {
            for (int idx9 = 0; idx9 < itemCount(); idx9++) {
                ReportItem item6 = itemAt(idx9);
                int idx10 = idx6;
                int idx11 = idx6 + 1;
                pts[idx10] = (int) item6.getStartPoint().getX();
                int idx12 = idx11 + 1;
                pts[idx11] = (int) item6.getStartPoint().getY();
                int idx13 = idx12 + 1;
                pts[idx12] = item6.getHeight();
                if (item6.getAutosize()) {
                    // HTML content is laid out once per load; the load flag is cleared so later
                    // calls reuse the stored layout, table and body colour.
                    if (item6.getLoad() && item6.getHtmlCodeProc()) {
                        item6.setLoad(false);
                        HtmlLayout hl = new HtmlLayout();
                        int topThick = item6.getLineThickness("T");
                        int bottomThick = item6.getLineThickness("B");
                        int leftThick = item6.getLineThickness("L");
                        int rightThick = item6.getLineThickness("R");
                        Vector ret = hl.layoutHtml(g, item6.getValue(), ((int) item6.getStartPoint().getX()) + this.xOffset, y, item6.getWidth(), item6.getHeight(), topThick, bottomThick, leftThick, rightThick, item6.getTopMargin(), item6.getBottomMargin(), item6.getLeftMargin(), item6.getRightMargin(), zoomX, item6.getFontName(), item6.getFontStyle(), item6.getFontSize());
                        item6.setValueHtml((Vector) ret.elementAt(0));
                        item6.setValueTable((Vector) ret.elementAt(1));
                        item6.setBodybgcolor((Color) ret.elementAt(2));
                    }
                    if (!isInAutoSize(item6.getId())) {
                        int dy2 = item6.getExpandspace(g);
                        int grow;
                        if (dy2 > 0) {
                            grow = dy2;
                            shiftItems(item6, dy2);
                        } else {
                            grow = 0;
                        }
                        shift += grow;
                    }
                }
                idx6 = idx13;
            }
            // An item counts as isolated when it has at most one neighbour on each side, so
            // collapsing it does not pull a side-by-side row out of line.
            if (this.autoSizeItems.size() > 0) {
                ReportItem asItem = null;
                for (int i2 = 0; i2 < this.autoSizeItems.size(); i2++) {
                    asItem = getItemById(((ReportItem) this.autoSizeItems.elementAt(i2)).getId());
                    if (asItem.getHeight() != 0 && isIsolated(asItem)) {
                        shift -= asItem.getHeight();
                        shiftItems(asItem, -asItem.getHeight());
                    }
                }
            }
            // Tests whether the band bottom passes the limit. With startY 400, scrOffset 0, ly 10,
            // rheight 50, shift 60 and limit 500, the bottom is 520, which is past 500.
            if (startY - scrOffset + getLy() + getRheight() + shift > limit) {
                boolean fits = false;
                // fitsWidth gets the space left under the limit for the band body; with the
                // numbers above that is 500 - 410 = 90. In compare mode the check is skipped and
                // fits stays false, so the band is clamped.
                if (!compare) {
                    fits = fitsWidth(limit - (startY - scrOffset + getLy()));
                }
                if (!this.splittable || !fits) {
                    // Clamps growth to what fits: with the numbers above, shift becomes 500 - 460
                    // = 40.
                    shift = limit - ((startY - scrOffset) + getLy() + getRheight());
                } else {
                    // Marks items that end above rheight plus the remaining space, then drops the
                    // shortest bottom row repeatedly, each call lowering shift, until the band
                    // bottom is within the limit.
                    collectAutoSize((getRheight() + limit) - (startY - scrOffset + getLy() + getRheight()));
                    while (startY - scrOffset + getLy() + getRheight() + shift > limit) {
                        shift += shrinkByMinHeight(shift);
                    }
                }
                // Items at or past the new height are collapsed or cut by trimHeight, and the rest
                // are recorded so the next page can continue from them.
                trimHeight(getRheight() + shift);
                this.overflow = true;
            }
            // The container height becomes the band's design bottom plus the net shift in either
            // case.
            if (getLy() + getRheight() + shift > ic.getHeight()) {
                ic.setHeight(getLy() + getRheight() + shift);
            } else {
                ic.setHeight(getLy() + getRheight() + shift);
            }
        } else {
            // Normal growth: each visible autosize item may expand by up to the remaining space
            // (see the note above the getExpandspace call). Growth beyond the limit is cut to what
            // remains and sets overflow. For example, 40 units left and 70 requested give a diff
            // of 40.
            for (int idx14 = 0; idx14 < itemCount(); idx14++) {
                ReportItem item7 = itemAt(idx14);
                int idx15 = idx6;
                int idx16 = idx6 + 1;
                pts[idx15] = (int) item7.getStartPoint().getX();
                int idx17 = idx16 + 1;
                pts[idx16] = (int) item7.getStartPoint().getY();
                int idx18 = idx17 + 1;
                pts[idx17] = item7.getHeight();
                if (item7.getAutosize() && item7.getVisible()) {
                    if (item7.getLoad() && item7.getHtmlCodeProc()) {
                        item7.setLoad(false);
                        HtmlLayout hl2 = new HtmlLayout();
                        int topThick2 = item7.getLineThickness("T");
                        int bottomThick2 = item7.getLineThickness("B");
                        int leftThick2 = item7.getLineThickness("L");
                        int rightThick2 = item7.getLineThickness("R");
                        Vector ret2 = hl2.layoutHtml(g, item7.getValue(), ((int) item7.getStartPoint().getX()) + this.xOffset, y, item7.getWidth(), item7.getHeight(), topThick2, bottomThick2, leftThick2, rightThick2, item7.getTopMargin(), item7.getBottomMargin(), item7.getLeftMargin(), item7.getRightMargin(), zoomX, item7.getFontName(), item7.getFontStyle(), item7.getFontSize());
                        item7.setValueHtml((Vector) ret2.elementAt(0));
                        item7.setValueTable((Vector) ret2.elementAt(1));
                        item7.setBodybgcolor((Color) ret2.elementAt(2));
                    }
                    // The argument is the space left under the page limit. For example, take
                    // limit=500, startY=400, data offset 0, ly=10, rheight=50 and shift 0: the
                    // space left is 500 - 400 - 60 = 40.
                    int dy3 = item7.getExpandspace(g, limit - (y - getLy() - data.getOffset()) - (getLy() + getRheight() + shift));
                    if (dy3 > 0) {
                        diff = dy3;
                        // y minus ly equals startY, so this compares the band bottom on the page,
                        // with data's offset removed, against the limit.
                        if ((y - getLy()) - data.getOffset() + getLy() + getRheight() + shift + diff > limit) {
                            diff = limit - (y - getLy() - data.getOffset()) - (getLy() + getRheight() + shift);
                            this.overflow = true;
                        }
                        shiftItems(item7, diff);
                        shift += diff;
                    }
                }
                idx6 = idx18;
            }
            // The container only grows here; it is never shrunk to the band height.
            if (getLy() + getRheight() + shift > ic.getHeight()) {
                ic.setHeight(getLy() + getRheight() + shift);
            }
            int dm = y - getLy();
            int dr = data.getOffset();
            // The band does not fit below the limit, or growth went negative, so nothing is drawn
            // in this call. Heights are put back when diff is negative. Each item is valued and
            // evaluated, and the list is saved to data if overflowing, before everything is
            // restored and the method returns.
            if (dm - dr + ic.getHeight() > limit || diff < 0) {
                if (diff < 0) {
                    ic.setHeight(oheight);
                    for (int i3 = 0; i3 < pts[0]; i3++) {
                        itemAt(i3).setHeight(pts[(i3 * 3) + 3]);
                    }
                }
                if (restoreState != 0) {
                    this.overflow = ooverflow;
                    this.refreshValues = orefreshValues;
                    restoreState = 0;
                }
                Vector temp4 = new Vector();
                for (int i4 = 0; i4 < itemCount(); i4++) {
                    ReportItem item8 = itemAt(i4);
                    if (this.refreshValues && !item8.getAutosize()) {
                        if (item8.getColumnName().length() > 0 && item8.getColumnType().length() > 0) {
                            try {
                                item8.setValue(getValue(context, item8.getColumnName()));
                            } catch (Exception e) {
                                item8.setValue("");
                            }
                        }
                        if (item8.getType().equals("COMMONTEXT") || item8.getType().equals("COMMONIMAGE") || item8.getType().equals("ARGUMENT")) {
                            item8 = (ReportItem) item8.clone();
                        }
                        app.util.ItemEvaluator.evaluateItem(context, this, item8, ic.getCode());
                    }
                    temp4.add(item8);
                    // data receives the same vector on each pass, so when overflowing it ends up
                    // holding every item.
                    if (this.overflow) {
                        data.setItems(getId(), temp4);
                    }
                }
                // Design positions and heights are restored from pts, undoing the shifts made
                // during layout.
                for (int i5 = 0; i5 < pts[0]; i5++) {
                    itemAt(i5).setStartPoint(new Point(pts[(i5 * 3) + 1], pts[(i5 * 3) + 2]));
                    itemAt(i5).setHeight(pts[(i5 * 3) + 3]);
                }
                // The body items are replaced with fresh clones of the snapshot. autoSizeItems is
                // then rebuilt by id against the new objects, because its old references point at
                // the discarded items.
                if (snapshot != null && snapshot.items != null) {
                    this.items = new Vector();
                    for (int i6 = 0; i6 < snapshot.items.size(); i6++) {
                        this.items.add(((ReportItem) snapshot.items.get(i6)).clone());
                    }
                    ArrayList autoSizeIds = new ArrayList();
                    for (int i7 = 0; i7 < this.autoSizeItems.size(); i7++) {
                        autoSizeIds.add(((ReportItem) this.autoSizeItems.get(i7)).getId());
                    }
                    this.autoSizeItems = new Vector();
                    for (int i8 = 0; i8 < autoSizeIds.size(); i8++) {
                        this.autoSizeItems.add(getItemById(autoSizeIds.get(i8).toString()));
                    }
                    temp4 = null;
                }
                // Band size is restored because sub-band rules may have deleted rows or columns.
                if (snapshot != null) {
                    setRheight(snapshot.getRheight());
                    setRwidth(snapshot.getRwidth());
                }
                snapshot = null;
                return;
            }
        }
        // Values are evaluated when drawing, when content continues on the next page, or always
        // for group headers ("GH" codes), so the saved items in data are current.
        if (draw || this.overflow || (ic.getCode().length() > 2 && ic.getCode().substring(0, 2).equals("GH"))) {
            Vector temp5 = new Vector();
            for (int i9 = 0; i9 < itemCount(); i9++) {
                ReportItem item9 = itemAt(i9);
                if (this.refreshValues && !item9.getAutosize()) {
                    if (item9.getColumnName().length() > 0 && item9.getColumnType().length() > 0) {
                        try {
                            item9.setValue(getValue(context, item9.getColumnName()));
                        } catch (Exception e2) {
                            item9.setValue("");
                        }
                    }
                    if (item9.getType().equals("COMMONTEXT") || item9.getType().equals("COMMONIMAGE") || item9.getType().equals("ARGUMENT")) {
                        item9 = (ReportItem) item9.clone();
                    }
                    app.util.ItemEvaluator.evaluateItem(context, this, item9, ic.getCode());
                }
                temp5.add(item9);
                if (this.overflow) {
                    data.setItems(getId(), temp5);
                }
            }
            // For a detail container ("DA"), each group column is matched to its item and passed
            // to applyGroupValue, which blanks values repeated from the previous row. If no item
            // matches, the last item examined is used.
            if (ic.getCode().equals("DA") && itemCount() > 0 && draw) {
                Vector groups = ic.getValues();
                for (int i10 = 0; i10 < groups.size(); i10++) {
                    ReportItem item10 = (ReportItem) temp5.elementAt(0);
                    int idx19 = 0;
                    while (true) {
                        if (idx19 < itemCount()) {
                            item10 = (ReportItem) temp5.elementAt(idx19);
                            if (item10.getColumnName().equals(groups.elementAt(i10))) {
                                break;
                            } else {
                                idx19++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (item10.getColumnName().length() > 0) {
                        applyGroupValue(item10, data);
                    }
                }
            }
            // Footer items are drawn only when the band is not being carried over to another page.
            if (!this.overflow) {
                for (int i11 = 0; i11 < this.footerItems.size(); i11++) {
                    ReportItem item11 = (ReportItem) this.footerItems.elementAt(i11);
                    if (draw) {
                        boolean temp6 = false;
                        if (item11.getType().equals("COMMONTEXT") || item11.getType().equals("COMMONIMAGE") || item11.getType().equals("ARGUMENT")) {
                            temp6 = true;
                            item11 = (ReportItem) item11.clone();
                        } else if (isBound(item11.getColumnName())) {
                            item11.setValue(getValue(context, item11.getColumnName()));
                        }
                        app.util.ItemEvaluator.evaluateItem(context, this, item11, ic.getCode());
                        if (item11.getAutofont() > 0) {
                            item11 = (ReportItem) item11.clone();
                            item11.setFontSize(item11.getAdjustFontSize(g, item11.getAutofont()));
                        }
                        item11.drawAtPrint(g, this.xOffset, this.yOffset + y, zoomX);
                    }
                }
            }
            for (int i12 = 0; i12 < temp5.size(); i12++) {
                ReportItem item12 = (ReportItem) temp5.elementAt(i12);
                // Items collapsed to zero height during layout are not drawn.
                if (item12.getHeight() > 0) {
                    String text = "";
                    // Autosize items are drawn through drawAtPrintChained, and the item value left
                    // afterwards is copied to the matching saved item in data. If the item skips
                    // on page change and drawing did not alter its value, the saved copy is
                    // flagged chained-skip, so the next overflow pass blanks it.
                    if (item12.getAutosize()) {
                        String previousValue = item12.getValue();
                        if (draw) {
                            item12.drawAtPrintChained(g, this.xOffset, this.yOffset + y, true, zoomX);
                        } else {
                            item12.drawAtPrintChained(g, this.xOffset, this.yOffset + y, false, zoomX);
                        }
                        Vector itm = data.getItems(getId());
                        if (itm != null) {
                            for (int j = 0; j < itm.size(); j++) {
                                ReportItem chained = (ReportItem) itm.get(j);
                                if (chained.getId().equals(item12.getId())) {
                                    chained.setValue(item12.getValue());
                                    if (item12.getIsPageSkip() && previousValue.equals(item12.getValue())) {
                                        chained.setChainedskipflag(true);
                                    } else {
                                        chained.setChainedskipflag(false);
                                    }
                                    if (item12.getHtmlCodeProc()) {
                                        chained.setLoad(item12.getLoad());
                                        chained.setValueHtml(item12.getValueHtml());
                                        chained.setValueTable(item12.getValueTable());
                                        chained.setBodybgcolor(item12.getBodybgcolor());
                                        chained.setHAlign(item12.getHAlign());
                                        chained.setVAlign(item12.getVAlign());
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-autosize page-skip items are flagged so they print empty on the
                        // continuation page.
                        Vector itm2 = data.getItems(getId());
                        if (itm2 != null) {
                            for (int j2 = 0; j2 < itm2.size(); j2++) {
                                ReportItem chained2 = (ReportItem) itm2.get(j2);
                                if (chained2.getId().equals(item12.getId()) && item12.getIsPageSkip()) {
                                    chained2.setChainedskipflag(true);
                                }
                            }
                        }
                    }
                    if (!item12.getAutosize() && draw) {
                        if (!item12.getIsMerge()) {
                            boolean autoFit2 = item12.getAutoFit();
                            if (item12.getAutofont() > 0 && !autoFit2) {
                                item12 = (ReportItem) item12.clone();
                                item12.setFontSize(item12.getAdjustFontSize(g, item12.getAutofont()));
                            }
                            if (autoFit2) {
                                item12 = (ReportItem) item12.clone();
                                int curFontSize2 = item12.getAutofitFontSize(g, item12.getFontSize());
                                item12.setFontSize(curFontSize2);
                                int textWidth2 = item12.getTextWidth();
                                int textWidthMin2 = item12.getMinTextWidth();
                                boolean noReAdjust2 = false;
                                while (true) {
                                    if (!noReAdjust2) {
                                        noReAdjust2 = item12.getAutofit(g, item12.getWidth(), item12.getHeight(), curFontSize2, true);
                                        if (!noReAdjust2) {
                                            if (textWidth2 > textWidthMin2) {
                                                textWidth2--;
                                                item12.setTextWidth(textWidth2);
                                            } else {
                                                textWidth2 = 100;
                                                item12.setTextWidth(textWidth2);
                                                curFontSize2--;
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                item12.setFontSize(curFontSize2);
                            }
                        }
                        // Vertical merging: the first row of a merge item is stored as a clone at
                        // absolute page coordinates. A later row with the same value starting
                        // exactly at the stored cell's bottom extends that cell, for example
                        // 100+20 followed by a row at 120 gives height 40. Otherwise the stored
                        // cell is drawn with zero offsets, since it is already absolute, and is
                        // replaced. An init-merge expression that evaluates to "true" (any case)
                        // blocks merging; an empty result allows it.
                        if (!item12.getIsMerge() || merged == null) {
                            item12.drawAtPrint(g, this.xOffset, this.yOffset + y, zoomX);
                        } else {
                            CellItem cell = (CellItem) merged.get(item12.getId());
                            if (cell != null) {
                                boolean nomerge = false;
                                if (item12.getInitMergeExpr() != null && item12.getInitMergeExpr().length() > 0) {
                                    String s = ReportTextHelper.getReportValue(context, this, ExprParser.parse(item12.getInitMergeExpr()));
                                    nomerge = s.equals("") ? false : new Boolean(s).booleanValue();
                                }
                                if (item12.getValue().equals(cell.getValue()) && cell.getEndYPos() == this.yOffset + y && !nomerge) {
                                    cell.setHeight(cell.getHeight() + item12.getHeight());
                                } else {
                                    boolean autoFit3 = cell.getAutoFit();
                                    if (cell.getAutofont() > 0 && !autoFit3) {
                                        cell.setFontSize(cell.getAdjustFontSize(g, cell.getAutofont()));
                                    }
                                    if (autoFit3) {
                                        int curFontSize3 = cell.getAutofitFontSize(g, cell.getFontSize());
                                        cell.setFontSize(curFontSize3);
                                        int textWidth3 = cell.getTextWidth();
                                        int textWidthMin3 = cell.getMinTextWidth();
                                        boolean noReAdjust3 = false;
                                        while (true) {
                                            if (!noReAdjust3) {
                                                noReAdjust3 = cell.getAutofit(g, cell.getWidth(), cell.getHeight(), curFontSize3, true);
                                                if (!noReAdjust3) {
                                                    if (textWidth3 > textWidthMin3) {
                                                        textWidth3--;
                                                        cell.setTextWidth(textWidth3);
                                                    } else {
                                                        textWidth3 = 100;
                                                        cell.setTextWidth(textWidth3);
                                                        curFontSize3--;
                                                    }
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        cell.setFontSize(curFontSize3);
                                    }
                                    cell.drawAtPrint(g, 0, 0, zoomX);
                                    CellItem c = (CellItem) item12.clone();
                                    c.setStartPoint(new Point(c.getStartXPos() + this.xOffset, this.yOffset + y));
                                    c.setWidth(item12.getWidth());
                                    c.setHeight(item12.getHeight());
                                    merged.put(item12.getId(), c);
                                }
                            } else {
                                CellItem c2 = (CellItem) item12.clone();
                                c2.setStartPoint(new Point(c2.getStartXPos() + this.xOffset, this.yOffset + y));
                                c2.setWidth(item12.getWidth());
                                c2.setHeight(item12.getHeight());
                                merged.put(item12.getId(), c2);
                            }
                        }
                    }
                }
            }
            // Header items are drawn after the body items, again only when the band is not
            // overflowing.
            if (!this.overflow) {
                for (int i13 = 0; i13 < this.headerItems.size(); i13++) {
                    ReportItem item13 = (ReportItem) this.headerItems.elementAt(i13);
                    if (draw) {
                        boolean temp7 = false;
                        if (item13.getType().equals("COMMONTEXT") || item13.getType().equals("COMMONIMAGE") || item13.getType().equals("ARGUMENT")) {
                            temp7 = true;
                            item13 = (ReportItem) item13.clone();
                        } else if (isBound(item13.getColumnName())) {
                            item13.setValue(getValue(context, item13.getColumnName()));
                        }
                        app.util.ItemEvaluator.evaluateItem(context, this, item13, ic.getCode());
                        if (item13.getAutofont() > 0) {
                            item13 = (ReportItem) item13.clone();
                            item13.setFontSize(item13.getAdjustFontSize(g, item13.getAutofont()));
                        }
                        item13.drawAtPrint(g, this.xOffset, this.yOffset + y, zoomX);
                    }
                }
            }
            temp5 = null;
        }
        // On overflow in a detail container, group items that were blanked as repeats get their
        // previous value back when data is not dirty, so the group value shows on the
        // continuation. data is then marked changed.
        if (this.overflow) {
            Vector items2 = data.getItems(getId());
            if (ic.getCode().equals("DA") && items2.size() > 0 && draw) {
                Vector groups2 = ic.getValues();
                for (int i14 = 0; i14 < groups2.size(); i14++) {
                    ReportItem item14 = (ReportItem) items2.elementAt(0);
                    int idx20 = 0;
                    while (true) {
                        if (idx20 < items2.size()) {
                            item14 = (ReportItem) items2.elementAt(idx20);
                            if (item14.getColumnName().equals(groups2.elementAt(i14))) {
                                break;
                            } else {
                                idx20++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (item14.getColumnName().length() > 0 && !data.isDirty() && data.getFlags().get(item14.getColumnName()) != null && data.getFlags().get(item14.getColumnName()).equals("T") && item14.getValue().equals("")) {
                        item14.setValue((String) data.getPrevValues().get(item14.getColumnName()));
                    }
                }
            }
            data.setChanged(true);
        }
        if (restoreState != 0) {
            this.overflow = ooverflow;
            this.refreshValues = orefreshValues;
            restoreState = 0;
        }
        for (int i15 = 0; i15 < pts[0]; i15++) {
            itemAt(i15).setStartPoint(new Point(pts[(i15 * 3) + 1], pts[(i15 * 3) + 2]));
            itemAt(i15).setHeight(pts[(i15 * 3) + 3]);
        }
        if (snapshot != null && snapshot.items != null) {
            this.items = new Vector();
            for (int i16 = 0; i16 < snapshot.items.size(); i16++) {
                this.items.add(((ReportItem) snapshot.items.get(i16)).clone());
            }
            ArrayList autoSizeIds2 = new ArrayList();
            for (int i17 = 0; i17 < this.autoSizeItems.size(); i17++) {
                autoSizeIds2.add(((ReportItem) this.autoSizeItems.get(i17)).getId());
            }
            this.autoSizeItems = new Vector();
            for (int i18 = 0; i18 < autoSizeIds2.size(); i18++) {
                this.autoSizeItems.add(getItemById(autoSizeIds2.get(i18).toString()));
            }
        }
        if (snapshot != null) {
            setRheight(snapshot.getRheight());
            setRwidth(snapshot.getRwidth());
        }
        snapshot = null;
    }

    /**
     * Rotated variant of drawPage in which the horizontal axis carries the band's extent. xOffset
     * holds startX minus ly. Items are drawn at x = xOffset - extraY - rwidth - 1 and y = totalLen
     * + ry. Autosize items expand through getExpandspaceVertical and shiftLeftAll toward the lower
     * bound dr.
     */
    public final void drawPageAt(PrintContext context, Graphics2D g, int startX, boolean draw, BandData data, double zoomX, int extraY, int totalLen) {
        int restoreState = 0;
        this.bandData = data;
        int y2 = totalLen + getRy();
        this.xOffset = startX - getLy();
        boolean ooverflow = this.overflow;
        boolean orefreshValues = this.refreshValues;
        if (this.bandData == null) {
            for (int idx = 0; idx < itemCount(); idx++) {
                ReportItem item = itemAt(idx);
                boolean temp = false;
                if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                    temp = true;
                    item = (ReportItem) item.clone();
                }
                app.util.ItemEvaluator.evaluateItem(context, this, item);
                if (draw) {
                    item.drawAtPrint(g, (this.xOffset - extraY) - getRwidth() - 1, y2, zoomX);
                }
            }
            return;
        }
        ItemContainer ic = null;
        if (data instanceof DataComponent) {
            ic = ((DataComponent) data).getItemContainer(getId());
        } else if (data instanceof DetailSection) {
            ic = ((DetailSection) data).getItemContainer(getId());
        }
        // Detail and group headers start fresh here without the band-size-control exception used
        // in drawPage.
        if (ic.getCode().equals("DH") || (ic.getCode().length() > 2 && ic.getCode().substring(0, 2).equals("GH"))) {
            restoreState = 1;
            this.overflow = false;
            this.refreshValues = true;
        }
        // ct keeps the container's original height for the negative-growth restore.
        ItemContainer ct = (ItemContainer) ic.clone();
        ReportBand snapshot = (ReportBand) clone();
        int diff = 0;
        if (!this.overflow) {
            for (int idx2 = 0; idx2 < itemCount(); idx2++) {
                ReportItem item2 = itemAt(idx2);
                if (item2.getColumnName().length() > 0 && item2.getFont() != null) {
                    item2.setValue(getValue(context, item2.getColumnName()));
                }
                boolean temp2 = false;
                if (item2.getType().equals("COMMONTEXT") || item2.getType().equals("COMMONIMAGE") || item2.getType().equals("ARGUMENT")) {
                    temp2 = true;
                    item2 = (ReportItem) item2.clone();
                }
                if (item2.getAutosize()) {
                    app.util.ItemEvaluator.evaluateItem(context, this, item2, ic.getCode());
                }
            }
            this.refreshValues = true;
        } else {
            Vector items = data.getItems(getId());
            for (int idx3 = 0; idx3 < items.size(); idx3++) {
                ReportItem item3 = (ReportItem) items.get(idx3);
                this.items.set(idx3, item3.clone());
            }
            this.refreshValues = false;
        }
        this.overflow = false;
        int shift = 0;
        int yOffset = 0;
        // The lower bound dr is the band's leading edge minus a section-specific offset.
        if (data instanceof SummarySection) {
            yOffset = ((SummarySection) data).getOffset();
        } else if (data instanceof DetailSection) {
            yOffset = (startX - getLy()) - ((DetailSection) data).getRx();
        }
        int dr = (startX - getLy()) - yOffset;
        for (int idx4 = 0; idx4 < itemCount(); idx4++) {
            ReportItem item4 = itemAt(idx4);
            if (item4.getAutosize()) {
                if (item4.getLoad() && item4.getHtmlCodeProc()) {
                    item4.setLoad(false);
                    HtmlLayout hl = new HtmlLayout();
                    int topThick = item4.getLineThickness("T");
                    int bottomThick = item4.getLineThickness("B");
                    int leftThick = item4.getLineThickness("L");
                    int rightThick = item4.getLineThickness("R");
                    Vector ret = hl.layoutHtml(g, item4.getValue(), (((int) item4.getStartPoint().getX()) + this.xOffset) / zoomX, extraY, item4.getWidth(), item4.getHeight(), topThick, bottomThick, leftThick, rightThick, item4.getTopMargin(), item4.getBottomMargin(), item4.getLeftMargin(), item4.getRightMargin(), zoomX, item4.getFontName(), item4.getFontStyle(), item4.getFontSize());
                    item4.setValueHtml((Vector) ret.elementAt(0));
                    item4.setValueTable((Vector) ret.elementAt(1));
                    item4.setBodybgcolor((Color) ret.elementAt(2));
                }
                if (item4.getExpandspaceVertical(g) > 0) {
                    int dy = item4.getExpandspaceVertical(g);
                    // Clamps leftward growth at dr. With xOffset 600, extraY 0, ly 10, rheight 50,
                    // shift 0, dy 100 and dr 480, the far edge would be 440, which is below 480,
                    // so dy becomes 540 - 480 = 60 and overflow is set.
                    if (((this.xOffset - extraY) - (getLy() + getRheight() + shift)) - dy < dr) {
                        dy = (this.xOffset - extraY) - (getLy() + getRheight() + shift) - dr;
                        this.overflow = true;
                    }
                    diff = dy;
                    shiftLeftAll(item4, diff);
                    shift += diff;
                }
            }
        }
        if (getLy() + getRheight() + shift > ic.getHeight()) {
            ic.setHeight(getLy() + getRheight() + shift);
        }
        int y4 = ic.getHeight();
        // Draws only if the grown band still ends at or past dr and growth was not negative.
        // Otherwise it falls through to the save-only path below.
        if ((this.xOffset - extraY) - y4 >= dr && diff >= 0) {
            if (draw || this.overflow || (ic.getCode().length() > 2 && ic.getCode().substring(0, 2).equals("GH"))) {
                Vector temp3 = new Vector();
                for (int i2 = 0; i2 < itemCount(); i2++) {
                    ReportItem item6 = itemAt(i2);
                    if (this.refreshValues) {
                        if (item6.getColumnName().length() > 0 && item6.getColumnType().length() > 0) {
                            try {
                                item6.setValue(getValue(context, item6.getColumnName()));
                            } catch (Exception e) {
                                item6.setValue("");
                            }
                        }
                        if (!item6.getAutosize()) {
                            if (item6.getType().equals("COMMONTEXT") || item6.getType().equals("COMMONIMAGE") || item6.getType().equals("ARGUMENT")) {
                                item6 = (ReportItem) item6.clone();
                            }
                            if (item6.getAutofont() > 0) {
                                item6 = (ReportItem) item6.clone();
                                item6.setFontSize(item6.getAdjustFontSize(g, item6.getAutofont()));
                            }
                            app.util.ItemEvaluator.evaluateItem(context, this, item6, ic.getCode());
                        }
                    }
                    temp3.add(item6);
                    if (this.overflow) {
                        data.setItems(getId(), temp3);
                    }
                }
                if (ic.getCode().equals("DA") && itemCount() > 0 && draw) {
                    Vector groups = ic.getValues();
                    for (int i3 = 0; i3 < groups.size(); i3++) {
                        ReportItem groupItem = (ReportItem) temp3.elementAt(0);
                        // Looks up the item for the group column; if none matches, the last item
                        // is used.
                        for (int j = 0; j < itemCount(); j++) {
                            groupItem = (ReportItem) temp3.elementAt(j);
                            if (groupItem.getColumnName().equals(groups.elementAt(i3))) {
                                break;
                            }
                        }
                        if (groupItem.getColumnName().length() > 0) {
                            applyGroupValue(groupItem, data);
                        }
                    }
                }
                for (int i4 = 0; i4 < temp3.size(); i4++) {
                    ReportItem drawItem = (ReportItem) temp3.elementAt(i4);
                    if (drawItem.getAutosize()) {
                        if (draw) {
                            drawItem.drawAtPrintChained(g, (this.xOffset - extraY) - getRwidth() - 1, y2, true, zoomX);
                        } else {
                            drawItem.drawAtPrintChained(g, (this.xOffset - extraY) - getRwidth() - 1, y2, false, zoomX);
                        }
                    } else if (draw) {
                        drawItem.drawAtPrint(g, (this.xOffset - extraY) - getRwidth() - 1, y2, zoomX);
                    }
                }
            }
            if (restoreState != 0) {
                this.overflow = ooverflow;
                this.refreshValues = orefreshValues;
                restoreState = 0;
            }
            // Start points and widths are restored from the snapshot, undoing the leftward shifts.
            // Heights are not restored here.
            for (int i5 = 0; i5 < snapshot.itemCount(); i5++) {
                ReportItem item7 = snapshot.itemAt(i5);
                itemAt(i5).setStartPoint(item7.getStartPoint());
                itemAt(i5).setWidth(item7.getWidth());
            }
            return;
        }
        // Band did not fit: nothing is drawn. When growth went negative, the container height and
        // item geometry are reset first. Values are then refreshed and saved to data if the band
        // overflowed.
        if (diff < 0) {
            ic.setHeight(ct.getHeight());
            for (int idx6 = 0; idx6 < snapshot.itemCount(); idx6++) {
                ReportItem item8 = snapshot.itemAt(idx6);
                itemAt(idx6).setWidth(item8.getWidth());
                itemAt(idx6).setStartPoint(item8.getStartPoint());
            }
        }
        if (restoreState != 0) {
            this.overflow = ooverflow;
            this.refreshValues = orefreshValues;
            restoreState = 0;
        }
        Vector temp4 = new Vector();
        for (int i4 = 0; i4 < itemCount(); i4++) {
            ReportItem item9 = itemAt(i4);
            if (this.refreshValues) {
                if (item9.getColumnName().length() > 0 && item9.getColumnType().length() > 0) {
                    try {
                        item9.setValue(getValue(context, item9.getColumnName()));
                    } catch (Exception e2) {
                        item9.setValue("");
                    }
                }
                if (!item9.getAutosize()) {
                    app.util.ItemEvaluator.evaluateItem(context, this, item9, ic.getCode());
                }
            }
            temp4.add(item9);
            if (this.overflow) {
                data.setItems(getId(), temp4);
            }
        }
        for (int i5 = 0; i5 < snapshot.itemCount(); i5++) {
            ReportItem item10 = snapshot.itemAt(i5);
            itemAt(i5).setStartPoint(item10.getStartPoint());
            itemAt(i5).setWidth(item10.getWidth());
        }
    }

    /**
     * Left edge of the band relative to its parent: rx plus the parent's spacing for data, detail
     * and cross-tab containers, and rx alone otherwise.
     */
    public final int getLeftOffset() {
        if (getParent() instanceof DataComponent) {
            return getRx() + ((DataComponent) getParent()).getSpacing();
        }
        if (getParent() instanceof DetailSection) {
            return getRx() + ((DetailSection) getParent()).getSpacing();
        }
        if (getParent() instanceof CrossTabComponent) {
            return getRx() + ((CrossTabComponent) getParent()).getSpacing();
        }
        return getRx();
    }

    /**
     * Footer and header items of type "METACOLUMN" take their original value from the parameter
     * fetched for their SQL id and column. Body items are left alone, and a null parameter fails
     * at toString.
     */
    public final void loadOrgValues(PrintContext co) {
        for (int i = 0; i < footerCount(); i++) {
            ReportItem r = footerItemAt(i);
            if (r.getType().equals("METACOLUMN")) {
                String sqlid = r.getSqlid();
                String cName = r.getColumnName();
                Object col = DataFetcher.getParamValue(co, sqlid, cName);
                r.setOrgValue(col.toString());
            }
        }
        for (int i = 0; i < headerCount(); i++) {
            ReportItem r = headerItemAt(i);
            if (r.getType().equals("METACOLUMN")) {
                String sqlid = r.getSqlid();
                String cName = r.getColumnName();
                Object col = DataFetcher.getParamValue(co, sqlid, cName);
                r.setOrgValue(col.toString());
            }
        }
    }

    /**
     * Records per group column whether this row repeats the previous value ("T") or changes it
     * ("F"), then blanks the item when its own flag and the flags of every earlier group column
     * are "T". For groups [A,B] with A unchanged, B is blanked if it repeats too; if A changed, B
     * keeps its value. It reads earlier columns' flags, so columns must be applied in group order,
     * as drawPage does. A dirty data source forces the first group to "F" and clears the changed
     * flag.
     */
    public final void applyGroupValue(ReportItem r, BandData data) {
        Vector groups = null;
        if (data instanceof DataComponent) {
            groups = ((DataComponent) data).getContainer("DA").getValues();
        } else if (data instanceof DetailSection) {
            groups = ((DetailSection) data).getContainer("DA").getValues();
        }
        if (groups.contains(r.getColumnName())) {
            if (data.getPrevValues().get(r.getColumnName()) != null) {
                if (data.getPrevValues().get(r.getColumnName()).equals(r.getValue())) {
                    data.getFlags().put(r.getColumnName(), "T");
                } else {
                    data.getFlags().put(r.getColumnName(), "F");
                }
            } else {
                data.getFlags().put(r.getColumnName(), "F");
            }
            // The previous value is stored before any blanking, so the next row compares against
            // the real value.
            data.getPrevValues().put(r.getColumnName(), r.getValue());
            if (data.isDirty()) {
                if (groups.size() > 0) {
                    data.getFlags().put(groups.elementAt(0), "F");
                }
                data.setChanged(false);
            }
        }
        if (groups.contains(r.getColumnName())) {
            int i = 0;
            while (true) {
                if (i >= groups.size()) {
                    break;
                } else if (((String) groups.elementAt(i)).equals(r.getColumnName())) {
                    if (data.getFlags().get(r.getColumnName()).equals("T")) {
                        r.setValue("");
                        return;
                    }
                    return;
                } else if (data.getFlags().get(groups.elementAt(i)).equals("F")) {
                    return;
                } else {
                    i++;
                }
            }
        }
    }

    public final ReportItem findItemIgnoreCase(String value) {
        ReportItem item = null;
        int num = this.items.size();
        int i = 0;
        while (true) {
            if (i >= num) {
                break;
            }
            ReportItem temp = (ReportItem) this.items.elementAt(i);
            if (temp.getId().equalsIgnoreCase(value)) {
                item = temp;
                break;
            }
            i++;
        }
        return item;
    }

    /**
     * Bounding box of the given items. The minimums start at the band's size and the maximums at
     * 0, so an empty vector gives a rectangle at (rwidth, rheight) with negative size. Any
     * exception yields null.
     */
    public final Rectangle2D.Double getBounds(Vector items) {
        Rectangle2D.Double bounds = null;
        try {
            int minX = getRwidth();
            int minY = getRheight();
            int maxX = 0;
            int maxY = 0;
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            ReportItem item = null;
            for (int i = 0; i < items.size(); i++) {
                item = (ReportItem) items.elementAt(i);
                x1 = item.getStartXPos();
                y1 = item.getStartYPos();
                x2 = item.getEndXPos();
                y2 = item.getEndYPos();
                if (minX > x1) {
                    minX = x1;
                }
                if (minY > y1) {
                    minY = y1;
                }
                if (maxX < x2) {
                    maxX = x2;
                }
                if (maxY < y2) {
                    maxY = y2;
                }
            }
            bounds = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
        } catch (Exception e) {
        }
        return bounds;
    }

    /**
     * "ROWCOLUMN" when the items span the band in both directions, "ROW" for full width only,
     * "COLUMN" for full height only, and "NONE" otherwise. ROW and COLUMN also require that no
     * other item intersects the bounds. With a 400x100 band, items bounded to 400x20 and no other
     * item inside give "ROW". A null bounds ends in the catch and returns the mode reached so far.
     */
    public final String getAutoFitMode(Vector items) {
        String ret = "NONE";
        try {
            Rectangle2D.Double bounds = getBounds(items);
            int rw = (int) bounds.getWidth();
            int rh = (int) bounds.getHeight();
            if (rw == getRwidth() && rh == getRheight()) {
                return "ROWCOLUMN";
            } else if (rw == getRwidth()) {
                ret = "ROW";
            } else if (rh != getRheight()) {
                return ret;
            } else {
                ret = "COLUMN";
            }
            Vector comp = getItemsIntersecting(bounds);
            return comp.size() != items.size() ? "NONE" : ret;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Items that start at or below the rows' bottom move up by the rows' height. The given items
     * are then removed and the band height shrinks by that height.
     */
    public final void deleteRows(Vector items) {
        Rectangle2D.Double bounds = getBounds(items);
        Vector below = itemsBelowRect(bounds);
        int rh = (int) bounds.getHeight();
        for (int i = 0; i < below.size(); i++) {
            ReportItem target = (ReportItem) below.elementAt(i);
            int x = (int) target.getStartPoint().getX();
            int y = (int) target.getStartPoint().getY();
            Point newStart = new Point(x, y - rh);
            Point newEnd = new Point(x + target.getWidth(), (y + target.getHeight()) - rh);
            target.setStartPoint(newStart);
            target.setEndPoint(newEnd);
        }
        for (int i = 0; i < items.size(); i++) {
            ReportItem target = (ReportItem) items.elementAt(i);
            this.items.removeElement(target);
        }
        setRheight(getRheight() - rh);
    }

    /**
     * Items starting at or right of the columns' right edge move left by their width. The given
     * items are then removed and the band narrows.
     */
    public final void deleteColumns(Vector items) {
        Rectangle2D.Double bounds = getBounds(items);
        int rw = (int) bounds.getWidth();
        Vector right = itemsRightOf(bounds);
        for (int i = 0; i < right.size(); i++) {
            ReportItem target = (ReportItem) right.elementAt(i);
            int x = (int) target.getStartPoint().getX();
            int y = (int) target.getStartPoint().getY();
            Point newStart = new Point(x - rw, y);
            Point newEnd = new Point((x + target.getWidth()) - rw, y + target.getHeight());
            target.setStartPoint(newStart);
            target.setEndPoint(newEnd);
        }
        for (int i = 0; i < items.size(); i++) {
            ReportItem target = (ReportItem) items.elementAt(i);
            this.items.remove(target);
        }
        setRwidth(getRwidth() - rw);
    }

    public final Vector itemsBelowRect(Rectangle2D.Double rect) {
        Vector vc = new Vector();
        for (int i = 0; i < itemCount(); i++) {
            ReportItem r = itemAt(i);
            if (r.getStartPoint().getY() >= rect.y + rect.getHeight()) {
                vc.add(r);
            }
        }
        return vc;
    }

    public final Vector itemsRightOf(Rectangle2D.Double rect) {
        Vector vc = new Vector();
        for (int i = 0; i < itemCount(); i++) {
            ReportItem r = itemAt(i);
            if (r.getStartPoint().getX() >= rect.x + rect.getWidth()) {
                vc.add(r);
            }
        }
        return vc;
    }

    /**
     * Membership is decided by LineProperty.overlaps rather than equality.
     */
    public final boolean hasSubBand(LineProperty sb) {
        for (int i = 0; i < this.subBands.size(); i++) {
            if (((LineProperty) this.subBands.elementAt(i)).overlaps(sb)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every existing sub-band that shares at least one column id with sb. It walks
     * backwards so removals do not skip entries.
     */
    public final void removeOverlapping(LineProperty sb) {
        String[] cols = sb.getColumns();
        for (int i = this.subBands.size() - 1; i >= 0; i--) {
            LineProperty temp = (LineProperty) this.subBands.elementAt(i);
            String[] tempcols = temp.getColumns();
            boolean b = false;
            int k = 0;
            while (true) {
                if (k >= tempcols.length) {
                    break;
                }
                String name = tempcols[k];
                int j = 0;
                while (true) {
                    if (j >= cols.length) {
                        break;
                    } else if (cols[j].equals(name)) {
                        b = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (b) {
                    removeSubBand(temp);
                    break;
                }
                k++;
            }
        }
    }

    public final void removeSubBand(LineProperty sb) {
        if (this.subBands == null) {
            return;
        }
        if (hasSubBand(sb)) {
            this.subBands.removeElement(sb);
        }
    }

    /**
     * A rule that overlaps an existing one is ignored. Otherwise rules sharing any of its columns
     * are dropped and it is appended.
     */
    public final void addSubBand(LineProperty sb) {
        if (this.subBands == null) {
            this.subBands = new Vector();
            this.subBands.addElement(sb);
        } else if (hasSubBand(sb)) {
        } else {
            removeOverlapping(sb);
            this.subBands.addElement(sb);
        }
    }

    /**
     * Runs only when the rule's border expression evaluates to "true" (any case) and every listed
     * column resolves to an item. "rowdelete" needs a ROW or ROWCOLUMN mode and "coldelete" needs
     * a COLUMN or ROWCOLUMN mode.
     */
    public final void applyAutoFit(PrintContext context, LineProperty sb) {
        String type = sb.getType();
        BorderValue bv = sb.getBorder();
        String tickCount = "";
        String[] cols = sb.getColumns();
        Vector items = getColumnItems(cols);
        if (bv == null) {
            return;
        }
        if (app.util.ItemEvaluator.evaluateExpression(context, this, bv).equalsIgnoreCase("true")) {
            if (items.size() != cols.length) {
                return;
            }
            String mode = getAutoFitMode(items);
            if (mode.equals("NONE")) {
                return;
            }
            if (type.equals("rowdelete") && (mode.equals("ROW") || mode.equals("ROWCOLUMN"))) {
                deleteRows(items);
            } else if (type.equals("coldelete") && (mode.equals("COLUMN") || mode.equals("ROWCOLUMN"))) {
                deleteColumns(items);
            }
        }
    }

    /**
     * Ids with no matching item are skipped, so applyAutoFit compares the result's size with the
     * id count.
     */
    public final Vector getColumnItems(String[] cols) {
        Vector columns = new Vector();
        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                ReportItem item = getItemById(cols[i]);
                if (item != null) {
                    columns.addElement(item);
                }
            }
        }
        return columns;
    }

    public final ReportItem getItemById(String id) {
        ReportItem item = null;
        int i = 0;
        while (true) {
            if (i >= itemCount()) {
                break;
            }
            ReportItem temp = itemAt(i);
            if (temp.getId().equals(id)) {
                item = temp;
                break;
            }
            i++;
        }
        return item;
    }

    /**
     * True only for a band inside a DataComponent whose container is at level 0 with a count of at
     * most 1.
     */
    public final boolean isLastGroup() {
        boolean ret = false;
        ReportContainer rc = getParent();
        if (rc instanceof DataComponent) {
            DataComponent dc = (DataComponent) rc;
            String data = null;
            ItemContainer ic = dc.getItemContainer(getId());
            if (ic.getLevel() > 0) {
                return false;
            }
            if (ic.getCount() > 1) {
                return false;
            }
            ret = true;
        }
        return ret;
    }

    public final boolean isAutofont() {
        return this.autofont;
    }

    public final void setAutofont(boolean autofont) {
        this.autofont = autofont;
    }

    /**
     * Checks height: the shortest positive-height item at the band's top must fit within
     * heightLimit. The check runs only on a page change and passes for a negative limit. Top
     * heights 20 and 30 with a limit of 25 give 20, which fits.
     */
    public final boolean fitsWidth(int heightLimit) {
        if (!this.pageChanged) {
            return true;
        }
        if (heightLimit < 0) {
            return true;
        }
        int minHeight = 0;
        for (int i = 0; i < itemCount(); i++) {
            ReportItem item = itemAt(i);
            if (item.getHeight() > 0 && item.getStartYPos() == 0) {
                if (minHeight == 0) {
                    minHeight = item.getHeight();
                } else if (minHeight > item.getHeight()) {
                    minHeight = item.getHeight();
                }
            }
        }
        if (minHeight > heightLimit) {
            return false;
        }
        return true;
    }

    public final boolean isSplittable() {
        return this.splittable;
    }

    public final void setSplittable(boolean splittable) {
        this.splittable = splittable;
    }

    /**
     * Works from the lowest bottom upward. Items starting at or past the limit collapse. Items
     * straddling it are cut to the limit when not splittable, or when a top item is taller than
     * the limit, and collapse otherwise. Items ending at or above the limit at their original or
     * fully expanded height are recorded in autoSizeItems.
     */
    public final void trimHeight(int heightLimit) {
        Vector bottoms = sortedByBottom();
        for (int i = 0; i < bottoms.size(); i++) {
            ReportItem item2 = (ReportItem) bottoms.get(i);
            if (item2.getStartYPos() >= heightLimit) {
                shiftItems(item2, -item2.getHeight());
            } else if (item2.getStartYPos() < heightLimit && item2.getEndYPos() > heightLimit) {
                if (!this.splittable) {
                    shiftItems(item2, -(item2.getEndYPos() - heightLimit));
                } else if (item2.getStartYPos() == 0 && item2.getHeight() > heightLimit) {
                    shiftItems(item2, -(item2.getEndYPos() - heightLimit));
                } else {
                    shiftItems(item2, -item2.getHeight());
                }
            } else if (item2.getEndYPos() < heightLimit || ((!item2.getAutosize() && item2.getHeight() == item2.getOrgHeight() && item2.getEndYPos() == heightLimit) || (item2.getAutosize() && item2.getOrgHeight() + item2.expandSpace == item2.getHeight()))) {
                if (!isInAutoSize(item2.getId()) && item2.getHeight() != 0) {
                    this.autoSizeItems.addElement(item2);
                }
            }
        }
    }

    /**
     * Marks every item ending above hLimit as sized, skipping ids already marked.
     */
    public final void collectAutoSize(int hLimit) {
        Vector bottoms = sortedByBottom();
        for (int i = 0; i < bottoms.size(); i++) {
            ReportItem item = (ReportItem) bottoms.get(i);
            if (item.getEndYPos() < hLimit && !isInAutoSize(item.getId())) {
                this.autoSizeItems.addElement(item);
            }
        }
    }

    /**
     * Insertion sort from the lowest bottom to the highest. Among equal bottoms the shorter item
     * comes first. An item that sorts after every existing entry is appended when the scan reaches
     * the last index. firstItem stays 0, so every scan starts from the front.
     */
    public final Vector sortedByBottom() {
        Vector bottoms = new Vector();
        ReportItem item = null;
        int firstItem = 0;
        for (int i = 0; i < itemCount(); i++) {
            item = itemAt(i);
            int size = bottoms.size();
            if (size == 0) {
                bottoms.addElement(item);
            } else {
                for (int j = firstItem; j < size; j++) {
                    ReportItem temp = (ReportItem) bottoms.elementAt(j);
                    if (item.getStartYPos() + item.getHeight() > temp.getStartYPos() + temp.getHeight() || (item.getStartYPos() + item.getHeight() == temp.getStartYPos() + temp.getHeight() && item.getHeight() < temp.getHeight())) {
                        bottoms.insertElementAt(item, j);
                        break;
                    }
                    if (j == bottoms.size() - 1) {
                        bottoms.addElement(item);
                    }
                }
            }
        }
        return bottoms;
    }

    public final boolean isInAutoSize(String id) {
        for (int i = 0; i < this.autoSizeItems.size(); i++) {
            if (id.equals(((ReportItem) this.autoSizeItems.elementAt(i)).getId())) {
                return true;
            }
        }
        return false;
    }

    public final boolean isIsolated(ReportItem item) {
        if (neighbours(item, "W").size() > 1) {
            return false;
        }
        if (neighbours(item, "E").size() > 1) {
            return false;
        }
        return true;
    }

    /**
     * Appends a start/end x pair for every footer, body and header item, in that order, offset by
     * the band's left offset plus extraY. A new array is built for each pair and the input is left
     * unchanged; startY is not used.
     */
    public final int[] collectBounds(PrintContext context, int startY, int extraY, int[] bounds) {
        int[] temp;
        int[] newBounds = bounds;
        int offset = getLeftOffset() + extraY;
        for (int idx = 0; idx < footerCount(); idx++) {
            ReportItem item = footerItemAt(idx);
            temp = newBounds;
            newBounds = new int[temp.length + 2];
            System.arraycopy(temp, 0, newBounds, 0, temp.length);
            newBounds[temp.length] = offset + item.getStartPoint().x;
            newBounds[temp.length + 1] = offset + item.getStartPoint().x + item.getWidth();
        }
        for (int idx = 0; idx < itemCount(); idx++) {
            ReportItem item = itemAt(idx);
            temp = newBounds;
            newBounds = new int[temp.length + 2];
            System.arraycopy(temp, 0, newBounds, 0, temp.length);
            newBounds[temp.length] = offset + item.getStartPoint().x;
            newBounds[temp.length + 1] = offset + item.getStartPoint().x + item.getWidth();
        }
        for (int idx = 0; idx < headerCount(); idx++) {
            ReportItem item = headerItemAt(idx);
            temp = newBounds;
            newBounds = new int[temp.length + 2];
            System.arraycopy(temp, 0, newBounds, 0, temp.length);
            newBounds[temp.length] = offset + item.getStartPoint().x;
            newBounds[temp.length + 1] = offset + item.getStartPoint().x + item.getWidth();
        }
        return newBounds;
    }

    /**
     * Writes the band's attributes onto the given element, then appends one LineProperty child per
     * sub-band and the body, footer and header items as "Item", "BItem" and "FItem". On an
     * exception the message is logged and the partly filled element is still returned.
     */
    public final Element toXml(Element doc, Element parent) {
        Element el = parent;
        try {
            XmlWriter.setAttribute(el, "type", getType());
            XmlWriter.setAttribute(el, "id", getId());
            XmlWriter.setAttribute(el, "sqlid", getSqlId());
            XmlWriter.setAttribute(el, "rx", getRx());
            XmlWriter.setAttribute(el, "ry", getRy());
            XmlWriter.setAttribute(el, "rwidth", getRwidth());
            XmlWriter.setAttribute(el, "rheight", getRheight());
            XmlWriter.setAttribute(el, "ly", getLy());
            XmlWriter.setAttribute(el, "bandsizecontrol", isAutofont());
            XmlWriter.setAttribute(el, "skiprow", isSplittable());
            for (int i = 0; i < this.subBands.size(); i++) {
                LineProperty sb = (LineProperty) this.subBands.elementAt(i);
                Element prop = new Element("LineProperty");
                prop.addContent(sb.getContent());
                XmlWriter.setAttribute(prop, "type", sb.getType());
                XmlWriter.setAttribute(prop, "itemids", sb.getItemIds());
                el.addContent(prop);
            }
            for (int i = 0; i < itemCount(); i++) {
                el.addContent(itemAt(i).getItemXml(doc, new Element("Item")));
            }
            for (int i = 0; i < footerCount(); i++) {
                el.addContent(footerItemAt(i).getItemXml(doc, new Element("BItem")));
            }
            for (int i = 0; i < headerCount(); i++) {
                el.addContent(headerItemAt(i).getItemXml(doc, new Element("FItem")));
            }
        } catch (Exception ex) {
            DataLogger.log("Error(XML Make) : " + ex.getMessage());
            ex.printStackTrace();
        }
        return el;
    }
}
