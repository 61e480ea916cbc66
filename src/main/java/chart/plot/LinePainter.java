package chart.plot;

public class LinePainter {
}
