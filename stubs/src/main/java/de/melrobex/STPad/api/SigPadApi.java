// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
// The pad's display is an image of the device. When a display is present, openDevice shows it in
// a window whose mouse is the pen; closing the window unplugs the pad. No native code, no USB.
package de.melrobex.STPad.api;

import com.sun.jna.ptr.IntByReference;

import de.melrobex.STPad.api.events.DisconnectListener;
import de.melrobex.STPad.api.events.HotspotListener;
import de.melrobex.STPad.api.events.SigPadListener;
import de.melrobex.STPad.api.events.SignDataAddedEvent;
import de.melrobex.STPad.api.events.SignDataRemovedEvent;
import de.melrobex.STPad.api.events.SignPoint;
import de.melrobex.STPad.api.exceptions.SigPadApiException;
import de.melrobex.STPad.driver.signature.SIGPAD_SIGDATA_V1;
import de.melrobex.STPad.enums.SampleRate;
import de.melrobex.STPad.enums.SigPadAlign;
import de.melrobex.STPad.enums.SigPadLed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SigPadApi {

	private static final int WIDTH = 320;
	private static final int HEIGHT = 160;

	private final SigPadDevice pad;
	private final BufferedImage display;
	private final Map<Integer, BufferedImage> stores = new HashMap<>();
	private final List<SigPadListener> listeners = new ArrayList<>();
	private final List<Rectangle> hotSpots = new ArrayList<>();
	private final List<SignPoint> samples = new ArrayList<>();
	private final List<SignPoint> stroke = new ArrayList<>();
	private BufferedImage signScreen;
	private Rectangle signRect;
	private HotspotListener hotspotListener;
	private DisconnectListener disconnectListener;
	private SampleRate sampleRate;
	private boolean signing;
	private boolean penDown;
	private int hotSpot = -1;
	private int signatureCount;
	private long signatureStart;
	private JFrame window;

	public SigPadApi(SigPadDevice pad) {
		this.pad = pad;
		this.display = pad.getDisplay();
	}

	public SigPadDevice getPad() {
		return pad;
	}

	public static BufferedImage readImage(InputStream in) throws SigPadApiException {
		try {
			return ImageIO.read(in);
		} catch (IOException e) {
			throw new SigPadApiException(e.getMessage());
		}
	}

	public synchronized void openDevice(DisconnectListener listener) throws SigPadApiException {
		disconnectListener = listener;
		pad.api = this;
		if (GraphicsEnvironment.isHeadless())
			return;
		final JComponent view = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				g.drawImage(display, 0, 0, null);
			}
		};
		view.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		final MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				pen(e.getX(), e.getY(), 512, System.currentTimeMillis() - signatureStart);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				pen(e.getX(), e.getY(), 0, System.currentTimeMillis() - signatureStart);
			}
		};
		view.addMouseListener(mouse);
		view.addMouseMotionListener(mouse);
		window = new JFrame();
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				disconnectListener.disconnect();
			}
		});
		window.add(view);
		window.pack();
		window.setResizable(false);
		setLED(pad.led);
		window.setVisible(true);
	}

	public synchronized void closeDevice() throws SigPadApiException {
		pad.api = null;
		signing = false;
		if (window != null)
			SwingUtilities.invokeLater(window::dispose);
		window = null;
	}

	public synchronized void addSigPadListener(SigPadListener listener) throws SigPadApiException {
		listeners.add(listener);
	}

	public synchronized void setHotSpotEventHandler(HotspotListener listener) throws SigPadApiException {
		hotspotListener = listener;
	}

	public synchronized void setLED(SigPadLed led) throws SigPadApiException {
		pad.led = led;
		if (window != null)
			window.setTitle(pad.getModelName() + " - " + led);
	}

	public synchronized void setSampleRate(SampleRate sampleRate) throws SigPadApiException {
		this.sampleRate = sampleRate;
	}

	public synchronized SampleRate getSampleRate() throws SigPadApiException {
		return sampleRate;
	}

	/** Draws the image into the image store that store names. */
	public synchronized void setImage(int x, int y, BufferedImage image, IntByReference store) throws SigPadApiException {
		draw(stores.computeIfAbsent(store.getValue(), n -> blank()), image, x, y);
	}

	public synchronized void setImageFromStore(int store) throws SigPadApiException {
		draw(display, stores.get(store), 0, 0);
	}

	/** The pad is idle while it is set up, so the standby image shows at once. */
	public synchronized void setStandbyImage(BufferedImage image) throws SigPadApiException {
		draw(display, image, 0, 0);
	}

	public synchronized void eraseDisplay() throws SigPadApiException {
		draw(display, blank(), 0, 0);
	}

	/** Draws one line of text whose top is at y; CENTER centres it on the display. */
	public synchronized void setText(int x, int y, SigPadAlign align, String text) throws SigPadApiException {
		final Graphics2D g = display.createGraphics();
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
		g.drawString(text, x + (WIDTH - x - g.getFontMetrics().stringWidth(text)) / 2, y + g.getFontMetrics().getAscent());
		g.dispose();
		repaint();
	}

	public synchronized void addHotSpot(SigPadRectangle rectangle) throws SigPadApiException {
		hotSpots.add(rectangle);
	}

	public synchronized void clearHotSpots() throws SigPadApiException {
		hotSpots.clear();
	}

	public synchronized void setSignRect(SigPadRectangle rectangle) throws SigPadApiException {
		signRect = rectangle;
	}

	public synchronized void clearSignRect() throws SigPadApiException {
		signRect = null;
	}

	public synchronized void startSignature() throws SigPadApiException {
		signScreen = blank();
		draw(signScreen, display, 0, 0);
		signatureStart = System.currentTimeMillis();
		signing = true;
		dropStrokes();
	}

	public synchronized void retrySignature() throws SigPadApiException {
		dropStrokes();
	}

	public synchronized void cancelSignature() throws SigPadApiException {
		signing = false;
		dropStrokes();
	}

	public synchronized void confirmSignature() throws SigPadApiException {
		signing = false;
	}

	public synchronized int getSignatureCount() throws SigPadApiException {
		return signatureCount;
	}

	/** The samples of the current signature, as the driver hands them over. */
	synchronized SIGPAD_SIGDATA_V1[] a(int index) {
		final SIGPAD_SIGDATA_V1[] data = new SIGPAD_SIGDATA_V1[samples.size()];
		for (int i = 0; i < data.length; i++) {
			final SignPoint point = samples.get(i);
			data[i] = new SIGPAD_SIGDATA_V1();
			data[i].x = (short) point.getX();
			data[i].y = (short) point.getY();
			data[i].p = (short) point.getPressure();
			data[i].timestamp = (int) point.getTimestamp();
		}
		return data;
	}

	/**
	 * The pen: put down in a hotspot it presses that hotspot until it is lifted; while a signature
	 * runs, its samples inside the sign rectangle form a stroke that is handed on when it is lifted.
	 */
	synchronized void pen(int x, int y, int pressure, long timestamp) {
		if (pressure > 0 && !penDown) {
			penDown = true;
			hotSpot = -1;
			for (int i = hotSpots.size() - 1; i >= 0; i--)
				if (hotSpots.get(i).contains(x, y))
					hotSpot = i;
			if (hotSpot >= 0 && hotspotListener != null)
				hotspotListener.pressHotSpot(hotSpot, true);
		}
		if (pressure > 0 && hotSpot < 0 && signing && signRect != null && signRect.contains(x, y)) {
			final SignPoint last = stroke.isEmpty() ? null : stroke.get(stroke.size() - 1);
			if (last != null) {
				final Graphics2D g = display.createGraphics();
				g.setColor(Color.BLACK);
				g.drawLine(last.getX(), last.getY(), x, y);
				g.dispose();
				repaint();
			}
			stroke.add(new SignPoint(x, y, pressure, timestamp));
		}
		if (pressure == 0 && penDown) {
			penDown = false;
			if (hotSpot >= 0) {
				if (hotspotListener != null)
					hotspotListener.pressHotSpot(hotSpot, false);
			} else if (!stroke.isEmpty()) {
				final SignDataAddedEvent event = new SignDataAddedEvent(stroke.toArray(new SignPoint[0]));
				samples.addAll(stroke);
				stroke.clear();
				signatureCount++;
				listeners.forEach(listener -> listener.signDataAdded(event));
			}
		}
	}

	private void dropStrokes() {
		samples.clear();
		stroke.clear();
		signatureCount = 0;
		if (signScreen != null)
			draw(display, signScreen, 0, 0);
		listeners.forEach(listener -> listener.signDataRemoved(new SignDataRemovedEvent()));
	}

	static BufferedImage blank() {
		final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.dispose();
		return image;
	}

	private void draw(BufferedImage target, BufferedImage image, int x, int y) {
		final Graphics2D g = target.createGraphics();
		g.drawImage(image, x, y, null);
		g.dispose();
		repaint();
	}

	private void repaint() {
		if (window != null)
			window.repaint();
	}
}
