package net.taldatec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class ICSTest
{
	@Test
	void rendersTheEventInTheBerlinZone()
	{
		String text = new ICS("uid-1", new GregorianCalendar(2026, 11, 24, 18, 30).getTime(),
				new GregorianCalendar(2026, 11, 24, 20, 0, 5).getTime(), "Dinner", "Hall", "For two").toString();
		assertTrue(text.startsWith("BEGIN:VCALENDAR\n"));
		assertTrue(text.contains("BEGIN:VTIMEZONE\nTZID:Europe/Berlin\n"));
		assertTrue(text.contains("METHOD:REQUEST\nBEGIN:VEVENT\nUID:uid-1\nDTSTAMP:"));
		assertTrue(text.contains("\nCLASS:PUBLIC\nDTSTART;TZID=Europe/Berlin:20261224T183000\nDTEND;TZID=Europe/Berlin:20261224T200005\n"
				+ "LOCATION:Hall\nSUMMARY:Dinner\nDESCRIPTION:For two\nEND:VEVENT\nEND:VCALENDAR\n"));
	}
}
