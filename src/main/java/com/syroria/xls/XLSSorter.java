package com.syroria.xls;

public class XLSSorter {
}
