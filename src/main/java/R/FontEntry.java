package R;

public class FontEntry {
}
