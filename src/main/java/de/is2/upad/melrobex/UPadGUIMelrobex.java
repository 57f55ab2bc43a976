package de.is2.upad.melrobex;

import com.sun.jna.ptr.IntByReference;

import de.is2.upad.logging.Log;
import de.melrobex.STPad.api.SigPadApi;
import de.melrobex.STPad.api.SigPadRectangle;
import de.melrobex.STPad.api.exceptions.SigPadApiException;
import de.melrobex.STPad.enums.SigPadAlign;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * UPad GUI
 * Diese Klasse ist dafür verantwortlich, welche Hintergrundbilder auf dem Pad angezeigt werden sollen.
 */
@Component
@Scope("singleton")
public class UPadGUIMelrobex {

	// alle Bilder für die Anzeige auf dem Pad werden hier noch einmal in Variablen gehalten

	/**
	 * Das Bild für den Maxscreen
	 */
	protected BufferedImage signScreen_Sigma;

	/**
	 * Bild für den Standby-Modus des Pads
	 */
	protected BufferedImage standbyScreen_Sigma;

	/**
	 * Bild zur Anzeige im Wartemodus
	 */
	protected BufferedImage waitScreen_Sigma;

	/**
	 * Holds the last composed signing screen, and each initGUISigma call replaces it.
	 */
	private BufferedImage signScreenWithInfo;

	/*
	 * die nach Zeilen getrennten Teile des Strings, welcher auf dem Bild zur Anzeige gebracht werden soll
	 */
	private String[] split;
	
	@Value("${upad.images.bild_logo}")
	private String bild_logo;

	/**
	 * Lädt alle Hintergrundbilder in die Variablen.
	 * Ist eine Versionsnummer gesetzt, wird sie in das Standby-Bild geschrieben.
	 */
	public void loadImages(final String jarVersionNumber) {
		// A failure at any step skips the remaining loads and is only logged. Later screens keep
		// their former value, which is null before the first successful load.
		try {
			this.signScreen_Sigma = SigPadApi.readImage(loadResource("/images/bild_text.png"));
			// ist "jarVersionNumber" mit einer Versionsnummer gesetzt?
			if (jarVersionNumber != null && !jarVersionNumber.equals("")) {
				// dann wird auf das Startbild, in diesem Fall ein leeres Melrobex-Bild ein Stringhinzugefügt
				this.standbyScreen_Sigma = this.processString2Image(SigPadApi.readImage(loadResource(bild_logo)),
																	jarVersionNumber);
			} else {
				this.standbyScreen_Sigma = SigPadApi.readImage(loadResource(bild_logo));
			}
			this.waitScreen_Sigma = SigPadApi.readImage(loadResource("/images/bild_warten.png"));
		} catch (SigPadApiException | IOException e) {
			Log.jlog.error("Fehler beim Laden der Images:", e);
		}
		Log.jlog.debug("images geladen.");
	}

	/**
	 * Versucht die Datei relativ zur Klasse zu finden, fällt das fehl,
	 * wird die Datei über den Klassenpfad nachgeladen
	 * 
	 * @throws IOException
	 */
	private InputStream loadResource(String relativeToClasspath) throws IOException {
		// A leading slash resolves from the classpath root, and a path without one resolves
		// relative to this class's package. The fallback throws IOException if the file is not
		// found there either.
		InputStream resourceAsStream = getClass().getResourceAsStream(relativeToClasspath);
		if (resourceAsStream == null) {
			Resource resource = new ClassPathResource(relativeToClasspath);
			resourceAsStream = resource.getInputStream();
		}

		return resourceAsStream;
	}

	/**
	 * Zeigt nur das Logo an.
	 * 
	 * @throws SigPadApiException
	 */
	public void displayLogo(SigPadApi padAPI) throws SigPadApiException {
		// The image goes into store 1 and is then copied to the foreground by
		// setImageFromStore(1), so both numbers must stay equal.
		final IntByReference backTarget = new IntByReference(1);
		padAPI.setImage(0, 0, this.standbyScreen_Sigma, backTarget);
		padAPI.setImageFromStore(1);
	}

	/**
	 * Es werden die <code>Hotspots</code> auf dem Pad gesetzt, Hintergrundbild erzeugt und auf das Pad geladen.
	 * Über das <b>Hotspot</b> wird definiert wie groß und wo die jeweiligen Buttons liegen sollen.
	 * 
	 * @param infostring String mit der Info zur Signatur, welche ins Bild gecoded wird
	 */
	public void initGUISigma(SigPadApi padAPI,	final String infostring) throws SigPadApiException {

		// The three hotspots are 85 wide with 20-pixel gaps (12 to 97, 117 to 202, 222 to 307).
		// They end at y=42, just above the signing area, which starts at y=45.
		final SigPadRectangle[] hotspots = new SigPadRectangle[3];
		SigPadRectangle signingRectangle = null;

		final IntByReference backTarget = new IntByReference(1);

		// erstelle das Bild aus dem Hintergrundplatzhalterbild und aus den Informationen zur Signatur
		this.signScreenWithInfo = this.processString2Image(this.signScreen_Sigma, infostring);

		// set backgroundimage
		padAPI.setImage(0, 0, this.signScreenWithInfo, backTarget);

		// Definiere 3 Bereich auf dem Pad, wo der Nutzer klicken kann => unsichtbare Buttons!
		// x=12, y=9 , width=85 und height=33
		hotspots[0] = new SigPadRectangle(12, 9, 85, 33, padAPI);
		// x=117, y=9 , width=85 und height=33
		hotspots[1] = new SigPadRectangle(117, 9, 85, 33, padAPI);
		// x=222, y=9 , width=85 und height=33
		hotspots[2] = new SigPadRectangle(222, 9, 85, 33, padAPI);

		// Rechteck in dem unterschrieben werden kann.
		// Position(0, 45), BREITE=320 und height=120
		signingRectangle = new SigPadRectangle(0, 45, 320, 120, padAPI);

		// copy image stored in padapi to the foreground
		padAPI.setImageFromStore(1);

		// Hotspots als transparente Buttons zuweisen
		padAPI.addHotSpot(hotspots[0]);
		padAPI.addHotSpot(hotspots[1]);
		padAPI.addHotSpot(hotspots[2]);
		// Hier wird das vorher definierte SignRect gesetzt, in dem unterschrieben werden kann
		padAPI.setSignRect(signingRectangle);
	}

	/**
	 * Erstelle das endgültige Bild mit allen relevanten Signaturinformationen.
	 *
	 * @param old Das unmodifizierte Ausgangsbild (Button, Hintergrund,…)
	 * @param infostring Enthält mehrere Signaturinformationen
	 * @return das neue Bild
	 */
	private BufferedImage processString2Image(final BufferedImage old, final String infostring) {

		final int w = old.getWidth();
		final int h = old.getHeight();
		final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.drawImage(old, 0, 0, null); // "old" beinhaltet das Ausgangsbild (Buttons, Ramen,…)
		g2d.setPaint(Color.BLACK);

		String name;
		final ArrayList<String> split = this.checkinfostring(infostring);
		// Two lines give size 10 and three give 6. From 21 lines on, the size is 0. With no
		// non-empty line the list is empty and this division throws ArithmeticException.
		int fontsize = 20 / split.size();
		// A single line is taken to be the version number and gets a fixed size in place of the
		// 20-based formula.
		if (split.size() == 1) fontsize = 13;// im Falle des Eintragens der Versionsnummer

		g2d.setFont(new Font("Arial", Font.PLAIN, fontsize));
		FontMetrics fm = g2d.getFontMetrics();
		final int x = 10; // x-Position
		// Each line's height is added before that line is drawn, so the last baseline lands 3
		// pixels above the bottom edge. For example, with height 160, line height 12 and two
		// lines, y starts at 133 and the baselines are 145 and 157.
		int y = img.getHeight() - (fm.getHeight() * split.size()) - 3; // y-Position

		for (int i = 0; i < split.size(); i++) {
			name = split.get(i);
			g2d.drawString(name, x, y += g2d.getFontMetrics().getHeight());
		}
		g2d.dispose();

		return img;
	}

	/**
	 * Hier wird der 'infostring' verarbeitet und splittet die Anhänge, um je nach Anzahl der Eingabezeilen eine andere Schriftgröße zu nutzen.
	 */
	private ArrayList<String> checkinfostring(final String infostring) {
		final ArrayList<String> info = new ArrayList<String>();
		// nach "\n" getrennte werden in einzelne Strings abgespeichert
		this.split = infostring.split("\n");
		for (int i = 0; i < this.split.length; i++) {
			if (!this.split[i].equals("")) {
				info.add(this.split[i]); // in info werden alle nicht-leeren Strings rausgeschrieben
			}
		}
		return info;
	}

	/**
	 * Zeigt den Warte-Screen an.
	 * @throws SigPadApiException
	 */
	public void showWaitingHint(SigPadApi padAPI) throws SigPadApiException {
		final IntByReference backTarget = new IntByReference(1);
		padAPI.setImage(0, 0, this.waitScreen_Sigma, backTarget);
		// copy image stored in padapi to the foreground
		padAPI.setImageFromStore(1);
	}

	public void initGUIOmega(SigPadApi padAPI) throws SigPadApiException {
		throw new IllegalArgumentException("Not implemented!");
	}

	public void initGUIAlpha(SigPadApi padAPI) throws SigPadApiException {
		throw new IllegalArgumentException("Not implemented!");
	}

	public void setStandbyImageSigma(SigPadApi padAPI) throws SigPadApiException {
		padAPI.setStandbyImage(this.standbyScreen_Sigma);
	}

	public void showErrorMessage(SigPadApi padAPI, String text) throws SigPadApiException {
		padAPI.eraseDisplay();
		
		// mehrzeilig
		String[] lines = text.split("\n");
		int y = 0;
		for (String line : lines) {
			if(line != null && line.trim().length() > 0){
				padAPI.setText(0, y, SigPadAlign.CENTER, line);
			}
			// y advances for blank lines too, so an empty line leaves a 30-pixel gap.
			y += 30;
		}	
	}
}
