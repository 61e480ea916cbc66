/*
 * Lays out and draws a single string of text inside a rectangle, in horizontal, turned or
 * vertical-column orientations. First layout, layoutWithFont or layoutScaled fills a per-character
 * advance table and the line metrics, scaled from font metrics taken at a fixed reference size.
 * Then wrapLines asks LineBreaker for line ranges and records their start, end, width and wrap
 * flag. drawInRectangle uses those ranges, aligns each line and hands it to one of the drawText
 * overloads, which choose among TextLayout, PDF graphics and plain drawString. Metrics are cached
 * in a static table that every instance shares, keyed by font name and style.
 */
package text.wrap;

import util.BorderDrawer;
import app.render.GraphicsWrapper;
import common.FontRegistry;

import com.syroria.pdf.text.pdf.PdfGraphics2D;
import com.syroria.util.FontSizeConverter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * The methods must run in order: a layout call fills advances, lineHeight, linePitch, ascent and
 * descent, and every measuring, wrapping and drawing method reads those values. drawInRectangle
 * calls wrapLines itself in every orientation except 1, so its line tables are always rebuilt for
 * the rectangle being drawn.
 */
public class WrappedTextRenderer implements TextLayoutable {
    /**
     * Static and shared by every instance. It maps "fontName-style" to FontMetrics measured at
     * referenceSize, so each font and style pair is measured once; size scaling happens afterwards
     * in layoutScaled.
     */
    public static Hashtable metricsCache = new Hashtable();
    /**
     * One advance per character in layout units, at the size passed to layout. snapCharToGrid,
     * setCharAdvance and column justification overwrite single entries after layout.
     */
    private double[] advances;
    private int charCount;
    /**
     * lineHeight is ascent plus descent at the laid-out size, truncated to a whole number even
     * though the field is a double; linePitch adds leading and is the step from one line to the
     * next.
     */
    private double lineHeight;
    private double linePitch;
    private double ascent;
    private double descent;
    private char[] chars;
    /**
     * Pairs of character indices, start then exclusive end, two ints per line, written by
     * wrapLines.
     */
    private int[] lineRanges;
    /**
     * Number of lines that can start inside the rectangle height; it sizes lineRanges, lineWidths
     * and wrappedFlags.
     */
    private int maxLines;
    private int lineCount;
    /**
     * Width of each stored line as reported by the LineBreaker, truncated to int.
     */
    private int[] lineWidths;
    /**
     * For each counted line, the LineBreaker's wrapped value at the moment that line was produced.
     */
    private boolean[] wrappedFlags;
    /**
     * Remains -1 while every line fits; otherwise holds the end index of the last line that fitted
     * before the height ran out.
     */
    private int overflowIndex = -1;
    private int leading = 0;
    /**
     * Font size at which metrics are taken; every metric is then multiplied by size /
     * referenceSize.
     */
    int referenceSize = 72;
    /**
     * Set by measureCharWidths and never cleared in this class; when true, drawing and wrapping
     * take the TextLayout path.
     */
    private boolean containsArabic = false;
    /**
     * A value other than 100 multiplies every measured advance by scalePercent / 100;
     * advanceOffset is then added to each advance. Neither affects the fixedMetrics path.
     */
    private int scalePercent = 100;
    /**
     * Direction codes: 0 draws left to right, 1 draws vertical columns, 2, 3 and 4 draw with the
     * font turned 90, 180 and 270 degrees.
     */
    private int orientation = 0;
    private int advanceOffset = 0;
    /**
     * Lazily created on the first metrics-based layout and reused by every instance as the source
     * of FontMetrics.
     */
    private static Graphics measureGraphics;

    /**
     * Copies the text into a char array and allocates one zero advance per character; a null text
     * throws NullPointerException on toCharArray.
     */
    public WrappedTextRenderer(String text, int leading) {
        this.chars = text.toCharArray();
        this.charCount = text.length();
        this.leading = leading;
        this.advances = new double[this.charCount];
    }

    /**
     * Same as the two-argument constructor, plus the advance scaling and the fixed per-character
     * offset applied during metrics-based layout.
     */
    public WrappedTextRenderer(String text, int leading, int scalePercent, int advanceOffset) {
        this(text, leading);
        this.scalePercent = scalePercent;
        this.advanceOffset = advanceOffset;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Drops the character and advance arrays; any later call that reads them throws
     * NullPointerException, so call this only once the renderer is finished.
     */
    public final void release() {
        this.chars = null;
        this.advances = null;
    }

    /**
     * Sums the advances in float precision and truncates, so 10.6 + 10.6 returns 21.
     */
    public final int totalWidth() {
        float total = 0.0F;

        for (int index = 0; index < this.charCount; ++index) {
            total = (float) ((double) total + this.advances[index]);
        }

        return (int) total;
    }

    /**
     * Returns the index before the character whose running total first exceeds width. With
     * advances 10, 10, 10 and width 15 the total reaches 20 at index 1, so 0 is returned; -1 means
     * even the first character is too wide, and charCount means all characters fit.
     */
    public final int indexAtWidth(int width) {
        float total = 0.0F;

        for (int index = 0; index < this.charCount; ++index) {
            total = (float) ((double) total + this.advances[index]);
            if (total > (float) width) {
                return index - 1;
            }
        }

        return this.charCount;
    }

    /**
     * Fills widths with integer widths from metrics, which are at referenceSize. widths needs at
     * least charCount entries.
     */
    public final void measureCharWidths(FontMetrics metrics, int[] widths) {
        for (int index = 0; index < this.charCount; ++index) {
            // Arabic block needs shaped drawing through TextLayout
            if (this.chars[index] >= '\u0600' && this.chars[index] <= '\u06ff') {
                this.containsArabic = true;
            }

            // Newlines take no width and tabs start out as one space wide; snapCharToGrid can
            // later widen a tab to reach a tab stop.
            if (this.chars[index] == '\n') {
                widths[index] = 0;
            } else if (this.chars[index] == '\t') {
                widths[index] = metrics.charWidth(' ');
            } else {
                widths[index] = metrics.charWidth(this.chars[index]);
                // U+0EB3 is counted together with the preceding character
                if (index - 1 >= 0 && this.chars[index] == '\u0eb3') {
                    widths[index - 1] += widths[index];
                    widths[index] = 0;
                }
            }
        }

    }

    /**
     * A null graphics is replaced with the graphics of a 1x1 image, so the font can be measured
     * without any drawing surface.
     */
    public final boolean layoutWithFont(Graphics graphics, String fontName, int style, int size) {
        if (graphics == null) {
            graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        }

        graphics.setFont(new Font(fontName, style, size));
        return this.layout(graphics, (double) size);
    }

    public final boolean layout(Graphics graphics, double size) {
        return this.layoutScaled(graphics, size, (int[]) null);
    }

    /**
     * Either path returns true. With fixedMetrics every character gets one of two advances;
     * otherwise widths come from cached reference-size FontMetrics and are scaled.
     */
    public final boolean layoutScaled(Graphics graphics, double size, int[] fixedMetrics) {
        if (fixedMetrics != null) {
            // fixedMetrics: narrow advance, wide advance, ascent, descent at the reference size
            this.lineHeight = (int) ((double) (fixedMetrics[2] + fixedMetrics[3]) * size / (double) this.referenceSize);
            this.ascent = (double) fixedMetrics[2] * size / (double) this.referenceSize;
            this.descent = (double) fixedMetrics[3] * size / (double) this.referenceSize;
            this.linePitch = this.lineHeight + (double) this.leading;
            double narrowAdvance = (double) fixedMetrics[0] * size / (double) this.referenceSize;
            double wideAdvance = (double) fixedMetrics[1] * size / (double) this.referenceSize;

            for (int index = 0; index < this.charCount; ++index) {
                // Tabs and characters up to U+0080 take the narrow advance, and every other
                // character takes the wide one.
                if (this.chars[index] != '\t' && this.chars[index] > '\u0080') {
                    this.advances[index] = wideAdvance;
                } else {
                    this.advances[index] = narrowAdvance;
                }
            }

            return true;
        } else {
            Font font = graphics.getFont();
            // The image graphics serves only as a source of FontMetrics; nothing is drawn on it.
            if (measureGraphics == null) {
                measureGraphics = (new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)).getGraphics();
            }

            int style;
            // A bold font whose name is not in FontRegistry.fontNames is measured with plain
            // style.
            if (font.isBold() && this.isUsableFont(font.getName())) {
                style = Font.PLAIN;
            } else {
                style = font.getStyle();
            }

            // The key holds the style actually used for measuring, so a bold font measured as
            // plain shares its entry with the plain font.
            String key = new StringBuffer().append(font.getFontName()).append("-").append(style).toString();
            FontMetrics metrics = (FontMetrics) metricsCache.get(key);
            if (metrics == null) {
                // Metrics are taken at referenceSize, not at the requested size, so one cache
                // entry serves every size.
                Font referenceFont = new Font(font.getFontName(), style, this.referenceSize);
                metrics = measureGraphics.getFontMetrics(referenceFont);
                metricsCache.put(key, metrics);
            }

            int[] widths = new int[this.charCount];
            this.measureCharWidths(metrics, widths);
            // The int cast truncates lineHeight, while ascent and descent keep their fractions, so
            // ascent + descent can be larger than lineHeight.
            this.lineHeight = (int) ((double) (metrics.getAscent() + metrics.getDescent()) * size / (double) this.referenceSize);
            this.ascent = (double) metrics.getAscent() * size / (double) this.referenceSize;
            this.descent = (double) metrics.getDescent() * size / (double) this.referenceSize;
            this.linePitch = this.lineHeight + (double) this.leading;
            double scale = 1.0D;
            if (this.scalePercent != 100) {
                scale = (double) this.scalePercent / 100.0D;
            }

            // Example: a reference width of 36 at size 12 gives 36 * 12 / 72 = 6; scalePercent 150
            // makes it 9, and advanceOffset 1 makes it 10.
            for (int index = 0; index < this.charCount; ++index) {
                this.advances[index] = (double) widths[index] * size / (double) this.referenceSize;
                this.advances[index] = this.advances[index] * scale + (double) this.advanceOffset;
            }

            return true;
        }
    }

    public final int getOverflowIndex() {
        return this.overflowIndex;
    }

    /**
     * Sums advances over start to end, end exclusive, into result[0], and puts lineHeight in
     * result[1]; result needs two slots.
     */
    public final boolean measureRange(int start, int end, double[] result) {
        double width = 0.0D;

        for (int index = start; index < end; ++index) {
            width += this.advances[index];
        }

        double height = this.lineHeight;
        result[0] = width;
        result[1] = height;
        return true;
    }

    public final boolean measureRangeWith(int start, int end, double[] result, int size, FontMetrics metrics) {
        // stringWidth, size and referenceSize are all int, so the product is divided in integer
        // arithmetic: a string width of 100 at size 10 gives 1000 / 72 = 13, not 13.89.
        double width = metrics.stringWidth(new String(this.chars, start, end - start)) * size / this.referenceSize;
        double height = this.lineHeight;
        result[0] = width;
        result[1] = height;
        return true;
    }

    /**
     * Changes the advance of the tab at index so that it ends on the next multiple of eight times
     * its current advance, counting from start.
     */
    public final void snapCharToGrid(int start, int index) {
        double offset = 0.0D;

        for (int position = start; position < index; ++position) {
            offset += this.advances[position];
        }

        // tab stops lie every eight advances of the tab character
        double tabStop = this.advances[index] * 8.0D;
        // Example: tab advance 5 gives stops every 40; with 23 units before the tab, stops is 0,
        // so the tab becomes 40 - 23 = 17 wide. At exactly 40 or 0 the tab keeps a full 40 so that
        // it still moves forward.
        int stops = (int) (offset / tabStop);
        if (offset / tabStop - (double) stops == 0.0D) {
            this.advances[index] = tabStop;
        } else {
            this.advances[index] = (double) (stops + 1) * tabStop - offset;
        }

    }

    /**
     * Package-level hook that overwrites a single advance after layout.
     */
    final void setCharAdvance(int index, double advance) {
        this.advances[index] = advance;
    }

    /**
     * Passes justify as false.
     */
    private final boolean drawText(Graphics graphics, double x, double y, int start, int end, boolean underline, boolean strikethrough, double scale, boolean scalePosition) {
        return this.drawText(graphics, x, y, start, end, underline, strikethrough, scale, scalePosition, false);
    }

    /**
     * Draws characters start to end, end exclusive, with the top of the line at y. underline takes
     * precedence over strikethrough in the Arabic branch, while the other branches can draw both.
     * It always returns true.
     */
    private final boolean drawText(Graphics graphics, double x, double y, int start, int end, boolean underline, boolean strikethrough, double scale, boolean scalePosition, boolean justify) {
        int drawX = (int) x;
        int drawY = (int) y;
        // When scalePosition is set, the position is scaled and rounded as well as the glyph
        // advances; otherwise x and y are only truncated.
        if (scalePosition) {
            drawX = (int) (x * scale + 0.5D);
            drawY = (int) (y * scale + 0.5D);
        }

        // exactOffset keeps the true scaled sum of advances, and offset is the rounded pen
        // position, so rounding error does not build up along the line.
        int lastRounded = 0;
        double exactOffset = 0.0D;
        int offset = 0;
        // Gap between the line height and the ascent, used to offset the baseline when the font is
        // turned.
        double rotatedShift = Math.round(this.lineHeight - this.ascent) * scale;
        if (this.containsArabic) {
            // Trailing CR and LF are removed before shaping; TextLayout then draws the whole range
            // in one call so that Arabic joining is applied.
            while (end - 1 >= 0 && end > start && (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n')) {
                --end;
            }

            Graphics2D graphics2d = (Graphics2D) graphics;
            String text = new String(this.chars, start, end - start);
            TextLayout layout = new TextLayout(text, graphics2d.getFont(), graphics2d.getFontRenderContext());
            // TextLayout draws at the baseline, which lies ascent * scale below the top of the
            // line.
            layout.draw(graphics2d, (float) drawX, (float) ((double) drawY + this.ascent * scale));
            if (underline) {
                // The line length comes from the shaped layout bounds, not from the advance table.
                this.drawSegment(graphics, drawX, (int) ((double) drawY + (this.ascent + 2.0D) * scale), (int) ((double) drawX + layout.getBounds().getWidth()), (int) ((double) drawY + (this.ascent + 2.0D) * scale));
            } else if (strikethrough) {
                this.drawSegment(graphics, drawX, (int) ((double) drawY + (this.ascent / 2.0D + 2.0D) * scale), (int) ((double) drawX + layout.getBounds().getWidth()), (int) ((double) drawY + (this.ascent / 2.0D + 2.0D) * scale));
            }
        } else {
            if (graphics instanceof PdfGraphics2D) {
                // The PDF path also drops trailing CR and LF before drawing text.
                while (end - 1 >= 0 && end > start && (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n')) {
                    --end;
                }

                // Baseline for plain PdfGraphics2D comes from its own font metrics, while
                // GraphicsWrapper uses the laid-out ascent.
                int fontAscent;
                if (graphics instanceof GraphicsWrapper) {
                    fontAscent = ((GraphicsWrapper) graphics).getFontMetrics(graphics.getFont()).getAscent();
                } else {
                    fontAscent = ((PdfGraphics2D) graphics).getFontMetrics(graphics.getFont()).getAscent();
                }

                int segmentStart = start;
                String segment;
                if (justify) {
                    // draw word by word so that widened spaces take effect
                    int wordLength;
                    // After the body, index moves past the whole word: wordLength - 1 plus the
                    // loop's own increment.
                    for (int index = start; index < end; index += wordLength - 1, ++index) {
                        wordLength = 1;
                        if (this.chars[index] == ' ') {
                            segmentStart = index + 1;
                        } else if (this.chars[index] != '\n' && this.chars[index] != '\t' && this.chars[index] != '\r') {
                            // A word runs up to the next space or to end, so a newline or tab
                            // inside a word is drawn as part of that word.
                            for (int next = index + 1; next < end && this.chars[next] != ' '; ++next) {
                                ++wordLength;
                            }

                            segment = new String(this.chars, index, wordLength);
                            if (graphics instanceof GraphicsWrapper) {
                                ((GraphicsWrapper) graphics).drawString(segment, (float) drawX + (float) offset, (float) ((double) drawY + this.ascent * scale));
                            } else {
                                ((PdfGraphics2D) graphics).drawString(segment, (float) x + (float) offset, (float) ((double) drawY + (double) fontAscent * scale));
                            }
                        }

                        // Example with advances of 2.4 at scale 1: exactOffset goes 2.4, 4.8, 7.2,
                        // which round to 2, 5, 7, and offset follows those rounded totals instead
                        // of adding 2 each time.
                        for (int step = 0; step < wordLength; ++step) {
                            exactOffset += this.advances[index + step] * scale;
                        }

                        int rounded = (int) (exactOffset + 0.5D);
                        offset += rounded - lastRounded;
                        lastRounded = rounded;
                    }
                } else {
                    int index;
                    for (index = start; index < end; ++index) {
                        // A tab or CR ends the current segment. The segment before it is drawn,
                        // and then the pen skips the whole run of tab, CR and LF characters.
                        if (this.chars[index] == '\t' || this.chars[index] == '\r') {
                            int next;
                            for (next = index + 1; next < end && (this.chars[next] == '\n' || this.chars[next] == '\t' || this.chars[next] == '\r'); ++next) {
                            }

                            segment = new String(this.chars, segmentStart, index - segmentStart);
                            if (graphics instanceof GraphicsWrapper) {
                                ((GraphicsWrapper) graphics).drawString(segment, (float) drawX + (float) offset, (float) ((double) drawY + this.ascent * scale));
                            } else {
                                ((PdfGraphics2D) graphics).drawString(segment, (float) x + (float) offset, (float) ((double) drawY + (double) fontAscent * scale));
                            }

                            // The offset moves over the drawn segment and also over the skipped
                            // control characters, so a widened tab moves the next segment along.
                            for (int position = segmentStart; position < next; ++position) {
                                exactOffset += this.advances[position] * scale;
                            }

                            int rounded = (int) (exactOffset + 0.5D);
                            offset += rounded - lastRounded;
                            lastRounded = rounded;
                            segmentStart = next;
                            // The loop continues at next, because its own increment adds one.
                            index = next - 1;
                        }
                    }

                    // The loop leaves index equal to end, so this draws what remains after the
                    // last tab or CR.
                    segment = new String(this.chars, segmentStart, index - segmentStart);
                    if (graphics instanceof GraphicsWrapper) {
                        ((GraphicsWrapper) graphics).drawString(segment, (float) drawX + (float) offset, (float) ((double) drawY + this.ascent * scale));
                    } else {
                        ((PdfGraphics2D) graphics).drawString(segment, (float) x + (float) offset, (float) ((double) drawY + (double) fontAscent * scale));
                    }

                    for (int position = segmentStart; position < end; ++position) {
                        exactOffset += this.advances[position] * scale;
                    }

                    // The offset is set from the exact total here, so the underline length matches
                    // the rounded width of the whole line.
                    offset = (int) (exactOffset + 0.5D);
                }
            } else {
                int runLength;
                // Plain graphics path: each character, or run of characters, is placed on its own
                // at the rounded pen position.
                for (int index = start; index < end; index += runLength - 1, ++index) {
                    runLength = 1;
                    if (this.chars[index] != '\n' && this.chars[index] != '\t' && this.chars[index] != '\r') {
                        // characters with zero advance are drawn together with the preceding one
                        for (int next = index + 1; next < end && this.advances[next] == 0.0D && this.chars[next] != '\n' && this.chars[next] != '\t' && this.chars[next] != '\r'; ++next) {
                            ++runLength;
                        }

                        // Orientation 0 moves the pen along +x below the top, 2 along +y, 3 along
                        // -x above the baseline point, and 4 along -y. Any other value draws
                        // nothing, but the pen still advances.
                        switch (this.orientation) {
                            case 0:
                                graphics.drawString(new String(this.chars, index, runLength), drawX + offset, (int) ((double) drawY + this.ascent * scale));
                                break;
                            case 2:
                                graphics.drawString(new String(this.chars, index, runLength), (int) ((double) drawX + rotatedShift), drawY + offset);
                                break;
                            case 3:
                                graphics.drawString(new String(this.chars, index, runLength), drawX - offset, (int) ((double) drawY - this.ascent * scale));
                                break;
                            case 4:
                                graphics.drawString(new String(this.chars, index, runLength), (int) ((double) drawX - rotatedShift), drawY - offset);
                                break;
                            default:
                                break;
                        }
                    }

                    for (int step = 0; step < runLength; ++step) {
                        exactOffset += this.advances[index + step] * scale;
                    }

                    int rounded = (int) (exactOffset + 0.5D);
                    offset += rounded - lastRounded;
                    lastRounded = rounded;
                }
            }

            // Underline lengths use the final pen offset, so they cover the whole drawn range,
            // skipped control characters included.
            if (underline) {
                switch (this.orientation) {
                    case 0:
                        if (graphics instanceof GraphicsWrapper) {
                            // With a GraphicsWrapper the underline goes through BorderDrawer with
                            // a thickness of half the scale, truncated to int.
                            BorderDrawer.drawLine(graphics, drawX, (int) ((double) drawY + (this.ascent + 2.0D) * scale), drawX + offset, (int) ((double) drawY + (this.ascent + 2.0D) * scale), (int) (0.5D * scale), 0, 0, 0, 0);
                            break;
                        }
                        this.drawSegment(graphics, drawX, (int) ((double) drawY + (this.ascent + 2.0D) * scale), drawX + offset, (int) ((double) drawY + (this.ascent + 2.0D) * scale));
                        break;
                    case 2:
                        // For turned text the underline is a vertical segment beside the glyphs,
                        // placed one scaled unit from the turned baseline.
                        this.drawSegment(graphics, (int) ((double) drawX - 1.0D * scale), drawY + 2, (int) ((double) drawX - 1.0D * scale), drawY + offset);
                        break;
                    case 3:
                        this.drawSegment(graphics, drawX, (int) ((double) drawY - (this.ascent + 2.0D) * scale), drawX - offset, (int) ((double) drawY - (this.ascent + 2.0D) * scale));
                        break;
                    case 4:
                        this.drawSegment(graphics, (int) ((double) drawX + 1.0D * scale), drawY, (int) ((double) drawX + 1.0D * scale), drawY - offset);
                        break;
                    default:
                        break;
                }
            }

            if (strikethrough) {
                switch (this.orientation) {
                    case 0:
                        this.drawSegment(graphics, drawX, (int) ((double) drawY + (this.ascent / 2.0D + 2.0D) * scale), drawX + offset, (int) ((double) drawY + (this.ascent / 2.0D + 2.0D) * scale));
                        break;
                    case 2:
                        this.drawSegment(graphics, (int) ((double) drawX + (this.ascent / 2.0D - 1.0D) * scale), drawY + 2, (int) ((double) drawX + (this.ascent / 2.0D - 1.0D) * scale), drawY + offset);
                        break;
                    case 3:
                        this.drawSegment(graphics, drawX, (int) ((double) drawY - (this.ascent / 2.0D + 2.0D) * scale), drawX - offset, (int) ((double) drawY - (this.ascent / 2.0D + 2.0D) * scale));
                        break;
                    case 4:
                        this.drawSegment(graphics, (int) ((double) drawX - this.lineHeight / 2.0D * scale + 1.0D * scale), drawY, (int) ((double) drawX - this.lineHeight / 2.0D * scale + 1.0D * scale), drawY - offset);
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Draws one vertical column from start to end, and end is inclusive here. CJK characters are
     * drawn upright and every other character is turned 90 degrees. The graphics font is set back
     * to its original value at the end.
     */
    private final boolean drawRotatedRange(Graphics graphics, int x, double y, int start, int end, boolean underline, boolean strikethrough, double scale) {
        int drawX = (int) ((double) x * scale + 0.5D);
        int drawY = (int) (y * scale + 0.5D);
        int lastRounded = 0;
        double exactOffset = 0.0D;
        int offset = 0;
        boolean rotated = false;
        double advance = 0.0D;
        Font font = graphics.getFont();
        Font rotatedFont = null;
        double rotatedShift = (double) Math.round(this.lineHeight - this.ascent);

        // The bound is <=, matching the inclusive last index stored for each column.
        for (int index = start; index <= end; ++index) {
            if (this.chars[index] != '\n' && this.chars[index] != '\t' && this.chars[index] != '\r') {
                // CJK characters stay upright, everything else is turned by 90 degrees
                if (this.isCjk(this.chars[index])) {
                    // The font is switched only when the rotation state changes, so a run of
                    // upright characters keeps the unturned font.
                    if (rotated) {
                        graphics.setFont(font);
                    }

                    graphics.drawString(new String(this.chars, index, 1), drawX, (int) ((double) drawY + this.ascent * scale) + offset);
                    // An upright CJK glyph takes a full line height down the column, not its own
                    // advance.
                    advance = this.lineHeight;
                    rotated = false;
                } else {
                    if (rotatedFont == null) {
                        AffineTransform transform = new AffineTransform();
                        transform.rotate(Math.toRadians(90.0D), 0.0D, 0.0D);
                        // The turned font is derived only once per call, the first time a non-CJK
                        // character appears.
                        rotatedFont = font.deriveFont(transform);
                    }

                    if (!rotated) {
                        graphics.setFont(rotatedFont);
                    }

                    // Spaces are not drawn but still take their advance, which column
                    // justification may have widened.
                    if (this.chars[index] != ' ') {
                        graphics.drawString(new String(this.chars, index, 1), (int) ((double) drawX + rotatedShift * scale), drawY + offset);
                    }

                    advance = this.advances[index];
                    rotated = true;
                }
            }

            // A tab takes its own advance, which snapCharToGrid may have set during column layout.
            if (this.chars[index] == '\t') {
                advance = this.advances[index];
            }

            exactOffset += advance * scale;
            int rounded = (int) (exactOffset + 0.5D);
            offset += rounded - lastRounded;
            lastRounded = rounded;
        }

        // The underline runs down the left edge of the column, starting two pixels below the top.
        if (underline) {
            this.drawSegment(graphics, drawX, drawY + 2, drawX, drawY + offset);
        }

        if (strikethrough) {
            this.drawSegment(graphics, (int) ((double) drawX + this.lineHeight / 2.0D * scale), drawY + 2, (int) ((double) drawX + this.lineHeight / 2.0D * scale), drawY + offset);
        }

        graphics.setFont(font);
        return true;
    }

    /**
     * Returns true for a fixed list of Unicode ranges, which drive the upright placement and the
     * full line-height advance in vertical columns.
     */
    private boolean isCjk(char c) {
        if (c >= '\uac00' && c <= '\ud7af') {
            return true;
        } else if (c >= '\u3130' && c <= '\u318f') {
            return true;
        } else if (c >= '\u2e80' && c <= '\u2eff') {
            return true;
        } else if (c >= '\u3000' && c <= '\u303f') {
            return true;
        } else if (c >= '\u31c0' && c <= '\u31ef') {
            return true;
        } else if (c >= '\u3200' && c <= '\u32ff') {
            return true;
        } else if (c >= '\u3300' && c <= '\u33ff') {
            return true;
        } else if (c >= '\u3400' && c <= '\u4dbf') {
            return true;
        } else if (c >= '\u4e00' && c <= '\u9fbf') {
            return true;
        } else if (c >= '\uf900' && c <= '\ufaff') {
            return true;
        } else if (c >= '\ufe30' && c <= '\ufe4f') {
            return true;
        } else if (c >= '\u3040' && c <= '\u309f') {
            return true;
        } else {
            return c >= '\u30a0' && c <= '\u30ff';
        }
    }

    /**
     * Draws the laid-out text inside rectangle. horizontalAlign 1 centres, 2 aligns to the far
     * edge and 3 justifies; verticalAlign uses the same codes. The graphics font is always
     * restored before the method returns.
     */
    public final void drawInRectangle(Graphics graphics, Rectangle rectangle, int horizontalAlign, int verticalAlign, boolean underline, boolean strikethrough, double scale, boolean scalePosition, boolean justifyHint) {
        Font font = graphics.getFont();
        // A font size of zero or less draws nothing.
        if (font.getSize() <= 0) {
            return;
        }

        int size = font.getSize();
        Font drawFont;
        if (!(graphics instanceof PdfGraphics2D)) {
            // For non-PDF graphics the font size goes through FontSizeConverter, is multiplied by
            // scale, rounded and converted back. PDF graphics keep the original font, and
            // positions are scaled instead.
            drawFont = font.deriveFont((float) FontSizeConverter.toFontSize((int) (FontSizeConverter.fromFontSize(size) * scale + 0.5D)));
            graphics.setFont(drawFont);
        } else {
            drawFont = font;
        }

        // Empty text sets the original font back and returns without drawing.
        if (this.chars.length == 0) {
            graphics.setFont(font);
            return;
        }

        float x = (float) rectangle.x;
        double y = (double) rectangle.y;
        int width = rectangle.width;
        int height = rectangle.height;
        boolean justify = false;
        // Justification follows the axis the lines run along: horizontalAlign for orientations 0
        // and 3, verticalAlign for 2 and 4.
        if (this.orientation != 2 && this.orientation != 4) {
            if (this.orientation == 3) {
                AffineTransform transform = new AffineTransform();
                transform.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
                drawFont = drawFont.deriveFont(transform);
            }

            if (horizontalAlign == 3) {
                justify = true;
            }
        } else {
            // Orientations 2 and 4 turn the font by 90 and 270 degrees; orientation 3 was turned
            // by 180 above.
            AffineTransform transform = new AffineTransform();
            if (this.orientation == 2) {
                transform.rotate(Math.toRadians(90.0D), 0.0D, 0.0D);
            } else if (this.orientation == 4) {
                transform.rotate(Math.toRadians(270.0D), 0.0D, 0.0D);
            }

            drawFont = drawFont.deriveFont(transform);
            if (verticalAlign == 3) {
                justify = true;
            }
        }

        // Only orientation 1 breaks its own columns here; orientations 0, 2, 3 and 4 use
        // wrapLines.
        if (this.orientation != 0 && this.orientation != 2 && this.orientation != 3 && this.orientation != 4) {
            if (this.orientation == 1) {
                // vertical columns running from right to left
                int lineStart = 0;
                int lineEnd = 0;
                double lineLength = 0.0D;
                // Example: a width of 100 with a lineHeight of 12 allows floor(8.33) = 8 columns;
                // any text left after that is dropped.
                int maxColumns = (int) Math.floor((double) width / this.lineHeight);
                int[][] columns = new int[maxColumns][2];
                double[] columnLengths = new double[maxColumns];
                int columnCount = 0;
                boolean justifyColumns = verticalAlign == 3;
                boolean atLineStart = true;

                // A width narrower than one line holds no column, so nothing is drawn.
                for (int index = 0; index < this.chars.length && maxColumns > 0; ++index) {
                    // When justifying, leading spaces of a column are skipped by moving lineStart
                    // forward, so they take up no length.
                    if (justifyColumns && atLineStart) {
                        if (this.chars[index] == ' ') {
                            ++lineStart;
                            continue;
                        }

                        atLineStart = false;
                    }

                    if (this.chars[index] != '\n' && this.chars[index] != '\r') {
                        if (this.chars[index] == '\t') {
                            // Tabs are widened before their advance is read, so the tab stop is
                            // counted in the column length.
                            this.snapCharToGrid(lineStart, index);
                        }

                        double advance;
                        // CJK characters take a full lineHeight in a column, matching
                        // drawRotatedRange.
                        if (this.isCjk(this.chars[index])) {
                            advance = this.lineHeight;
                        } else {
                            advance = this.advances[index];
                        }

                        // Adding this character would overrun the height, so the column ends at
                        // the previous character; the end index is inclusive.
                        if (lineLength + advance > (double) height) {
                            lineEnd = index - 1;
                            if (justifyColumns) {
                                // When justifying, trailing spaces are removed from the column and
                                // from its length.
                                for (int position = lineEnd; position >= lineStart && this.chars[position] == ' '; --position) {
                                    lineLength -= this.advances[position];
                                    --lineEnd;
                                }
                            }

                            columns[columnCount][0] = lineStart;
                            columns[columnCount][1] = lineEnd;
                            columnLengths[columnCount] = lineLength;
                            // Stops once every column slot is filled; the remaining characters are
                            // not drawn.
                            if (++columnCount == maxColumns) {
                                break;
                            }

                            // The character that did not fit starts the next column; when
                            // justifying, a space in that position is dropped instead.
                            lineStart = index;
                            lineLength = advance;
                            if (justifyColumns) {
                                if (this.chars[index] == ' ') {
                                    ++lineStart;
                                    lineLength = 0.0D;
                                    atLineStart = true;
                                } else {
                                    atLineStart = false;
                                }
                            }
                        } else {
                            lineLength += advance;
                        }
                    } else {
                        // A CR or LF closes the column, and its last index is the character before
                        // the break.
                        lineEnd = index - 1;
                        if (justifyColumns) {
                            for (int position = lineEnd; position >= lineStart && this.chars[position] == ' '; --position) {
                                lineLength -= this.advances[position];
                                --lineEnd;
                            }
                        }

                        columns[columnCount][0] = lineStart;
                        columns[columnCount][1] = lineEnd;
                        columnLengths[columnCount] = lineLength;
                        if (++columnCount == maxColumns) {
                            break;
                        }

                        // The next column starts at the break character itself, so its inclusive
                        // range includes the CR or LF, which drawRotatedRange skips.
                        lineStart = index;
                        lineLength = 0.0D;
                        atLineStart = true;
                    }
                }

                // Text left after the last break becomes a final column when a slot is still free.
                if (columnCount != maxColumns && lineEnd < this.chars.length - 1) {
                    columns[columnCount][0] = lineStart;
                    columns[columnCount][1] = this.chars.length - 1;
                    columnLengths[columnCount] = lineLength;
                    ++columnCount;
                }

                if (horizontalAlign != 2) {
                    // Example: 3 columns with linePitch 14 and leading 2 give 40. Centring in a
                    // width of 100 moves x by (100 + 40) / 2 = 70, since columns are drawn
                    // leftward from x.
                    int textWidth = (int) ((double) columnCount * this.linePitch) - this.leading;
                    if (textWidth < width) {
                        if (horizontalAlign == 1) {
                            x += (float) ((width + textWidth) / 2);
                        } else if (horizontalAlign == 0) {
                            x += (float) textWidth;
                        }
                    }
                } else {
                    x += (float) rectangle.width;
                }

                graphics.setFont(drawFont);
                // The first column lies one lineHeight to the left of x, and each later column
                // lies one linePitch further left.
                int columnX = (int) ((double) x - this.lineHeight);
                int columnY = (int) y;

                for (int column = 0; column < columnCount; ++column) {
                    int first = columns[column][0];
                    int last = columns[column][1];
                    // A column that is already the full height, or taller, starts at the top
                    // whatever the alignment.
                    if (verticalAlign != 0) {
                        if (columnLengths[column] < (double) height) {
                            if (verticalAlign == 1) {
                                columnY = (int) (y + ((double) height - columnLengths[column]) / 2.0D);
                            } else if (verticalAlign == 2) {
                                columnY = (int) (y + ((double) height - columnLengths[column]));
                            } else if (verticalAlign == 3) {
                                // spread the free space over the spaces of the column
                                double usedLength = 0.0D;
                                int spaceCount = 0;
                                // Spaces and the space left over are collected first, then the
                                // free height is split evenly between the spaces.
                                int[] spaces = new int[last - first + 1];

                                for (int position = first; position <= last; ++position) {
                                    if (this.chars[position] == ' ') {
                                        spaces[spaceCount++] = position;
                                    } else if (this.isCjk(this.chars[position])) {
                                        usedLength += this.lineHeight;
                                    } else {
                                        usedLength += this.advances[position];
                                    }
                                }

                                if (spaceCount > 0) {
                                    double spaceAdvance = ((double) height - usedLength) / (double) spaceCount;

                                    for (int space = 0; space < spaceCount; ++space) {
                                        // Justified space advances are written into the shared
                                        // advance table, so later measuring or drawing on this
                                        // instance sees the widened spaces.
                                        this.advances[spaces[space]] = spaceAdvance;
                                    }
                                }
                            }
                        } else {
                            columnY = (int) y;
                        }
                    } else {
                        columnY = (int) y;
                    }

                    this.drawRotatedRange(graphics, columnX, (double) columnY, first, last, underline, strikethrough, scale);
                    columnX = (int) ((double) columnX - this.linePitch);
                }
            }
        } else {
            // The wrapped text height, that is the lines times linePitch minus one leading, drives
            // vertical alignment for orientation 0 and horizontal placement for 2 and 4.
            int textHeight = this.wrapLines(graphics, rectangle, false, justify, justifyHint);
            graphics.setFont(drawFont);
            if (this.orientation == 0) {
                if (verticalAlign != 0 && textHeight < height) {
                    if (verticalAlign == 1) {
                        // Example: height 100 with a text height of 46 moves y down by 27 when
                        // centred, or by 54 when aligned to the bottom.
                        y += (double) ((height - textHeight) / 2);
                    } else if (verticalAlign == 2) {
                        y += (double) (height - textHeight);
                    }
                }

                int startY = (int) y;
                int left = (int) x;

                // Drawing stops at the first line whose bottom would reach the rectangle height;
                // the 0.001 lets a line that fits exactly still be drawn.
                for (int line = 0; line < this.lineCount && !(y - (double) startY + this.lineHeight - 0.001D >= (double) height); y += this.linePitch, ++line) {
                    int first = this.lineRanges[line * 2 + 0];
                    int last = this.lineRanges[line * 2 + 1];
                    float lineWidth;
                    if (this.containsArabic) {
                        lineWidth = (float) this.lineWidths[line];
                    } else if (graphics instanceof PdfGraphics2D) {
                        // For centred or far-aligned lines on PDF graphics the width is measured
                        // by the PDF graphics on the text with trailing CR and LF removed, not
                        // taken from the line breaker.
                        if (horizontalAlign != 1 && horizontalAlign != 2) {
                            lineWidth = (float) this.lineWidths[line];
                        } else {
                            int trimmedEnd;
                            for (trimmedEnd = last; trimmedEnd - 1 >= 0 && (this.chars[trimmedEnd - 1] == '\r' || this.chars[trimmedEnd - 1] == '\n'); --trimmedEnd) {
                            }

                            if (first >= 0 && trimmedEnd - first >= 0) {
                                String text = new String(this.chars, first, trimmedEnd - first);
                                lineWidth = ((PdfGraphics2D) graphics).getStringWidthPoint(text);
                            } else {
                                lineWidth = 0.0F;
                            }
                        }
                    } else {
                        lineWidth = (float) this.lineWidths[line];
                    }

                    // A line of zero width is skipped completely, including its underline.
                    if (lineWidth > 0.0F) {
                        if (horizontalAlign == 1) {
                            x = (float) left + ((float) width - lineWidth) / 2.0F;
                        } else if (horizontalAlign == 2) {
                            x = (float) left + (float) width - lineWidth;
                        }

                        // x changes only for centred and far alignment, so left and justified
                        // lines start at the rectangle's left edge.
                        this.drawText(graphics, x, y, first, last, underline, strikethrough, scale, scalePosition, horizontalAlign == 3);
                    }
                }
            } else if (this.orientation == 3) {
                // Orientation 3 is drawn upside down from the bottom upward, so y starts on the
                // lowest line and moves up.
                if (verticalAlign != 2) {
                    if (textHeight < height) {
                        if (verticalAlign == 1) {
                            y += (double) ((height - textHeight) / 2 + textHeight);
                        } else if (verticalAlign == 0) {
                            y += (double) textHeight;
                        }
                    }
                } else {
                    y += (double) rectangle.height;
                }

                int line = 0;
                // Drawing stops when a line's y falls below zero.
                for (int lineY = (int) y; line < this.lineCount && lineY >= 0; lineY = (int) ((double) lineY - this.linePitch), ++line) {
                    int first = this.lineRanges[line * 2 + 0];
                    int last = this.lineRanges[line * 2 + 1];
                    // For Arabic text that is centred or far-aligned, the line width is measured
                    // again with the current font and divided by scale to get back to unscaled
                    // units.
                    if (this.containsArabic && (horizontalAlign == 1 || horizontalAlign == 2)) {
                        int stringWidth = graphics.getFontMetrics().stringWidth(new String(this.chars, first, last - first));
                        this.lineWidths[line] = (int) ((double) stringWidth / scale);
                    }

                    int lineX;
                    if (horizontalAlign == 1) {
                        // Turned 180 degrees, each line is drawn from its right end leftward, so
                        // lineX is where the line's right end lands.
                        lineX = (int) (x + (float) ((width - this.lineWidths[line]) / 2 + this.lineWidths[line]));
                    } else if (horizontalAlign == 0) {
                        lineX = (int) (x + (float) this.lineWidths[line]);
                    } else {
                        lineX = (int) (x + (float) width);
                    }

                    this.drawText(graphics, (double) lineX, (double) lineY, first, last, underline, strikethrough, scale, true);
                }
            } else if (this.orientation == 2 || this.orientation == 4) {
                // For orientations 2 and 4, lines run down or up the rectangle, and textHeight
                // spans its width.
                int areaWidth = rectangle.width;
                int areaHeight = rectangle.height;
                if (this.orientation == 2) {
                    if (horizontalAlign != 2) {
                        if (textHeight < areaWidth) {
                            if (horizontalAlign == 1) {
                                x += (float) ((areaWidth + textHeight) / 2);
                            } else if (horizontalAlign == 0) {
                                x += (float) textHeight;
                            }
                        }
                    } else {
                        x += (float) rectangle.width;
                    }
                } else if (this.orientation == 4) {
                    if (horizontalAlign != 0) {
                        if (textHeight < areaWidth) {
                            if (horizontalAlign == 1) {
                                x += (float) ((areaWidth - textHeight) / 2);
                            } else if (horizontalAlign == 2) {
                                x += (float) (areaWidth - textHeight);
                            }
                        }
                    } else {
                        x = (float) rectangle.x;
                    }
                }

                // Orientation 2 places lines from the right edge leftward, and orientation 4
                // places them from the left edge rightward, starting at the bottom of the
                // rectangle.
                int lineX = (int) ((double) x - this.lineHeight);
                int lineY = (int) y;
                if (this.orientation == 4) {
                    lineX = (int) ((double) x + this.linePitch);
                    lineY = (int) y + rectangle.height;
                }

                // Drawing stops when lineX would become negative.
                for (int line = 0; line < this.lineCount && !((double) lineX - 0.001D < 0.0D); ++line) {
                    int first = this.lineRanges[line * 2 + 0];
                    int last = this.lineRanges[line * 2 + 1];
                    if (this.containsArabic && (horizontalAlign == 1 || horizontalAlign == 2)) {
                        int stringWidth = graphics.getFontMetrics().stringWidth(new String(this.chars, first, last - first));
                        this.lineWidths[line] = (int) ((double) stringWidth / scale);
                    }

                    if (this.orientation == 2) {
                        if (verticalAlign != 0) {
                            // Vertical alignment for turned lines uses each line's breaker width
                            // as its length along y.
                            if (this.lineWidths[line] < areaHeight) {
                                if (verticalAlign == 1) {
                                    lineY = (int) (y + (double) ((areaHeight - this.lineWidths[line]) / 2));
                                } else if (verticalAlign == 2) {
                                    lineY = (int) (y + (double) (areaHeight - this.lineWidths[line]));
                                }
                            } else {
                                lineY = (int) y;
                            }
                        } else {
                            lineY = (int) y;
                        }
                    } else if (this.orientation == 4) {
                        if (verticalAlign != 2) {
                            if (this.lineWidths[line] < areaHeight) {
                                if (verticalAlign == 1) {
                                    lineY = (int) (y + (double) areaHeight - (double) ((areaHeight - this.lineWidths[line]) / 2));
                                } else if (verticalAlign == 0) {
                                    lineY = (int) (y + (double) this.lineWidths[line]);
                                }
                            } else {
                                lineY = (int) y + rectangle.height;
                            }
                        } else {
                            lineY = (int) y + rectangle.height;
                        }
                    }

                    // Positions are scaled inside drawText because scalePosition is true.
                    this.drawText(graphics, (double) lineX, (double) lineY, first, last, underline, strikethrough, scale, true);
                    if (this.orientation == 4) {
                        lineX = (int) ((double) lineX + this.linePitch);
                    } else {
                        lineX = (int) ((double) lineX - this.linePitch);
                    }
                }
            }
        }

        graphics.setFont(font);
    }

    /**
     * Wraps without justification, so only the height is needed; with countOverflow set, lines
     * past the rectangle still add to the returned height.
     */
    public final int measureHeight(Graphics graphics, Rectangle rectangle, boolean countOverflow) {
        return this.wrapLines(graphics, rectangle, countOverflow, false, false);
    }

    /**
     * Breaks the text into lines for the rectangle and returns the text height, rounded up; a line
     * the breaker returns as empty makes it return the full height. It fills lineCount,
     * lineRanges, lineWidths, wrappedFlags and overflowIndex.
     */
    public final int wrapLines(Graphics graphics, Rectangle rectangle, boolean countOverflow, boolean justify, boolean justifyHint) {
        Font font = graphics.getFont();
        int size = font.getSize();
        // Arabic text is measured with the font at referenceSize, so the metrics the breaker gets
        // match the cached metrics.
        if (this.containsArabic) {
            font = font.deriveFont((float) FontSizeConverter.toFontSize(FontSizeConverter.fromFontSize(font.getSize())));
            graphics.setFont(new Font(font.getFontName(), font.getStyle(), this.referenceSize));
        }

        // Empty text returns a height of 0 before any line table is reset.
        if (this.chars.length == 0) {
            return 0;
        }

        // The breaker keeps its own position in the text, and every nextLine call fills range with
        // the next start and exclusive end.
        LineBreaker breaker = new LineBreaker(this, this.chars, this.charCount, justify, justifyHint, size, graphics.getFontMetrics());
        int width = rectangle.width;
        int height = rectangle.height;
        // For turned text, lines run along the rectangle's height, so the two sides are swapped.
        if (this.orientation == 2 || this.orientation == 4) {
            width = rectangle.height;
            height = rectangle.width;
        }

        float usedHeight = 0.0F;
        int lastVisibleEnd = 0;
        this.lineCount = 0;
        this.overflowIndex = -1;
        // Example: height 50 with linePitch 12 gives 4 full lines plus 1 for the partial remainder
        // of 2, so 5 slots.
        this.maxLines = (int) ((double) height / this.linePitch) + ((double) height % this.linePitch > 0.0D ? 1 : 0);
        this.lineRanges = new int[this.maxLines * 2];
        this.lineWidths = new int[this.maxLines];
        this.wrappedFlags = new boolean[this.maxLines];

        for (int line = 0; line < this.maxLines; ++line) {
            this.wrappedFlags[line] = false;
        }

        int[] range = new int[2];
        int storedLines = 0;
        // A rectangle with no height gets no line slots, and the method returns 0 without breaking
        // lines.
        if (this.lineRanges.length == 0) {
            graphics.setFont(font);
            return 0;
        }

        while (breaker.nextLine(this, width, range)) {
            // A line with no characters ends wrapping and reports the whole height as used.
            if (range[0] == range[1]) {
                graphics.setFont(font);
                return height;
            }

            // Example: lineHeight 10 and linePitch 12 in a height of 50 fit lines starting at 0,
            // 12, 24 and 36; the line starting at 48 would end at 58, so overflow is recorded at
            // the end of the line before it.
            if ((double) usedHeight + this.lineHeight - 0.001D >= (double) height) {
                this.overflowIndex = lastVisibleEnd;
                if (!countOverflow) {
                    break;
                }
            } else {
                ++this.lineCount;
            }

            // When even the first line overflowed, lineCount is still 0, so its flag goes to slot
            // 0.
            if (this.lineCount < this.maxLines && this.lineCount != 0) {
                this.wrappedFlags[this.lineCount - 1] = breaker.wrapped;
            } else if (this.lineCount == 0) {
                this.wrappedFlags[0] = breaker.wrapped;
            }

            // Only maxLines ranges are stored. With countOverflow set, lines after that are
            // counted in the height but not recorded.
            if (storedLines < this.maxLines) {
                this.lineRanges[storedLines * 2 + 0] = range[0];
                this.lineRanges[storedLines * 2 + 1] = range[1];
                this.lineWidths[storedLines] = (int) breaker.lineWidth;
                if (this.overflowIndex < 0) {
                    lastVisibleEnd = range[1];
                }
            }

            // Every line returned, stored or not, adds a full linePitch, and the final leading is
            // taken off afterwards.
            usedHeight = (float) ((double) usedHeight + this.linePitch);
            ++storedLines;
        }

        // Example: 4 lines at pitch 12 with leading 2 give 48 - 2 = 46.
        float textHeight = usedHeight - (float) this.leading;
        graphics.setFont(font);
        return (int) Math.ceil(textHeight);
    }

    private final void drawSegment(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Returns true when the upper-cased name is not in FontRegistry.fontNames; layoutScaled then
     * measures a bold font of that name as plain.
     */
    public final boolean isUsableFont(String fontName) {
        return !FontRegistry.fontNames.contains(fontName.toUpperCase());
    }

    /**
     * These static accessors give code in the same package read access to private state, and the
     * arrays are returned as the fields themselves.
     */
    static final boolean hasArabicText(WrappedTextRenderer renderer) {
        return renderer.containsArabic;
    }

    static final int lineCountOf(WrappedTextRenderer renderer) {
        return renderer.lineCount;
    }

    static final boolean[] wrappedFlagsOf(WrappedTextRenderer renderer) {
        return renderer.wrappedFlags;
    }

    static final double[] advancesOf(WrappedTextRenderer renderer) {
        return renderer.advances;
    }
}
