package com.mx.torvazo.utils.base64;

import java.nio.charset.Charset;

/**
 * Base64 of text, the transport form of the "data"/"callbackdata" payloads and shared URLs:
 * encode turns the UTF-8 bytes of a text into standard Base64 on one line, decode reverses it.
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(UTF8), android.util.Base64.NO_WRAP);
	}

	public static String decode(String base64) {
		return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), UTF8);
	}
}
