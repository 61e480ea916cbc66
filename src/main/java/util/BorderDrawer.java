package util;

public class BorderDrawer {
}
