/*
 * Lombok bean of stroke statistics: interruptions, distance, speed, sample rate and time.
 */
package de.is2.sign.service.rest.json;

import lombok.Data;

@Data
public class JSONSignatureInfo {

	private int numberOfInterruptions;
	private double distanceTraveled;
	private double metersPerSecond;
	private double samplesPerSecond;
	private int time;
}
