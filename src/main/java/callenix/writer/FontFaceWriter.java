package callenix.writer;

public class FontFaceWriter {
}
