/*
 * Lombok bean with getters, setters and value equality for client fields, the document checksum
 * and name, location, the field size and an array of line segments.
 */
package de.is2.sign.service.rest.json;

import lombok.Data;

@Data
public class JSONEncryptedSignatureData {

	private String imei;
	private String clientplatform;
	private String clientid;
	private String clientip;
	private String clienttimestamp;
	private String dokumentchecksum;
	private String dokumentname;
	private String id;
	private String location;
	private String transaktionsnummer;
	private String useragent;
	private JSONSignaturePosition position;
	private JSONSignatureLine[] lines;
}
