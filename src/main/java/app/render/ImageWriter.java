package app.render;

public class ImageWriter {
}
