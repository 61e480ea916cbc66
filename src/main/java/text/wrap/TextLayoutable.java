package text.wrap;

public interface TextLayoutable {
}
