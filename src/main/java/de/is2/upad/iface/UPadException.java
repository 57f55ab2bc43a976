/*
 * Checked error of the pad bridge; UPad prints its message and exits with 1.
 */
package de.is2.upad.iface;

public class UPadException extends Exception {

	public UPadException(String message) {
		super(message);
	}

	public UPadException(String message, Throwable cause) {
		super(message, cause);
	}
}
