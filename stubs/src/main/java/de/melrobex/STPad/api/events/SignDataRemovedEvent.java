// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
package de.melrobex.STPad.api.events;

public class SignDataRemovedEvent {
}
