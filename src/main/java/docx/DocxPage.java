package docx;

public class DocxPage extends app.render.ItemGraphics2D {
}
