package callenix.writer;

public class FontFaceSet {
}
