package com.syroria.report.export.pptx;

public class PptxGraphics2D extends app.render.ItemGraphics2D {
}
