/*
 * Runs the bridge as UPad.main does: a Spring context from UPad, the request in the status keeper,
 * then init and initDevice. It then sends strokes and taps to the first pad device while a local
 * HTTP service on a free port records every POST. Each test gets a fresh service and RSA key pair,
 * whose private key lets decrypt() open what was sent.
 */
package de.is2.upad.melrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.is2.sign.service.SignServiceStandIn;
import de.is2.upad.UPad;
import de.is2.upad.iface.UPadBridge;
import de.is2.upad.iface.UPadException;
import de.is2.upad.insigncom.IStatusKeeper;
import de.is2.upad.security.SHA256Checksum;
import de.melrobex.STPad.api.SigPadApi;
import de.melrobex.STPad.api.SigPadDevice;
import de.melrobex.STPad.api.SigPadFacade;
import de.melrobex.STPad.api.SigPadRectangle;
import de.melrobex.STPad.api.exceptions.SigPadApiException;
import de.melrobex.STPad.driver.signature.SIGPAD_SIGDATA_V1;
import de.melrobex.STPad.enums.SigPadLed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The jobs through the program as UPad joins it, against the pad and signing-service stand-ins.
 */
class UPadBridgeMelrobexTest {

	/**
	 * These are x positions that press() taps at height 25; the tests use them as retry, cancel
	 * and OK.
	 */
	private static final int RETRY = 50, CANCEL = 160, OK = 260;

	private final ObjectMapper mapper = new ObjectMapper();
	private SignServiceStandIn service;
	private KeyPair keys;
	private AnnotationConfigApplicationContext context;
	private UPadBridgeMelrobex bridge;

	@BeforeEach
	void startService() throws Exception {
		service = new SignServiceStandIn(0);
		// Spring reads system properties ahead of upad.properties, so each context built
		// afterwards posts to this service. Port 0 above lets the system choose a free port.
		System.setProperty("upad.server.url", "http://localhost:" + service.getPort() + "/upad");
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
	}

	@AfterEach
	void stop() throws Exception {
		// Every test must have called start() or open(), or bridge is still null here.
		bridge.stop();
		context.close();
		service.stop();
	}

	/** The context from UPad, the request in the status keeper and init(), as the start does. */
	private void start(String models) throws Exception {
		if (context != null)
			context.close();
		// This is read when the context is built. In these tests an empty value gives no device, 1
		// a usable pad and 5 one that startSign refuses.
		System.setProperty("stpad.models", models);
		context = new AnnotationConfigApplicationContext(UPad.class);
		request(false, null);
		bridge = context.getBean(UPadBridgeMelrobex.class);
		bridge.init();
	}

	private UPadBridgeMelrobex open() throws Exception {
		start("1");
		bridge.initDevice();
		return bridge;
	}

	private void request(boolean hasChecksum, String oneTimePassword) throws Exception {
		// readerForUpdating writes into the existing singleton, so fields absent here keep their
		// values and a later call changes what the next signature uses. The escaped \n becomes a
		// line break in infostring, and a null password becomes JSON null. The values w 300 and h
		// 100 fix the picture size.
		mapper.readerForUpdating(context.getBean(IStatusKeeper.class)).readValue("{\"infostring\": \"Vertrag\\nMax\", \"publicKey\": \""
				+ Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\", \"positionobj\": {\"w\": 300, \"h\": 100}, \"hasChecksum\": "
				+ hasChecksum + ", \"oneTimePassword\": " + mapper.writeValueAsString(oneTimePassword) + "}");
	}

	private static SigPadDevice device() throws SigPadApiException {
		return SigPadFacade.getInstance().getSignatureDevices()[0];
	}

	/** One pen stroke through the points x, y, timestamp. */
	private static void stroke(int... xyt) throws SigPadApiException {
		// Each triple is pressed with pressure 512, then the pen lifts with pressure 0 at the last
		// point, which ends the stroke; at least one triple is required.
		for (int i = 0; i < xyt.length; i += 3)
			device().pen(xyt[i], xyt[i + 1], 512, xyt[i + 2]);
		device().pen(xyt[xyt.length - 3], xyt[xyt.length - 2], 0, xyt[xyt.length - 1]);
	}

	private static void press(int button) throws SigPadApiException {
		stroke(button, 25, 0);
	}

	private JsonNode signed() throws Exception {
		bridge.startSign();
		// Three points make two segments; the OK tap sends the signature, and its posted body is
		// returned.
		stroke(20, 60, 0, 24, 60, 10, 28, 60, 20);
		press(OK);
		return lastReceived("/upad/signature");
	}

	private JsonNode lastReceived(String path) throws Exception {
		final SignServiceStandIn.Received received = service.received.get(service.received.size() - 1);
		assertEquals(path, received.path());
		return mapper.readTree(received.body());
	}

	private byte[] decrypt(String base64) throws Exception {
		final byte[] all = Base64.getDecoder().decode(base64);
		final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		final Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// This follows the layout of EncryptionUtils.encrypt with a 2048-bit key: bytes 0–255 hold
		// the RSA-wrapped AES key, 256–271 the IV, and the rest the AES cipher text.
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(all, 0, 256), "AES"), new IvParameterSpec(all, 256, 16));
		return aes.doFinal(all, 272, all.length - 272);
	}

	/** Pixels that are neither transparent nor white. */
	private static int ink(BufferedImage image) {
		int ink = 0;
		// A pixel counts when its alpha is not zero and its colour is not pure white, so a white
		// display and a transparent picture both give 0.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) >>> 24 != 0 && (image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					ink++;
		return ink;
	}

	@Test
	void initUnpacksTheLibrariesAndConnectsThePadWithItsVersionShown() throws Exception {
		final File library = new File(UPadBridge.UPAD_FOLDER, "libSTPadJava64.so");
		// The file is removed first, so the isFile check shows that init() unpacked it.
		library.delete();
		start("");
		assertTrue(library.isFile());
		assertTrue(assertThrows(UPadException.class, bridge::initDevice).getMessage().startsWith("Keine Geräte gefunden!"));
		assertFalse(bridge.findDevice());
		assertFalse(bridge.isAvailable());

		start("1");
		bridge.setJarVersionNumber("1.0.0");
		bridge.initDevice();
		assertTrue(bridge.isAvailable());
		assertTrue(ink(device().getDisplay()) > 0);
	}

	@Test
	void startSignShowsTheSigningScreenAndRefusesAnUnknownModel() throws Exception {
		open().startSign();
		assertTrue(bridge.isBusy());
		assertEquals(SigPadLed.LED_GREEN, device().getLed());
		assertTrue(ink(device().getDisplay()) > 0);

		start("5");
		bridge.initDevice();
		assertEquals("This model type is not supported by this application!",
				assertThrows(UPadException.class, bridge::startSign).getMessage());

		// startSign before initDevice waits for it and goes on as soon as it is done
		start("1");
		final FutureTask<Void> signing = new FutureTask<>(() -> {
			bridge.startSign();
			return null;
		});
		final Thread thread = new Thread(signing);
		thread.start();
		// Waits until the signing thread sits in a timed wait, so initDevice runs only after
		// startSign began waiting. If startSign failed instead, the thread ends and get reports
		// the failure.
		while (thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		bridge.initDevice();
		// startSign must return within one second of initDevice, or get throws TimeoutException.
		signing.get(1, TimeUnit.SECONDS);
		assertEquals(SigPadLed.LED_GREEN, device().getLed());
	}

	@Test
	void okSendsTheEncryptedSignatureAndItsPicture() throws Exception {
		open().startSign();
		// Six points give five segments. The second stroke, three points far off and 350 ms later,
		// adds two, giving seven lines and one interruption as asserted below.
		stroke(20, 60, 0, 24, 60, 10, 28, 60, 20, 32, 60, 30, 36, 60, 40, 40, 60, 50);
		stroke(300, 150, 400, 304, 150, 410, 308, 150, 420);
		press(OK);

		assertEquals(1, service.received.size());
		final JsonNode store = lastReceived("/upad/signature");
		// Without a checksum request the field is just Base64 cipher text, which decrypts to GZIP
		// holding the JSON record.
		final String data = new String(new GZIPInputStream(new ByteArrayInputStream(
				decrypt(store.get("signatureDataEncrypted").asText()))).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(data.contains("\"lines\":[{\"mx\":20,\"my\":60,\"lx\":24,\"ly\":60"), data);
		assertTrue(data.contains("\"clientid\":\"Serial:SN1001\""), data);
		final BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(store.get("signatureBitmap").asText())));
		assertEquals(300, picture.getWidth());
		assertEquals(100, picture.getHeight());
		assertTrue(ink(picture) > 0);
		assertEquals(1, store.get("signatureInfo").get("numberOfInterruptions").asInt());
		assertEquals(7, store.get("signaturedata").get("lines").size());
		assertFalse(bridge.isBusy());
	}

	@Test
	void okFailsAndEndsTheSignatureWhenTheServiceRefuses() throws Exception {
		// Set before open() because the new context reads it then. /elsewhere lies outside the
		// service's /upad path, so the service answers 404.
		System.setProperty("upad.server.url", "http://localhost:" + service.getPort() + "/elsewhere");
		open().startSign();
		stroke(20, 60, 0, 24, 60, 10);
		// confirmSign is called directly instead of tapping OK, so its exception reaches the test,
		// prefixed with the method name.
		assertTrue(assertThrows(UPadException.class, bridge::confirmSign).getMessage().startsWith("confirmSign: Signaturdienst antwortet 404"));
		assertFalse(bridge.isBusy());
	}

	@Test
	void checksumIsAddedAsTheRequestAsks() throws Exception {
		open();
		request(true, null);
		String[] parts = signed().get("signatureDataEncrypted").asText().split(":::");
		// Without a password the encrypted checksum is SHA-256 of the data part alone.
		assertEquals(SHA256Checksum.createChecksum(parts[0]), new String(decrypt(parts[1]), StandardCharsets.UTF_8));

		request(true, "4711");
		final JsonNode store = signed();
		parts = store.get("signatureDataEncrypted").asText().split(":::");
		// With password 4711 it is SHA-256 over the data part's SHA-256 hex, then 4711, then the
		// Base64 picture, joined as text.
		assertEquals(SHA256Checksum.createChecksum(SHA256Checksum.createChecksum(parts[0]) + "4711" + store.get("signatureBitmap").asText()),
				new String(decrypt(parts[1]), StandardCharsets.UTF_8));
	}

	@Test
	void emptySignatureIsRefusedAndCancelled() throws Exception {
		open().startSign();
		// Confirming with no stroke fails and, as lastReceived checks, posts to /upad/cancel
		// instead of /signature.
		assertTrue(assertThrows(UPadException.class, bridge::confirmSign).getMessage().endsWith("Eine leere Unterschrift ist nicht gültig!"));
		lastReceived("/upad/cancel");
		assertFalse(bridge.isBusy());
	}

	@Test
	void retryDropsTheStrokesSoFar() throws Exception {
		open().startSign();
		stroke(20, 60, 0, 60, 60, 10);
		// The retry tap drops the first stroke; only the three later points count, giving two
		// segments.
		press(RETRY);
		stroke(20, 100, 500, 30, 100, 510, 40, 100, 520);
		press(OK);
		assertEquals(2, lastReceived("/upad/signature").get("signaturedata").get("lines").size());
	}

	@Test
	void cancelNotifiesTheServiceAndEndsTheSignature() throws Exception {
		open().startSign();
		stroke(20, 60, 0, 60, 60, 10);
		press(CANCEL);
		lastReceived("/upad/cancel");
		assertEquals(1, service.received.size());
		assertFalse(bridge.isBusy());
	}

	@Test
	void stopShowsTheMessageForSixSecondsAndClosesThePad() throws Exception {
		open().startSign();
		final long start = System.nanoTime();
		bridge.stop("Vorgang\nabgebrochen");
		// stop(message) blocks for at least six seconds while the message stays on the display.
		// The pad then ends up closed with the LED yellow.
		assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(6));
		assertTrue(ink(device().getDisplay()) > 0);
		assertFalse(bridge.isAvailable());
		assertEquals(SigPadLed.LED_YELLOW, device().getLed());
	}

	@Test
	void messageAndWaitingScreenAreShown() throws Exception {
		open().showMessage("Bitte warten");
		assertTrue(ink(device().getDisplay()) > 0);
		// A second SigPadApi on the same device draws the waiting hint. Afterwards the display
		// holds no ink, so the message is gone.
		context.getBean(UPadGUIMelrobex.class).showWaitingHint(new SigPadApi(device()));
		assertEquals(0, ink(device().getDisplay()));
	}

	@Test
	void unpluggingClosesThePadAndRunsTheListener() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		// The latch's countDown serves as the listener, letting the test wait up to five seconds
		// for it, whichever thread runs it.
		open().setDisconnectListerner(ran::countDown);
		bridge.startSign();
		bridge.disconnect();
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertFalse(bridge.isAvailable());
		stroke(20, 60, 0, 60, 60, 10);
		press(OK);
		assertTrue(service.received.isEmpty());
	}

	@Test
	void queriesAndLed() throws Exception {
		open();
		assertEquals("Melrobex", bridge.getVendorName());
		assertTrue(bridge.findDevice());
		assertFalse(bridge.showButtons());
		assertFalse(bridge.isBusy());
		bridge.setLED_Green();
		assertEquals(SigPadLed.LED_GREEN, device().getLed());
		bridge.setLED_OFF();
		assertEquals(SigPadLed.LED_OFF, device().getLed());
		bridge.handleError(new SigPadApiException("Test"));
	}

	@Test
	void extractorReadsTheSamplesThatThePenGave() throws Exception {
		start("1");
		// Uses the device API without the bridge, with an empty disconnect listener and a sign
		// rectangle that the stroke falls inside.
		final SigPadApi api = new SigPadApi(device());
		api.openDevice(() -> {
		});
		api.setSignRect(new SigPadRectangle(0, 45, 320, 120, api));
		api.startSignature();
		// Two pressed samples are followed by a lift at (30, 70) with pressure 0, which adds no
		// sample, as the count of 2 shows.
		stroke(20, 60, 5, 30, 70, 15);
		final SIGPAD_SIGDATA_V1[] samples = new SignatureExtractorMelrobex(api).readData();
		assertEquals(2, samples.length);
		assertEquals(30, samples[1].x);
		assertEquals(70, samples[1].y);
		assertEquals(15, samples[1].timestamp);
	}
}
