package de.is2.upad.iface;

/**
 * Runs when the pad is unplugged.
 */
public interface UpadRunnable extends Runnable {
}
