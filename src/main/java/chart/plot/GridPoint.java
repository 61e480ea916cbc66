package chart.plot;

public class GridPoint {
}
