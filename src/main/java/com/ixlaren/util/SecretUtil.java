package com.ixlaren.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Client.login hashes the password with encryptToSHA, and SDKClientImpl builds the whitelist mac
 * with it.
 */
public class SecretUtil {

	/**
	 * Lower-case hex of the SHA digest of the UTF-8 bytes of text.
	 */
	public static String encryptToSHA(String text) {
		try {
			// "SHA" is the Java name for SHA-1, whose 20 bytes give 40 hex characters.
			byte[] digest = MessageDigest.getInstance("SHA").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps each byte's leading zero, so 0x0a becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
