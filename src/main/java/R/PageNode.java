package R;

public class PageNode {
}
