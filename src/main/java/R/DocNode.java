package R;

public abstract class DocNode {
}
