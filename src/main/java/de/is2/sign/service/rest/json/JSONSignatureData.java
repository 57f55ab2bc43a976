/*
 * Lombok bean holding the client id and platform, the location and a list of line segments.
 */
package de.is2.sign.service.rest.json;

import java.util.List;

import lombok.Data;

@Data
public class JSONSignatureData {

	private String clientid;
	private String clientplatform;
	private String location;
	private List<JSONSignatureLine> lines;
}
