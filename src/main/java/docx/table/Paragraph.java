package docx.table;

public class Paragraph {
}
