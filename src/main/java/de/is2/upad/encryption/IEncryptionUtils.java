package de.is2.upad.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface IEncryptionUtils {

	/** GZIP */
	byte[] compress(byte[] data) throws IOException;

	/** Encrypts data of any length with the Base64 X.509 RSA public key. */
	byte[] encrypt(byte[] data, String publicKey) throws GeneralSecurityException;

	byte[] base64encode(byte[] data);
}
