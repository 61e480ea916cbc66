package docx.table;

public class XmlValues {
}
