package R;

public class ObjectTable {
}
