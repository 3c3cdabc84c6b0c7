package com.pelmevel.yfc.date;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * A point in time, to the second, with the offset of the local time zone.
 */
public class YTimestamp {

	private final OffsetDateTime time = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS);

	private YTimestamp() {
	}

	/**
	 * @return the current time
	 */
	public static YTimestamp newTimestamp() {
		return new YTimestamp();
	}

	/**
	 * @return the time as ISO date-time, for example 2024-05-01T10:15:30+02:00
	 */
	public String getString() {
		return time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
}
