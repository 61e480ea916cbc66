package app.render;

public class GraphicsWrapper extends ItemGraphics2D {
}
