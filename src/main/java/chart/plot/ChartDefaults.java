package chart.plot;

public class ChartDefaults {
}
