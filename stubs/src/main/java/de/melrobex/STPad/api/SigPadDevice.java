// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
// pen(...) plays the pen on the pad: pressure 0 means the pen is lifted.
package de.melrobex.STPad.api;

import de.melrobex.STPad.enums.SigPadLed;
import lombok.Getter;

import java.awt.image.BufferedImage;

@Getter
public class SigPadDevice {

	private final int modelType;
	private final String serialNumber;
	private final String version = "1.0";
	private final String modelName;
	private final int connectionType = 0;
	/** What the pad's 320x160 display shows and the colour of its LED. */
	private final BufferedImage display = SigPadApi.blank();
	SigPadLed led = SigPadLed.LED_OFF;

	/** The SigPadApi that has this device open. */
	SigPadApi api;

	SigPadDevice(int modelType) {
		this.modelType = modelType;
		this.serialNumber = "SN" + (1000 + modelType);
		this.modelName = modelType <= 2 ? "Sigma" : modelType <= 12 ? "Omega" : "Alpha";
	}

	public void pen(int x, int y, int pressure, long timestamp) {
		if (api != null)
			api.pen(x, y, pressure, timestamp);
	}
}
