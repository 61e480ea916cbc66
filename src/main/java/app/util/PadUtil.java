package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Request value encoding and padding.
 */
public class PadUtil {

	/**
	 * The "deflater" request encoding: the UTF-8 bytes of s, zlib-compressed (default Deflater,
	 * zlib header), as Base64 text (so the value is ASCII). A server reverses it with Base64
	 * decode, Inflater, UTF-8. Null counts as "".
	 */
	public static String deflate(String s) {
		if (s == null)
			s = "";
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(bout, new Deflater());
			out.write(s.getBytes("UTF-8"));
			out.close();
			return Base64.getEncoder().encodeToString(bout.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pads s on the right with spaces to length n (never truncates); null counts as "". */
	public static String rpad(String s, int n) {
		StringBuffer sb = new StringBuffer(s == null ? "" : s);
		while (sb.length() < n)
			sb.append(' ');
		return sb.toString();
	}
}
