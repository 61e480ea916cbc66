package app.data;

public class SummarySection extends DetailSection {
}
