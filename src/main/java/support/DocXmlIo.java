package support;

public class DocXmlIo {
}
