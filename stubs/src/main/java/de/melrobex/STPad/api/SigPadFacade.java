// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
// The connected pads are the model types listed in the system property stpad.models
// (comma-separated, default 1 for one Sigma pad, empty for no pad).
package de.melrobex.STPad.api;

import de.melrobex.STPad.api.exceptions.SigPadApiException;

import java.util.Arrays;

public class SigPadFacade {

	private static final SigPadFacade INSTANCE = new SigPadFacade();

	private SigPadDevice[] devices;

	public static SigPadFacade getInstance() {
		return INSTANCE;
	}

	public void initializeApi() throws SigPadApiException {
		final String models = System.getProperty("stpad.models", "1").trim();
		devices = models.isEmpty() ? new SigPadDevice[0]
				: Arrays.stream(models.split(",")).map(m -> new SigPadDevice(Integer.parseInt(m.trim()))).toArray(SigPadDevice[]::new);
	}

	public SigPadDevice[] getSignatureDevices() throws SigPadApiException {
		if (devices == null)
			throw new SigPadApiException("API not initialized");
		return devices;
	}

	public SigPadDevice[] getSignatureDevices(String interfaces) throws SigPadApiException {
		return getSignatureDevices();
	}
}
