package text.wrap;

public class LineBreaker {
}
