package R;

public class BorderEntry {
}
