package pdf;

public class PdfGraphics2D2 extends app.render.ItemGraphics2D {
}
