package common;

public class MessageCatalog {
}
