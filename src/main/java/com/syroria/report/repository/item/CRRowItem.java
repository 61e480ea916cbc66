package com.syroria.report.repository.item;

public class CRRowItem extends ColumnItem {
}
