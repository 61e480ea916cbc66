package chart.plot;

public class LabelEntry {
}
