package util;

public class BorderFactory {
}
