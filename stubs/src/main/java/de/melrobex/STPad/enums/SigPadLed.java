// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
package de.melrobex.STPad.enums;

public enum SigPadLed {
	LED_OFF, LED_GREEN, LED_YELLOW
}
