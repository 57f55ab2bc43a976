// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
// pen(...) plays the pen on the pad: pressure 0 means the pen is lifted.
package de.melrobex.STPad.api;

import lombok.Getter;

@Getter
public class SigPadDevice {

	private final int modelType;
	private final String serialNumber;
	private final String version = "1.0";
	private final String modelName;
	private final int connectionType = 0;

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
