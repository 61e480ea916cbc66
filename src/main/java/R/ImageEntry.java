package R;

public class ImageEntry {
}
