package com.syroria.report.repository.item;

public class CRTitleItem extends ColumnItem {
}
