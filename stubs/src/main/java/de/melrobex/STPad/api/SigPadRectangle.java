// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
package de.melrobex.STPad.api;

import java.awt.Rectangle;

public class SigPadRectangle extends Rectangle {

	public SigPadRectangle(int x, int y, int width, int height, SigPadApi api) {
		super(x, y, width, height);
	}
}
