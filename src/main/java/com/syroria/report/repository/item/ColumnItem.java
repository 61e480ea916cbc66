package com.syroria.report.repository.item;

public class ColumnItem extends ReportItem {
}
