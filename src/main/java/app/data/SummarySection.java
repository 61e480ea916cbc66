package app.data;

/**
 * A summary section: the bands after the detail rows.
 */
public class SummarySection extends DetailSection {
}
