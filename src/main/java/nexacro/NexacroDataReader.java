package nexacro;

public class NexacroDataReader {
}
