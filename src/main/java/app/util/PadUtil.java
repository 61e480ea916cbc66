package app.util;

public class PadUtil {
}
