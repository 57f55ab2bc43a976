package de.is2.upad.insigncom;

import de.is2.sign.service.rest.json.JSONStoreSignature;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Tells the signing service about a signature or a cancelled one.
 */
public interface INotificationSender {

	void sendSignatureData(JSONStoreSignature signature) throws IOException, URISyntaxException;

	void cancelNotification() throws IOException, URISyntaxException;
}
