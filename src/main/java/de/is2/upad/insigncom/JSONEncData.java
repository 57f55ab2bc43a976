package de.is2.upad.insigncom;

import de.is2.sign.service.rest.json.JSONEncryptedSignatureData;
import lombok.Data;

/**
 * The signature data as it is encrypted for the signing service.
 */
@Data
public class JSONEncData {

	private JSONEncryptedSignatureData data;
}
