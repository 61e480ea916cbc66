package com.syroria.report.file;

public class PropertiesLoader {
}
