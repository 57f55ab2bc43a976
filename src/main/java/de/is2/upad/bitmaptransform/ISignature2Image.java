/*
 * Contract for rendering segments into a picture of the given width and height.
 */
package de.is2.upad.bitmaptransform;

import de.is2.sign.service.rest.json.JSONSignatureLine;

import java.awt.image.BufferedImage;

public interface ISignature2Image {

	BufferedImage createSignatureImageAWT(JSONSignatureLine[] lines, double width, double height);
}
