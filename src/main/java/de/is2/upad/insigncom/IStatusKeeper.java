package de.is2.upad.insigncom;

import de.is2.sign.service.rest.json.JSONSignaturePosition;

/**
 * The current signing request of the signing service.
 */
public interface IStatusKeeper {

	String getInfostring();

	/** Base64 of the signing service's X.509 RSA public key. */
	String getPublicKey();

	JSONSignaturePosition getPositionobj();

	boolean isHasChecksum();

	String getOneTimePassword();

	String getDocchecksum();

	String getDocname();

	String getSignatureID();

	String getTan();
}
