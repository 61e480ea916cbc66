package callenix.writer;

public class ControlInfo {
}
