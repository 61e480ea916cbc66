package app.util;

public class TempFiles {
}
