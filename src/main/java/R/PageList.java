package R;

public class PageList {
}
