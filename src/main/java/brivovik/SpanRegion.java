package brivovik;

public class SpanRegion {
}
