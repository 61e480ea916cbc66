package callenix.writer;

/**
 * Token tables of the document format. Each row is a type code; column 0 holds the "2002" token
 * and column 1 the token of the newer versions.
 */
public interface Cell {
	/** Border line types, indexed by the border type code. */
	public static final String[][] BORDER_TYPES = {
		{ "None", "None" },
		{ "Solid", "Solid" },
		{ "Dash", "Dash" },
		{ "Dot", "Dot" },
		{ "DashDot", "DashDot" },
		{ "DashDotDot", "DashDotDot" },
		{ "LongDash", "LongDash" },
		{ "Circle", "Circle" },
		{ "DoubleSlim", "DoubleSlim" },
		{ "SlimThick", "SlimThick" },
		{ "ThickSlim", "ThickSlim" },
		{ "SlimThickSlim", "SlimThickSlim" }
	};

	/** Paragraph alignments, indexed by the alignment code. */
	public static final String[][] ALIGN_TYPES = {
		{ "Justify", "Justify" },
		{ "Left", "Left" },
		{ "Right", "Right" },
		{ "Center", "Center" },
		{ "Distribute", "Distribute" },
		{ "DistributeSpace", "DistributeSpace" }
	};

	/** Vertical alignments, indexed by the alignment code. */
	public static final String[][] VERT_ALIGN_TYPES = {
		{ "Baseline", "Baseline" },
		{ "Top", "Top" },
		{ "Center", "Center" },
		{ "Bottom", "Bottom" }
	};
}
