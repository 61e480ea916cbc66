package R;

public class XmlAttrs {
}
