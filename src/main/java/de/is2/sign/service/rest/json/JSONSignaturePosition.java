package de.is2.sign.service.rest.json;

import lombok.Data;

/**
 * Size of the signature field; the rendered picture takes it.
 */
@Data
public class JSONSignaturePosition {

	private double w;
	private double h;
}
