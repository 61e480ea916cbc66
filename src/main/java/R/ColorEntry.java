package R;

public class ColorEntry {
}
