/*
 * Offers GZIP compression, hybrid RSA/AES encryption and Base64 encoding as separate calls that
 * keep no state. The bean name encryptionUtils is the one RSAEncryptionUtil asks for by qualifier.
 * The test opens encrypt's output again with the matching private key.
 */
package de.is2.upad.encryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.springframework.stereotype.Component;

@Component("encryptionUtils")
public class EncryptionUtils implements IEncryptionUtils {

	@Override
	public byte[] compress(byte[] data) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		}
		// GZIP writes its trailer when the stream closes, so the bytes are read only after the try
		// block.
		return out.toByteArray();
	}

	/**
	 * Output: a fresh AES-128 key encrypted with RSA/ECB/PKCS1Padding under the public key, then a
	 * random 16-byte IV, then the data under AES/CBC/PKCS5Padding.
	 */
	@Override
	public byte[] encrypt(byte[] data, String publicKey) throws GeneralSecurityException {
		final KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		// A new key and IV on every call make two encryptions of the same data differ.
		final SecretKey aesKey = generator.generateKey();
		final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE,
				KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
		final byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		final Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The RSA block is as long as the key's modulus, which is 256 bytes for a 2048-bit key. A
		// reader therefore finds the IV at byte 256 and the cipher text at byte 272.
		out.writeBytes(rsa.doFinal(aesKey.getEncoded()));
		out.writeBytes(iv);
		out.writeBytes(aes.doFinal(data));
		return out.toByteArray();
	}

	@Override
	public byte[] base64encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
