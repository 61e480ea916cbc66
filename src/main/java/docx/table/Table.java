package docx.table;

public class Table {
}
