package com.syroria.xls;

public class XLSGraphics2D extends app.render.ItemGraphics2D {
}
