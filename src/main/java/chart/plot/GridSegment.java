package chart.plot;

public class GridSegment {
}
