// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
package de.melrobex.STPad.api.events;

/** One pen stroke: the samples taken between putting the pen down and lifting it. */
public class SignDataAddedEvent {

	public final SignPoint[] points;

	public SignDataAddedEvent(SignPoint[] points) {
		this.points = points;
	}
}
