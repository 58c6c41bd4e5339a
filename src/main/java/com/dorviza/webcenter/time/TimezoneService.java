package com.dorviza.webcenter.time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Labels of time zones with their offset from GMT now, such as "GMT+01:00" and "(GMT+01:00) Europe/Brussels".
 */
public class TimezoneService {

	private TimezoneService() {
	}

	/** "GMT" with the zone's current offset; plain "GMT" when there is none. */
	public static String getGMTOffset(ZoneId zone) {
		ZoneOffset offset = zone.getRules().getOffset(Instant.now());
		return ZoneOffset.UTC.equals(offset) ? "GMT" : "GMT" + offset.getId();
	}

	/** The zone's ID after its current offset. */
	public static String getLabelWithOffset(ZoneId zone) {
		return "(" + getGMTOffset(zone) + ") " + zone.getId();
	}
}
