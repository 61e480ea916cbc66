package util;

public class FontFactory {
}
