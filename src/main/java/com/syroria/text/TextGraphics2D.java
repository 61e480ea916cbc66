package com.syroria.text;

public class TextGraphics2D extends app.render.ItemGraphics2D {
}
