// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
package de.melrobex.STPad.api.events;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SignPoint {

	private final int x;
	private final int y;
	private final int pressure;
	private final long timestamp;
}
