package R;

public class LineEntry {
}
