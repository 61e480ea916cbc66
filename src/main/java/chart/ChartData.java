package chart;

public class ChartData {
}
