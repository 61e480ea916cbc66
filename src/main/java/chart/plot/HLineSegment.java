package chart.plot;

public class HLineSegment {
}
