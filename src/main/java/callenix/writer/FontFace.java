package callenix.writer;

public class FontFace {
}
