package de.is2.upad.security;

import de.is2.upad.encryption.IEncryptionUtils;
import de.is2.upad.insigncom.IStatusKeeper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Encrypts checksums with the signing service's public key.
 */
@Component
public class RSAEncryptionUtil {

	@Autowired
	@Qualifier("encryptionUtils")
	private IEncryptionUtils encryptionUtils;

	@Autowired
	private IStatusKeeper status;

	public String createEncryptedChecksum(String checksum) throws GeneralSecurityException {
		return new String(encryptionUtils.base64encode(
				encryptionUtils.encrypt(checksum.getBytes(StandardCharsets.UTF_8), status.getPublicKey())), StandardCharsets.UTF_8);
	}

	/**
	 * The data, then ":::" and the encrypted checksum over the data's checksum, the one-time password
	 * and the picture, so that the service can check all three together.
	 */
	public String getSignatureCheckString(String checksum, String oneTimePassword, String bitmap, String data)
			throws GeneralSecurityException {
		return data + ":::" + createEncryptedChecksum(SHA256Checksum.createChecksum(checksum + oneTimePassword + bitmap));
	}
}
