package app.util;

public class ResponseParser {
}
