package engine;

public class XmlWriter {
}
