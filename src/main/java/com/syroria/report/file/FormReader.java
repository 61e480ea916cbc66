package com.syroria.report.file;

public class FormReader {
}
