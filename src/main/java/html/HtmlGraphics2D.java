package html;

public class HtmlGraphics2D extends app.render.ItemGraphics2D {
}
