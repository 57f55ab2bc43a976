package de.is2.upad.insigncom;

import de.is2.sign.service.rest.json.JSONSignaturePosition;
import lombok.Getter;
import lombok.Setter;

import org.springframework.stereotype.Component;

/**
 * Holds the current signing request; the start fills it from the request file.
 */
@Component
@Getter
@Setter
public class StatusKeeper implements IStatusKeeper {

	private String infostring;
	private String publicKey;
	private JSONSignaturePosition positionobj;
	private boolean hasChecksum;
	private String oneTimePassword;
	private String docchecksum;
	private String docname;
	private String signatureID;
	private String tan;
}
