package text.wrap;

/**
 * A text that can be laid out in lines inside a rectangle and drawn there
 * (WrappedTextRenderer).
 */
public interface TextLayoutable {
}
