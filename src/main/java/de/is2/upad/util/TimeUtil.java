package de.is2.upad.util;

import java.time.Instant;

public class TimeUtil {

	/** The current time as an ISO-8601 UTC string. */
	public static String getUTCTimeStamp() {
		return Instant.now().toString();
	}
}
