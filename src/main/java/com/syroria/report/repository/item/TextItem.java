package com.syroria.report.repository.item;

public class TextItem extends ReportItem {
}
