package common;

public class FontRegistry {
}
