package callenix.writer;

public class ColorUtil {
}
