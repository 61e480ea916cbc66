package com.syroria.report.export.urf;

public class TextCell {
}
