package com.syroria.report.repository.item;

public class CellItem extends ReportItem {
}
