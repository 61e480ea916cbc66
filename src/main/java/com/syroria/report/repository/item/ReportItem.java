package com.syroria.report.repository.item;

public class ReportItem implements Cloneable {
}
