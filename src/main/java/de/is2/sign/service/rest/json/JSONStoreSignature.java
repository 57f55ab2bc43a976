/*
 * JSON body that NotificationSender posts to /signature: the picture, the encrypted data, the
 * statistics and the plain lines.
 */
package de.is2.sign.service.rest.json;

import lombok.Data;

@Data
public class JSONStoreSignature {

	private String signatureBitmap;
	private String signatureDataEncrypted;
	private JSONSignatureInfo signatureInfo;
	private JSONSignatureData signaturedata;
}
