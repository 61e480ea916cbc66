package callenix.writer;

public class ParaShape {
}
