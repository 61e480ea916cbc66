package callenix.writer;

/** Inline-control data of a text run; passed through to BodyWriter. */
public class ControlInfo {
}
