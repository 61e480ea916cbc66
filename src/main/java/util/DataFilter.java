package util;

public class DataFilter {
}
