package app.stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.error.ReportException;

/**
 * Framing of the DRM form path: a string is a 4-byte big-endian length then that many UTF-8
 * bytes; a blob is the same with raw bytes. The payload of that path is encrypted under a
 * licence, which this engine does not hold: decodeFile always refuses.
 */
public class TextCell {

	public static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes("UTF-8");
		writeInt(out, b.length);
		out.write(b);
		out.flush();
	}

	/** One byte (0..255), or -1 at the end of the stream. */
	public static int read(InputStream in) throws IOException {
		return in.read();
	}

	public static int readInt(InputStream in) throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			int b = in.read();
			if (b < 0)
				throw new IOException("TextCell: unexpected end of stream");
			v = (v << 8) | b;
		}
		return v;
	}

	public static String readString(InputStream in) throws IOException {
		return new String(readBytes(in, readInt(in)), "UTF-8");
	}

	/** Reads one length-prefixed blob into the file at path. */
	public static void readToFile(InputStream in, String path) throws IOException {
		byte[] b = readBytes(in, readInt(in));
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(b);
		} finally {
			out.close();
		}
	}

	/** Decrypts src into dst: licence-gated, always refused. */
	public static void decodeFile(File src, String dst) throws ReportException {
		throw new ReportException("[LICENSE_ERROR] the DRM form path is not available");
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write((v >>> 24) & 255);
		out.write((v >>> 16) & 255);
		out.write((v >>> 8) & 255);
		out.write(v & 255);
	}

	private static byte[] readBytes(InputStream in, int len) throws IOException {
		if (len < 0)
			throw new IOException("TextCell: bad length " + len);
		byte[] b = new byte[len];
		int off = 0;
		while (off < len) {
			int n = in.read(b, off, len - off);
			if (n < 0)
				throw new IOException("TextCell: unexpected end of stream");
			off += n;
		}
		return b;
	}
}
