package print;

public class PrintGraphics2D extends app.render.ItemGraphics2D {
}
