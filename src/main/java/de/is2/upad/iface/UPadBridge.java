package de.is2.upad.iface;

import java.io.File;

/**
 * The calls that a start or host makes on the bridge of any pad vendor.
 */
public interface UPadBridge {

	/** Folder into which the pad's native libraries are unpacked. */
	String UPAD_FOLDER = System.getProperty("user.home") + File.separator + ".upad";

	void init() throws UPadException;

	void initDevice() throws UPadException;

	void startSign() throws UPadException;

	void cancelSign() throws UPadException;

	void confirmSign() throws UPadException;

	void sendCancelSign() throws UPadException;

	void stop() throws UPadException;

	void stop(String message) throws UPadException;

	void showMessage(String message) throws UPadException;

	void setLED_Green() throws UPadException;

	void setLED_OFF() throws UPadException;

	boolean isAvailable();

	boolean isBusy();

	String getVendorName();

	boolean findDevice();

	boolean showButtons();

	void setDisconnectListerner(UpadRunnable disconnectListerner);
}
