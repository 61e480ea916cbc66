package com.syroria.report.repository.item;

public class CRSumHeaderItem extends ColumnItem {
}
