package logging;

public class DataLogger {
}
