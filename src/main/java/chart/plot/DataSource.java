package chart.plot;

public class DataSource {
}
