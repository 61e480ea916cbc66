package callenix.writer;

public class CharShape {
}
