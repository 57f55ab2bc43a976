/*
 * Works in two passes over the segments. The first finds the bounding box of all endpoints. The
 * second moves each segment to that box's corner and multiplies it by one shared scale before
 * drawing it. Nothing is kept between calls.
 */
package de.is2.upad.bitmaptransform;

import de.is2.sign.service.rest.json.JSONSignatureLine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.springframework.stereotype.Component;

/**
 * Draws the lines in black on a transparent picture of the field's size, their bounding box
 * scaled evenly to fit.
 */
@Component
public class Signature2Image implements ISignature2Image {

	@Override
	public BufferedImage createSignatureImageAWT(JSONSignatureLine[] lines, double width, double height) {
		final BufferedImage image = new BufferedImage((int) Math.round(width), (int) Math.round(height),
				BufferedImage.TYPE_INT_ARGB);
		if (lines.length == 0)
			return image;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (JSONSignatureLine line : lines) {
			minX = Math.min(minX, Math.min(line.getMx(), line.getLx()));
			minY = Math.min(minY, Math.min(line.getMy(), line.getLy()));
			maxX = Math.max(maxX, Math.max(line.getMx(), line.getLx()));
			maxY = Math.max(maxY, Math.max(line.getMy(), line.getLy()));
		}
		final float stroke = 2;
		// One factor for both axes keeps the proportions, and the stroke width is left as margin.
		// A 300×100 picture and a box 288 wide and 90 high give min(298/288, 98/90) ≈ 1.035.
		// max(1, …) avoids dividing by zero for a dot or a straight line.
		final double scale = Math.min((image.getWidth() - stroke) / Math.max(1, maxX - minX),
				(image.getHeight() - stroke) / Math.max(1, maxY - minY));
		final Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (JSONSignatureLine line : lines) {
			// Adding half the stroke keeps the round caps at the box's edge inside the picture, so
			// (minX, minY) lands at (1, 1).
			g.drawLine((int) Math.round(stroke / 2 + (line.getMx() - minX) * scale),
					(int) Math.round(stroke / 2 + (line.getMy() - minY) * scale),
					(int) Math.round(stroke / 2 + (line.getLx() - minX) * scale),
					(int) Math.round(stroke / 2 + (line.getLy() - minY) * scale));
		}
		g.dispose();
		return image;
	}
}
