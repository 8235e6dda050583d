package com.mx.torvazo.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of text as 32 upper-case hex digits (the form the server keeps
	 * passwords in: GetInterFace.Login and changePwd send upper-case MD5 hex).
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				int b = digest[i] & 0xff;
				out[i * 2] = HEX[b >>> 4];
				out[i * 2 + 1] = HEX[b & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
