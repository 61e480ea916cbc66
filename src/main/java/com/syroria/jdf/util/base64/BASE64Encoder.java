package com.syroria.jdf.util.base64;

import java.util.Base64;

/**
 * Base64 in the MIME layout: lines of at most 76 characters separated by CRLF, no line break
 * after the last line.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		if (data == null)
			return "";
		return Base64.getMimeEncoder().encodeToString(data);
	}
}
