package de.is2.upad.melrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.melrobex.STPad.api.events.SignDataAddedEvent;
import de.melrobex.STPad.api.events.SignPoint;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the signature statistics, with the figures their comments name.
 */
class DataTransformSignotectTest {

	/** One event for the points x, y, timestamp. */
	private static List<SignDataAddedEvent> points(int... xyt) {
		final SignPoint[] points = new SignPoint[xyt.length / 3];
		for (int i = 0; i < points.length; i++)
			points[i] = new SignPoint(xyt[3 * i], xyt[3 * i + 1], 100, xyt[3 * i + 2]);
		return List.of(new SignDataAddedEvent(points));
	}

	@Test
	void aLongJumpIsAnInterruptionOnlyAfterAPause() {
		// an average of 2: the jump of 12 over 6 points; a still pen after 30 ms stays a line
		DataTransformSignotect transform = new DataTransformSignotect(points(0, 0, 0, 0, 0, 30, 0, 0, 35, 12, 0, 60, 12, 0, 65, 12, 0, 70));
		assertEquals(1, transform.getInfo().getNumberOfInterruptions());
		assertEquals(4, transform.getLines().length);

		transform = new DataTransformSignotect(points(0, 0, 0, 0, 0, 30, 0, 0, 35, 12, 0, 45, 12, 0, 50, 12, 0, 55));
		assertEquals(0, transform.getInfo().getNumberOfInterruptions());
		assertEquals(5, transform.getLines().length);
	}

	@Test
	void averageDistanceIsOverThePointCount() {
		assertEquals(10f / 3, new SignMathDataSignotect(points(0, 0, 0, 4, 0, 10, 10, 0, 20)).getAverageDistanceBetweenSamples(), 1e-6);
	}

	@Test
	void speedAndSamplesArePerSecond() {
		final DataTransformSignotect transform = new DataTransformSignotect(points(0, 0, 0, 300, 0, 1500));
		assertEquals(200, transform.getInfo().getMetersPerSecond(), 1e-9);
		assertEquals(2 / 1.5, transform.getInfo().getSamplesPerSecond(), 1e-9);
		assertEquals(1500, transform.getInfo().getTime());
	}
}
