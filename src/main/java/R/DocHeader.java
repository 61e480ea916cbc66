package R;

public class DocHeader {
}
