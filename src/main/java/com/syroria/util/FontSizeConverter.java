package com.syroria.util;

public class FontSizeConverter {
}
