package chart.plot;

public class HLine implements Cloneable {
}
