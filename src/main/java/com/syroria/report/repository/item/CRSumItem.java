package com.syroria.report.repository.item;

public class CRSumItem extends ColumnItem {
}
