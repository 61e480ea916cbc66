package com.syroria.report.export.urf;

public class UrfGraphics2D extends app.render.ItemGraphics2D {
}
