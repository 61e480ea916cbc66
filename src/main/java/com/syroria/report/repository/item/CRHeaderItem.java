package com.syroria.report.repository.item;

public class CRHeaderItem extends ColumnItem {
}
