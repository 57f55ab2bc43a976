/*
 * One segment from (mx, my) to (lx, ly), which Signature2Image draws, plus t and pressure.
 */
package de.is2.sign.service.rest.json;

import lombok.Data;

@Data
public class JSONSignatureLine {

	private int mx;
	private int my;
	private int lx;
	private int ly;
	private long t;
	private int pressure;
}
