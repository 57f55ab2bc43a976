/*
 * Lombok bean for a pad's version, serial number, model and connection type.
 */
package de.is2.upad.generic;

import lombok.Data;

@Data
public class PadIDData {

	private String version;
	private String serialNumber;
	private String modelType;
	private String modelName;
	private String connectionType;
}
