/*
 * Hashes text with SHA-256 for the signature check values.
 */
package de.is2.upad.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SHA256Checksum {

	/** Lower-case hex SHA-256 of the UTF-8 bytes. */
	public static String createChecksum(String text) throws NoSuchAlgorithmException {
		// The result is always 64 hex characters, and every Java platform must offer SHA-256.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
