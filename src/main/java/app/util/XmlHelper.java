package app.util;

public class XmlHelper {
}
