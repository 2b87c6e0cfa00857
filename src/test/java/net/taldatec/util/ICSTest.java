/*
 * Renders one ICS event with the default zone set to UTC, so the instants read the same on any
 * machine, and restores the zone in finally.
 */
package net.taldatec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ICSTest
{
	@Test
	void rendersTheEventInTheBerlinZoneWithEscapedText()
	{
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try
		{
			String text = new ICS("uid-1", Date.from(Instant.parse("2026-12-24T17:30:00Z")), Date.from(Instant.parse("2026-12-24T19:00:05Z")),
					"Dinner, wine; more\nATTENDEE:x", "Hall\\B", "For two\r\nor three").toString();
			assertTrue(text.startsWith("BEGIN:VCALENDAR\n"));
			assertTrue(text.contains("BEGIN:VTIMEZONE\nTZID:Europe/Berlin\n"));
			assertTrue(text.contains("METHOD:REQUEST\nBEGIN:VEVENT\nUID:uid-1\nDTSTAMP:"));
			// The 17:30 UTC start shows as 183000 Berlin time; commas, semicolons, backslashes and
			// line breaks, CRLF included, are escaped with a backslash, so ATTENDEE:x stays inside
			// SUMMARY.
			assertTrue(text.contains("\nCLASS:PUBLIC\nDTSTART;TZID=Europe/Berlin:20261224T183000\nDTEND;TZID=Europe/Berlin:20261224T200005\n"
					+ "LOCATION:Hall\\\\B\nSUMMARY:Dinner\\, wine\\; more\\nATTENDEE:x\nDESCRIPTION:For two\\nor three\nEND:VEVENT\nEND:VCALENDAR\n"), text);
		} finally
		{
			TimeZone.setDefault(zone);
		}
	}
}
