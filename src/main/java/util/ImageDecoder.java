package util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * Decodes images (the formats ImageIO reads) and the simple operations that painting needs:
 * rotation, resizing, cropping to a box and filling a transparent background.
 */
public class ImageDecoder {

	/** The image in bytes, or null when it cannot be decoded. */
	public static BufferedImage decode(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The image read from connection (path names it in errors); a non-empty session is sent as
	 * the session cookie.
	 */
	public static BufferedImage decode(URLConnection connection, String path, String session) throws IOException {
		if (connection == null) {
			throw new IOException("no connection for " + path);
		}
		if (session != null && session.length() > 0) {
			try {
				connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
			} catch (IllegalStateException e) {
				// already connected
			}
		}
		InputStream in = connection.getInputStream();
		try {
			BufferedImage image = ImageIO.read(in);
			if (image == null) {
				throw new IOException("not an image: " + path);
			}
			return image;
		} finally {
			in.close();
		}
	}

	/**
	 * The image turned clockwise by rotation, in degrees (90, 180, 270) or in quarter turns
	 * (1 to 3).
	 */
	public static BufferedImage rotate(Image image, int rotation) {
		int quarters = Math.abs(rotation) < 4 ? rotation : rotation / 90;
		quarters = ((quarters % 4) + 4) % 4;
		BufferedImage src = toBuffered(image);
		if (quarters == 0) {
			return src;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		boolean swap = quarters % 2 == 1;
		BufferedImage dst = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		AffineTransform at = new AffineTransform();
		if (quarters == 1) {
			at.translate(h, 0);
		} else if (quarters == 2) {
			at.translate(w, h);
		} else {
			at.translate(0, w);
		}
		at.rotate(quarters * Math.PI / 2);
		g.drawImage(src, at, null);
		g.dispose();
		return dst;
	}

	/** The image scaled to w by h. */
	public static BufferedImage resize(Image image, int w, int h) {
		BufferedImage dst = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, Math.max(w, 1), Math.max(h, 1), null);
		g.dispose();
		return dst;
	}

	/** The top left part of the image that fits in w by h (the image is not scaled). */
	public static BufferedImage fit(Image image, int w, int h) {
		BufferedImage src = toBuffered(image);
		int fw = Math.max(1, Math.min(src.getWidth(), w));
		int fh = Math.max(1, Math.min(src.getHeight(), h));
		BufferedImage dst = new BufferedImage(fw, fh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}

	/** An opaque copy of image with its transparent parts painted in color. */
	public static BufferedImage fillBackground(BufferedImage image, Color color) {
		BufferedImage dst = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return dst;
	}

	/** The image encoded as PNG. */
	public static byte[] png(Image image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(toBuffered(image), "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static BufferedImage toBuffered(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		int w = Math.max(1, image.getWidth(null));
		int h = Math.max(1, image.getHeight(null));
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return b;
	}
}
