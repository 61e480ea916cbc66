package callenix.writer;

public class DocInfoWriter {
}
