package com.syroria.jdf.util;

public class Convert {
}
