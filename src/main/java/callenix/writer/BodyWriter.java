package callenix.writer;

public class BodyWriter {
}
