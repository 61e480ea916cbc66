package app.render;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes a page image to a stream.
 */
public class ImageWriter {

	/** Writes the image as PNG and flushes the stream. */
	public static void write(OutputStream out, BufferedImage image) throws IOException {
		ImageIO.write(image, "png", out);
		out.flush();
	}
}
