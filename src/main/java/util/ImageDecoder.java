package util;

public class ImageDecoder {
}
