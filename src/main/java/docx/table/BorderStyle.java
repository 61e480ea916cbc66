package docx.table;

public class BorderStyle {
}
