/*
 * Drives a signature pad through the SigPad API for the generic UPad bridge. init unpacks the
 * native libraries and starts the API facade. initDevice then opens the first pad found and sets
 * its LED, sample rate and standby image, and startSign draws the model's signing screen and
 * starts capture. The class registers itself as the pad's listener, so stroke events collect in
 * sigData while hotspot releases drive retry, cancel or confirm. confirmSign turns the collected
 * strokes into an encrypted, optionally checksummed payload plus a PNG and hands both to the
 * notification sender. The initialized flag, guarded by initLock, lets LED and sign calls wait
 * briefly for initDevice, and stop or a disconnect clears it.
 */
package de.is2.upad.melrobex;

import de.is2.sign.service.rest.json.JSONEncryptedSignatureData;
import de.is2.sign.service.rest.json.JSONSignatureData;
import de.is2.sign.service.rest.json.JSONSignatureLine;
import de.is2.sign.service.rest.json.JSONStoreSignature;
import de.is2.upad.bitmaptransform.ISignature2Image;
import de.is2.upad.comhelper.JsonHelper;
import de.is2.upad.encryption.IEncryptionUtils;
import de.is2.upad.generic.PadIDData;
import de.is2.upad.iface.UPadBridge;
import de.is2.upad.iface.UPadException;
import de.is2.upad.iface.UpadRunnable;
import de.is2.upad.insigncom.INotificationSender;
import de.is2.upad.insigncom.IStatusKeeper;
import de.is2.upad.insigncom.JSONEncData;
import de.is2.upad.logging.Log;
import de.is2.upad.security.RSAEncryptionUtil;
import de.is2.upad.security.SHA256Checksum;
import de.is2.upad.util.TimeUtil;
import de.melrobex.STPad.api.SigPadApi;
import de.melrobex.STPad.api.SigPadDevice;
import de.melrobex.STPad.api.SigPadFacade;
import de.melrobex.STPad.api.events.DisconnectListener;
import de.melrobex.STPad.api.events.ErrorOccurredEvent;
import de.melrobex.STPad.api.events.HotSpotTriggeredEvent;
import de.melrobex.STPad.api.events.HotspotListener;
import de.melrobex.STPad.api.events.ImageAddedEvent;
import de.melrobex.STPad.api.events.ImagesRemovedEvent;
import de.melrobex.STPad.api.events.SigPadListener;
import de.melrobex.STPad.api.events.SignDataAddedEvent;
import de.melrobex.STPad.api.events.SignDataRemovedEvent;
import de.melrobex.STPad.api.events.StandbyImageChangedEvent;
import de.melrobex.STPad.api.events.StandbyImageDisplayedEvent;
import de.melrobex.STPad.api.exceptions.SigPadApiException;
import de.melrobex.STPad.enums.SampleRate;
import de.melrobex.STPad.enums.SigPadLed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring singleton bridging the melrobex pad API to UPadBridge. It also serves as its own
 * disconnect, hotspot and sign-data listener. Expected order is init, then initDevice, then
 * startSign, ending in confirmSign or cancelSign, and finally stop.
 */
@Component
@Scope("singleton")
public class UPadBridgeMelrobex implements DisconnectListener, HotspotListener, UPadBridge, SigPadListener {

	private byte[] backgroundImage;
	/**
	 * Handed to uPadGUI.loadImages during initDevice, so set it before that call.
	 */
	private String jarVersionNumber;

	/**
	 * Receives the finished signature in confirmSign, and the cancel notification on an empty
	 * signature or on the cancel hotspot.
	 */
	@Autowired
	private INotificationSender sender;
	/**
	 * Builds the checksum part of the encrypted payload in confirmSign: either a check string
	 * bound to the one-time password or an encrypted checksum.
	 */
	@Autowired
	private RSAEncryptionUtil rsaeu;
	/**
	 * Per-request state read while signing: the info string for the Sigma screen, the public key,
	 * the image position and size, the checksum and one-time password settings, and the document
	 * and transaction fields.
	 */
	@Autowired
	private IStatusKeeper status;

	/**
	 * First pad returned by findDevices; its model type selects the screen layout, the sample rate
	 * and the model label.
	 */
	private SigPadDevice device = null;
	/**
	 * Set in init; findDevices needs it, so init must run before initDevice.
	 */
	private SigPadFacade facade = null;
	/**
	 * Opened in initDevice and set back to null by stop; every pad call goes through it.
	 */
	private SigPadApi padAPI = null;
	/**
	 * isAvailable reads it and disconnect writes it without the lock; init paths and stop change
	 * it under initLock and call notifyAll, so waitForInit wakes.
	 */
	private Boolean initialized = false;
	private final Object initLock = new Object();
	/**
	 * True from startSign until cancelSign or resetUPAD_Display; reported by isBusy.
	 */
	private Boolean busy = false;

	/**
	 * Draws the logo, error messages, standby image and model-specific signing screens on the pad.
	 */
	@Autowired
	@Qualifier("UPadGUIMelrobex")
	private UPadGUIMelrobex uPadGUI;

	/**
	 * Compresses, encrypts and base64-encodes the payload, and base64-encodes the PNG.
	 */
	@Autowired
	@Qualifier("encryptionUtils")
	private IEncryptionUtils encryptionUtils;

	/**
	 * Renders stroke lines into the image sent along with the signature.
	 */
	@Autowired
	private ISignature2Image signature2Image;

	@Autowired
	private JsonHelper json;

	/**
	 * Wraps the runnable from setDisconnectListerner; disconnect starts it.
	 */
	private Thread disconnectListerner;

	/**
	 * Stroke events appended by signDataAdded and emptied by signDataRemoved; confirmSign converts
	 * whatever it holds at confirmation.
	 */
	private List<SignDataAddedEvent> sigData = new LinkedList<>();

	/**
	 * Unpacks the native libraries, then starts the API facade, all under initLock so it cannot
	 * interleave with initDevice or the reset in stop.
	 */
	public void init() throws UPadException {
		Log.jlog.debug("signotect: init()");

		synchronized (initLock) {
			try {

				loadDlls();
				Log.jlog.debug("loadDll start");

				try {
					Log.jlog.debug("make sysPathsField Accessible");
					// Clearing the cached sys_paths makes the next native library lookup re-read
					// java.library.path, so libraries just unpacked into the UPad folder can be
					// found if that folder is on the path; if the reflection fails, the trace is
					// printed and init continues.
					final Field sysPathsField = ClassLoader.class.getDeclaredField("sys_paths");
					sysPathsField.setAccessible(true);
					sysPathsField.set(null, null);
				} catch (final NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();

				}

				// Both SigPadApiException and UnsatisfiedLinkError from here are wrapped into
				// UPadException below.
				facade = SigPadFacade.getInstance();
				facade.initializeApi();
			} catch (SigPadApiException | UnsatisfiedLinkError e) {
				Log.jlog.error("init: " + e.getMessage(), e);
				// A resource missing from the JAR, or one that cannot be written, raises a
				// RuntimeException in unpackDll. That exception is not caught here, so it leaves init
				// unwrapped.
				throw new UPadException("Fehler bei der Melrobex UPad Initalisierung", e);
			}
		}

	}

	/**
	 * Connects the first pad found, opens it with this object as listener, turns the LED off, sets
	 * the model's sample rate and shows the standby image, then marks the bridge initialized.
	 */
	public void initDevice() throws UPadException {
		Log.jlog.debug("signotect: initDevice()");
		synchronized (initLock) {
			try {
				Log.jlog.debug("initializeApi");

				findDevices();
				padAPI = new SigPadApi(device);
				openDevice();

				padAPI.setLED(SigPadLed.LED_OFF);
				setSampleRate();

				Log.jlog.debug("loadImages");
				uPadGUI.loadImages(jarVersionNumber);
				uPadGUI.setStandbyImageSigma(padAPI);

				Log.jlog.debug("signPad initialized");
				initialized = true;
			} catch (final SigPadApiException e) {
				Log.jlog.error("init: " + e.getMessage(), e);
				throw new UPadException("Fehler bei der Melrobex UPad Initalisierung", e);

			}
			// Waiters in waitForInit are woken here only on success; a thrown UPadException leaves
			// before notifyAll, so they run out their 2000 ms timeout.
			initLock.notifyAll();
		}

	}

	/**
	 * Registers this object both as disconnect listener and as stroke listener; on failure it
	 * closes the device and throws a new UPadException that does not carry the cause.
	 */
	private void openDevice() throws SigPadApiException, UPadException {
		Log.jlog.debug("openDevice");
		try {
			padAPI.openDevice(this);
			padAPI.addSigPadListener(this);
		} catch (final SigPadApiException e) {
			Log.jlog.error("openDevice failed, try again.");
			padAPI.closeDevice();
			throw new UPadException("openDevice failed, try again.");
		}
		Log.jlog.debug("openDevice ok");
	}

	/**
	 * Copies the named classpath resource into the UPad folder, first deleting a writable existing
	 * entry; a missing resource or a failed copy raises RuntimeException.
	 */
	private void unpackDll(final String name) {
		Log.jlog.debug("upadFolder: " + UPadBridge.UPAD_FOLDER);
		final File tempFile = new File(UPadBridge.UPAD_FOLDER, name);
		tempFile.mkdirs();
		final String dll = tempFile.getAbsolutePath();
		if (tempFile.exists() && tempFile.canWrite())
			tempFile.delete();

		Log.jlog.debug(dll + " existiert nicht. Versuche aus JAR auszupacken...");
		final InputStream dllStream = this.getClass().getClassLoader().getResourceAsStream(name);
		try {
			if (dllStream == null) {
				Log.jlog.error(name + " existiert nicht im JAR und kann daher nicht entpackt werden.");
				throw new RuntimeException(name + " existiert nicht im JAR und kann daher nicht entpackt werden.");
			}
			try (final FileOutputStream output = new FileOutputStream(tempFile)) {
				IOUtils.copy(dllStream, output);
			}
			dllStream.close();
		} catch (final IOException e) {
			try {
				// A close failure during cleanup is only logged, so the RuntimeException below
				// still carries the copy error.
				dllStream.close();
			} catch (final IOException e1) {
				Log.jlog.error(e1);
			}
			Log.jlog.error("Cannot extract DLL from JAR: " + name, e);
			throw new RuntimeException(name + " kann nicht entpackt werden.", e);
		}
	}

	/**
	 * Extracts the native libraries for the current OS into the UPad folder.
	 */

	private void loadDlls() {

		// Both the 32-bit and the 64-bit variant are unpacked; nothing here picks one by JVM
		// bitness.
		String lib32 = "";
		String lib64 = "";

		if (SystemUtils.IS_OS_UNIX) {
			Log.jlog.debug("Melrobex: load linux dlls");
			lib32 = "libSTPadJava.so";
			lib64 = "libSTPadJava64.so";

		} else if (SystemUtils.IS_OS_WINDOWS) {

			Log.jlog.debug("Melrobex: load windows dlls");
			lib32 = "STPadJava.dll";
			lib64 = "STPadJava64.dll";

		}

		unpackDll(lib32);
		unpackDll(lib64);

	}

	/**
	 * Like unpackDll, but returns the absolute target path, or null when the resource is missing;
	 * a read-only existing file is left in place, and a copy failure is only logged, so the path
	 * is still returned.
	 */
	private String unpackLib(String name, String path) {
		final File tempFile = new File(UPadBridge.UPAD_FOLDER, name);
		final String dll = tempFile.getAbsolutePath();

		Log.jlog.debug("Now unpacking " + path + " from java classpath and loading to tmp " + dll
				+ " make sure you have " + UPadBridge.UPAD_FOLDER + " in your java.library.path and jna.library.path");
		final InputStream dllStream = this.getClass().getClassLoader().getResourceAsStream(path);
		try {
			if (dllStream == null) {
				Log.jlog.error(path + " not found on java classpath.");
				return null;
			} else {
				// Write unless an existing file is read-only
				if (!tempFile.exists() || tempFile.canWrite()) {

					try (final FileOutputStream output = new FileOutputStream(tempFile)) {
						IOUtils.copy(dllStream, output);
					}
				}

			}

			dllStream.close();
		} catch (final IOException e) {
			try {
				dllStream.close();
			} catch (final IOException e1) {
				Log.jlog.error(e1);
			}
			Log.jlog.error("Cannot extract DLL lib from java classpath from " + path + " to filesystem path " + dll, e);
		}
		return dll;
	}

	/**
	 * Cancels capture, turns the LED yellow and shows either the logo or the message for six
	 * seconds, then closes the device, drops padAPI and clears initialized. Pad errors are
	 * swallowed so the release goes on; with no open pad it returns at once.
	 */
	public void stop(String message) throws UPadException {
		if (padAPI == null)
			return;
		try {
			padAPI.cancelSignature();
			setLED_Yellow();
			if (message == null) {
				uPadGUI.displayLogo(padAPI);
			} else {
				uPadGUI.showErrorMessage(padAPI, message);
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the caller still sees it, while shutdown
					// continues.
					Thread.currentThread().interrupt();
				}
			}
		} catch (SigPadApiException  | UPadException e1) {
		}

		try {
			padAPI.closeDevice();
		} catch (final SigPadApiException e) {
		}

		padAPI = null;

		synchronized (initLock) {
			initialized = false;
			// Wakes any waitForInit caller, which then finds initialized false.
			initLock.notifyAll();
		}
	}

	public void stop() throws UPadException {
		stop(null);
	}

	/**
	 * Screen, sign rectangle and hotspots are cleared before the model layout is drawn, and the
	 * hotspot handler is set before capture starts. Models 1 and 2 get the Sigma layout with the
	 * status info string, 11 and 12 Omega, 31 to 33 Alpha; any other type throws UPadException
	 * before capture.
	 */
	public void startSign() throws UPadException {
		busy = true;
		Log.jlog.debug("startSign()");
		try {
			setLED(SigPadLed.LED_GREEN);
			uPadGUI.displayLogo(padAPI);
			waitForInit();
			clearDisplay();
			padAPI.clearSignRect();
			padAPI.clearHotSpots();
			switch (device.getModelType()) {
				case 1:
				case 2: // Sigma
					uPadGUI.initGUISigma(padAPI, status.getInfostring());
					break;
				case 11:
				case 12: // Omega
					uPadGUI.initGUIOmega(padAPI);
					break;
				case 31:
				case 32:
				case 33: // Alpha
					uPadGUI.initGUIAlpha(padAPI);
					break;
				default:
					throw new UPadException("This model type is not supported by this application!");
			}

			padAPI.setHotSpotEventHandler(this);
			padAPI.startSignature();
		} catch (final SigPadApiException e) {
			throw new UPadException("startSignature: " + e.getMessage(), e);
		}
	}

	/**
	 * Waits once, for at most 2000 ms, if initDevice has not finished; it returns after the
	 * timeout whether or not initialized became true, and only an interrupt makes it throw.
	 */
	private void waitForInit() throws UPadException {
		synchronized (initLock) {
			if (false == initialized) {
				try {
					initLock.wait(2000);
				} catch (final InterruptedException e) {
					Log.jlog.error("waitForInit: " + e.getMessage(), e);
					throw new UPadException("waitForInit unterbrochen!", e);
				}
			}
		}
	}

	/**
	 * Runs on release of hotspot 0 and asks the pad to restart capture.
	 */
	private void retrySign() throws UPadException {
		try {
			Log.jlog.debug("retrySign()");

			padAPI.retrySignature();
		} catch (final SigPadApiException e) {
			Log.jlog.error("retrySign: " + e.getMessage(), e);
			throw new UPadException("retrySignature: " + e.getMessage(), e);
		}
	}

	/**
	 * Any exception, including a null padAPI, is wrapped in UPadException; the first logo call has
	 * its own catch so a display failure does not block the cancel.
	 */
	public void cancelSign() throws UPadException {
		try {
			busy = false;
			Log.jlog.debug("cancelSign()");
			try {
				uPadGUI.displayLogo(padAPI);
			} catch (final SigPadApiException e) {
			}
			padAPI.cancelSignature();
			padAPI.clearHotSpots();
			uPadGUI.displayLogo(padAPI);
			setLED_Green();
			resetUPAD_Display();
		} catch (final Exception e) {
			Log.jlog.error("cancelSignature: " + e.getMessage(), e);
			throw new UPadException("cancelSignature:" + e.getMessage(), e);
		}
	}

	private void setLED_Yellow() throws UPadException {
		setLED(SigPadLed.LED_YELLOW);
	}

	public void setLED_Green() throws UPadException {
		setLED(SigPadLed.LED_GREEN);
	}

	public void setLED_OFF() throws UPadException {
		setLED(SigPadLed.LED_OFF);
	}

	private BufferedImage generateBitmap(final double width, final double height, final JSONSignatureLine[] lines) {
		return signature2Image.createSignatureImageAWT(lines, width, height);
	}

	/**
	 * Ends capture and builds the result. The strokes in sigData become lines and info; the lines
	 * plus request fields are serialized to JSON, compressed, encrypted with the status public key
	 * and base64-encoded, and the same lines are drawn to a base64 PNG. Any failure cancels the
	 * signature and is rethrown as UPadException.
	 */
	public void confirmSign() throws UPadException {
		Log.jlog.debug("confirmSign()");
		try {

			padAPI.confirmSignature();
			uPadGUI.displayLogo(padAPI);

			// Zero strokes counts as an empty signature: the cancel notification is sent and the
			// pad is reset before the error is thrown.
			if (padAPI.getSignatureCount() <= 0) {
				sender.cancelNotification();
				resetUPAD_Display();
				throw new UPadException("Eine leere Unterschrift ist nicht g\u00fcltig!");
			} else {
				if (sigData == null) {
					resetUPAD_Display();
					throw new UPadException("Unterschrift konnte nicht ausgelesen werden!");
				} else {
					final DataTransformSignotect dataTransformSignotect = new DataTransformSignotect(sigData);

					final JSONStoreSignature store = new JSONStoreSignature();

					// Signaturdaten
					final JSONEncryptedSignatureData signData = this.getSignatureDataForEnc();
					signData.setLines(dataTransformSignotect.getLines());

					// Aufbau Output
					final JSONEncData encOutput = new JSONEncData();
					encOutput.setData(signData);

					// Verschlüsseln der Unterschriftendaten
					final byte[] signatureDataEncrypted = encryptionUtils.base64encode(encryptionUtils.encrypt(
							encryptionUtils.compress(json.object2String(encOutput).getBytes()), status.getPublicKey()));
					String signatureDataEncryptedAsString = new String(signatureDataEncrypted);

					// Generate the image
					final BufferedImage bitMap = generateBitmap(status.getPositionobj().getW(),
							status.getPositionobj().getH(), dataTransformSignotect.getLines());

					final ByteArrayOutputStream output = new ByteArrayOutputStream();
					ImageIO.write(bitMap, "PNG", output);
					final byte[] base64image = encryptionUtils.base64encode(output.toByteArray());
					// Base64 output is ASCII, so decoding it as UTF-8 keeps it unchanged.
					store.setSignatureBitmap(new String(base64image, "UTF-8"));

					// Adds the SHA-256 of the encrypted string. With a one-time password, the
					// whole payload is replaced by a check string built from checksum, password,
					// image and payload; otherwise the encrypted checksum follows a ':::'
					// separator, so payload ABC becomes ABC::: plus that checksum.
					if (status.isHasChecksum()) {
						// create Checksum
						final String checksum = SHA256Checksum.createChecksum(signatureDataEncryptedAsString);

						// otp-password
						if (status.getOneTimePassword() != null) {
							// create SignatureCheckString
							signatureDataEncryptedAsString = rsaeu.getSignatureCheckString(checksum,
									status.getOneTimePassword(), store.getSignatureBitmap(), signatureDataEncryptedAsString);
						} else {
							final String checksumEnc = rsaeu.createEncryptedChecksum(checksum);
							// add checksum delimiter to output
							signatureDataEncryptedAsString += ":::" + checksumEnc;
						}
					}

					// Verschlüsselte Unterschriftendaten
					store.setSignatureDataEncrypted(signatureDataEncryptedAsString);

					store.setSignatureInfo(dataTransformSignotect.getInfo());

					// Unverschlüsselte Unterschriftsinformationen
					final JSONSignatureData data = new JSONSignatureData();
					// The plain copy carries only client id, platform, lines and location;
					// position, document and transaction fields stay inside the encrypted part.
					data.setClientid(signData.getClientid());
					data.setClientplatform(signData.getClientplatform());
					data.setLines(new ArrayList<>(Arrays.asList(signData.getLines())));
					data.setLocation(signData.getLocation());
					store.setSignaturedata(data);

					// Send
					sender.sendSignatureData(store);
					resetUPAD_Display();
				}
			}
			Log.jlog.debug("Unterschrift ausgelesen");
		} catch (SigPadApiException | IOException | InvalidKeyException | NoSuchAlgorithmException  | NoSuchProviderException | InvalidKeySpecException  | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | URISyntaxException e) {
			Log.jlog.error("confirmSign: " + e.getMessage(), e);
			// If cancelSign throws too, its UPadException replaces this one.
			cancelSign();
			throw new UPadException("confirmSign: " + e.getMessage(), e);
		} catch (final Exception e) {
			Log.jlog.error("confirmSign: " + e.getMessage(), e);
			cancelSign();
			throw new UPadException("confirmSign: " + e.getMessage(), e);
		}
	}

	/**
	 * Shared end state after confirm or cancel: logo, green LED, no hotspots, busy cleared.
	 * setLED_Green waits for init first, so an uninitialized pad can delay this by up to 2000 ms.
	 */
	private void resetUPAD_Display() throws SigPadApiException, UPadException {

		uPadGUI.displayLogo(padAPI);
		setLED_Green();
		padAPI.clearHotSpots();
		busy = false;
	}

	/**
	 * Fills the encrypted record from the open pad and the status, so it needs device and padAPI
	 * and must follow initDevice; IMEI, client IP and location are always null here.
	 */
	public JSONEncryptedSignatureData getSignatureDataForEnc() {
		final JSONEncryptedSignatureData data = new JSONEncryptedSignatureData();
		data.setImei(null);
		data.setClientplatform("UPAD-" + getPadIDData());
		data.setClientid("Serial:" + device.getSerialNumber());
		data.setClientip(null);
		data.setClienttimestamp(TimeUtil.getUTCTimeStamp());
		data.setDokumentchecksum(status.getDocchecksum());
		data.setDokumentname(status.getDocname());
		data.setId(status.getSignatureID());
		data.setLocation(null);
		data.setPosition(status.getPositionobj());
		data.setTransaktionsnummer(status.getTan());
		data.setUseragent("UPAD");
		return data;
	}

	/**
	 * Reads version, serial number, model name and connection type from the open pad; the label
	 * groups model numbers the same way startSign does, with a plain label for unknown ones.
	 */
	private PadIDData getPadIDData() {
		final PadIDData iddata = new PadIDData();

		iddata.setVersion(padAPI.getPad().getVersion());
		iddata.setSerialNumber(padAPI.getPad().getSerialNumber());
		switch (device.getModelType()) {
			case 1:
			case 2:
				iddata.setModelType("Melrobex Sigma");
				break;
			case 11:
			case 12:
				iddata.setModelType("Melrobex Omega");
				break;
			case 31:
			case 32:
			case 33:
				iddata.setModelType("Melrobex Alpha");
				break;
			default:
				iddata.setModelType("Melrobex");
				break;
		}
		// Appends the raw model number. Model 12 gives "Melrobex Omega-12", and an unknown model 5
		// gives "Melrobex-5".
		iddata.setModelType(iddata.getModelType() + "-" + device.getModelType());
		Log.jlog.debug("melrobex " + iddata.getModelType());
		iddata.setModelName(padAPI.getPad().getModelName());
		Log.jlog.debug("melrobex " + iddata.getModelName());
		iddata.setConnectionType(Integer.toString(padAPI.getPad().getConnectionType()));

		return iddata;

	}

	/**
	 * Falls back to the broader "all" query when the default query finds nothing and takes the
	 * first result; it throws UPadException when both queries are empty.
	 */
	private boolean findDevices() throws UPadException {

		Log.jlog.debug("Melrobex findDevices()");
		try {
			SigPadDevice[] devices = facade.getSignatureDevices();

			if (devices.length == 0)
				devices = facade.getSignatureDevices("all");

			if (devices.length == 0) {
				Log.jlog.error("Keine Ger\u00e4te gefunden! Bitte schlie\u00dfen Sie das Signaturpad an und probieren Sie es noch einmal!");

				throw new UPadException(
						"Keine Ger\u00e4te gefunden! Bitte schlie\u00dfen Sie das Signaturpad an und probieren Sie es noch einmal");
			}
			this.device = devices[0];
			return true;
		} catch (final SigPadApiException e) {
			Log.jlog.error("findDevices: " + e.getMessage(), e);
			throw new UPadException("findDevices: " + e.getMessage(), e);
		}
	}

	/**
	 * Alpha models 31 to 33 sample at 280 Hz, every other model at 500 Hz.
	 */
	private void setSampleRate() throws SigPadApiException {
		// all models except Alpha
		if (device.getModelType() != 31 && device.getModelType() != 32 && device.getModelType() != 33) {
			padAPI.setSampleRate(SampleRate.Hz500);
		}
		// Alpha
		else {
			padAPI.setSampleRate(SampleRate.Hz280);
		}
		Log.jlog.debug("setSampleRate() HZ" + padAPI.getSampleRate());
	}

	/**
	 * Tries the erase twice; only a second failure is raised.
	 */
	private void clearDisplay() throws UPadException {
		try {
			padAPI.eraseDisplay();
		} catch (final SigPadApiException e) {
			Log.jlog.error("clearDisplay: " + e.getMessage(), e);
			try {
				padAPI.eraseDisplay();
			} catch (final SigPadApiException e2) {
				Log.jlog.error("clearDisplay: " + e.getMessage(), e);
				throw new UPadException("Fehler beim l\u00f6schen des Displays", e2);
			}
		}
	}

	/**
	 * Behandelt das Trennen des Geräts.
	 */

	@Override
	public void disconnect() {

		initialized = false;
		try {
			padAPI.cancelSignature();
			uPadGUI.displayLogo(padAPI);
			setLED_Yellow();
		} catch (SigPadApiException  | UPadException e) {
			// ignore
		}

		try {

			padAPI.closeDevice();
		} catch (final SigPadApiException  e) {
		}

		if (disconnectListerner != null)
			disconnectListerner.start();

	}

	@Override
	public void pressHotSpot(final int hotSpotId, final boolean isPressed) {
		if (isPressed == false) {
			try {
				switch (hotSpotId) {
					case 0: // retry
						retrySign();
						break;
					case 1: // cancel
						sendCancelSign();
						cancelSign();
						break;
					case 2: // ok
						confirmSign();
						break;
					default:
						break;
				}
			} catch (final UPadException e) {
				Log.jlog.error("pressHotSpot: " + e.getMessage(), e);

			}
		}
	}

	/**
	 * Waits for initialization first, so an LED call made before initDevice finishes can block up
	 * to 2000 ms.
	 */
	private void setLED(final SigPadLed led) throws UPadException {
		waitForInit();
		try {
			padAPI.setLED(led);

		} catch (final SigPadApiException e) {
			Log.jlog.error("setLED:", e);
			throw new UPadException("setLed: " + e.getMessage(), e);
		}

	}

	public void handleError(final SigPadApiException exception) {
		Log.jlog.error("handlError:", exception);
	}


	/**
	 * Mirrors initialized, which initDevice sets on success and stop or disconnect clears.
	 */
	public boolean isAvailable() {
		return initialized;
	}

	public String getVendorName() {
		return "Melrobex";
	}

	/**
	 * Only notifies through the sender; cancelSign resets the pad separately.
	 */
	public void sendCancelSign() throws UPadException {
		try {
			sender.cancelNotification();
		} catch (IOException | URISyntaxException e) {
			throw new UPadException("sendCancelSign() : " + e.getMessage(), e);
		}
	}


	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setDisconnectListerner(final UpadRunnable disconnectListerner) {
		// Wraps the runnable in a new Thread on each call, replacing any earlier one.
		this.disconnectListerner = new Thread(disconnectListerner);
	}

	@Override
	public void showMessage(String message) throws UPadException {
		try {
			uPadGUI.showErrorMessage(padAPI, message);
		} catch (SigPadApiException e) {
			throw new UPadException("Show Error Failed", e);
		}

	}

	@Override
	public void errorOccurred(ErrorOccurredEvent event) {
	}

	@Override
	public void hotSpotTriggered(HotSpotTriggeredEvent event) {
	}

	@Override
	public void imageAdded(ImageAddedEvent event) {
	}

	@Override
	public void imagesRemoved(ImagesRemovedEvent event) {
	}

	@Override
	public void signDataAdded(SignDataAddedEvent event) {
		// Strokes are kept in arrival order for confirmSign.
		sigData.add(event);
	}

	@Override
	public void signDataRemoved(SignDataRemovedEvent event) {
		// Any removal event drops every collected stroke, not only the removed ones.
		sigData.clear();
	}

	@Override
	public void standbyImageChanged(StandbyImageChangedEvent event) {
	}

	@Override
	public void standbyImageDisplayed(StandbyImageDisplayedEvent event) {
	}

	@Override
	public boolean findDevice() {

		try {
			return findDevices();
		} catch (UPadException e) {
			return false;
		}

	}

	@Override
	public boolean showButtons() {
		return false;
	}
	
	public void setBackgroundImage(byte[] backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public byte[] getBackgroundImage() {
		return backgroundImage;
	}

	public void setJarVersionNumber(String jarVersionNumber) {
		this.jarVersionNumber = jarVersionNumber;
	}

	public String getJarVersionNumber() {
		return jarVersionNumber;
	}

	public JsonHelper getJson() {
		return json;
	}

}
