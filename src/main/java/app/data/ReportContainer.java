package app.data;

public class ReportContainer implements Cloneable {
}
