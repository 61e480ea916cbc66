package brivovik;

public class TextCell {
}
