package callenix.writer;

/**
 * A paragraph shape: alignment (index into Cell.ALIGN_TYPES), left indent, line spacing (percent)
 * and left and right margins.
 */
public class ParaShape {
	private int alignment;
	private int leftIndent;
	private int lineSpacing;
	private int leftMargin;
	private int rightMargin;

	public ParaShape() {
		this(0, 0, 160, 0, 0);
	}

	public ParaShape(int alignment, int leftIndent, int lineSpacing, int leftMargin, int rightMargin) {
		this.alignment = alignment;
		this.leftIndent = leftIndent;
		this.lineSpacing = lineSpacing;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
	}

	public int getAlignment() {
		return alignment;
	}

	public int getLeftIndent() {
		return leftIndent;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}
}
