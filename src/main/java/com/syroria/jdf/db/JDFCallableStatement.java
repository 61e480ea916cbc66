package com.syroria.jdf.db;

public class JDFCallableStatement {
}
