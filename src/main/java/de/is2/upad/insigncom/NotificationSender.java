/*
 * Both calls go through post, which opens a new HTTP connection for each request and sends the
 * body as UTF-8 JSON. Any status outside 200–299 becomes an IOException. Nothing is retried, and
 * no state is kept besides the injected URL and JSON helper.
 */
package de.is2.upad.insigncom;

import de.is2.sign.service.rest.json.JSONStoreSignature;
import de.is2.upad.comhelper.JsonHelper;
import de.is2.upad.logging.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Posts to the signing service at upad.server.url: the signature to /signature, a cancel to /cancel.
 */
@Component
public class NotificationSender implements INotificationSender {

	@Value("${upad.server.url}")
	private String url;

	@Autowired
	private JsonHelper json;

	@Override
	public void sendSignatureData(JSONStoreSignature signature) throws IOException, URISyntaxException {
		post("/signature", json.object2String(signature));
	}

	@Override
	public void cancelNotification() throws IOException, URISyntaxException {
		post("/cancel", "");
	}

	private void post(String path, String body) throws IOException, URISyntaxException {
		Log.jlog.debug("Sende an " + url + path);
		// The path is appended as text: a base ending in /upad yields /upad/signature, while a
		// trailing slash on the base would give //signature.
		final HttpURLConnection connection = (HttpURLConnection) new URI(url + path).toURL().openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		final int status = connection.getResponseCode();
		connection.disconnect();
		// Integer division maps 200–299 to 2. A 404 fails with this message, which the bridge
		// passes on.
		if (status / 100 != 2)
			throw new IOException("Signaturdienst antwortet " + status + " auf " + path);
	}
}
