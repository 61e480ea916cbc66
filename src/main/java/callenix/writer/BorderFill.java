package callenix.writer;

public class BorderFill {
}
