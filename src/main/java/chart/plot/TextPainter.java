package chart.plot;

public class TextPainter {
}
