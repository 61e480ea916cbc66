package chart.plot;

public class LabelFormatter {
}
