package com.syroria.jdf.db;

public class JDFResultSet {
}
