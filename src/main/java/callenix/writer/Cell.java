package callenix.writer;

public interface Cell {
}
