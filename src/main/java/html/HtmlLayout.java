package html;

public class HtmlLayout {
}
