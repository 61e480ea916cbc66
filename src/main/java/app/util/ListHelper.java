package app.util;

public class ListHelper {
}
