package app.data;

/**
 * A header section: its bands fit between the top and the bottom limit of the section on the
 * current page.
 */
public class HeaderSection extends DetailSection {
	protected int limit;
	protected int top;

	/** Bottom limit for the bands. */
	public int getLimit() {
		return limit;
	}

	public int getTop() {
		return top;
	}
}
