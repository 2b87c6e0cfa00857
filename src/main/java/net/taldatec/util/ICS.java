package net.taldatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ICS 
{
    /**
     * The pattern carries no zone suffix, and values are formatted in Europe/Berlin, the zone that
     * DTSTART and DTEND name.
     * SimpleDateFormat is not thread-safe, so toString on one instance must not run on two threads
     * at once.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    private final String uid;
    private final Date start;
    private final Date end;
    private final String summary;
    private final String location;
    private final String description;

    /**
     *
     * @param uid identification for the ics event
     * @param start start date/time
     * @param end end date/time
     * @param summary summary
     * @param location address location of the event
     * @param description description of the event
     */
    public ICS(String uid, Date start, Date end, String summary, String location, String description)
    {
	this.uid = uid;
	this.start = start;
	this.end = end;
	this.summary = summary;
	this.location = location;
	this.description = description;
	sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
    }

    /**
     * escapes a TEXT value: a backslash, semicolon or comma gets a backslash, a line break becomes \n
     */
    private static String escape(String text)
    {
	return String.valueOf(text).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
		.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    @Override
    public String toString()
    {
  	// DTSTAMP is the time of rendering, so two calls to toString on the same event give different
  	// output.
  	Date now = new Date();
  	SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
  	utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    	
	StringBuilder sb = new StringBuilder();
	sb.append("BEGIN:VCALENDAR\n");
	sb.append("X-LOTUS-CHARSET:UTF-8\n");
	sb.append("VERSION:2.0\n");
	sb.append("PRODID:-//ExampleVendor//CRS//EN\n");
	// Fixed Europe/Berlin rules, referenced by the TZID on DTSTART and DTEND: +0200 from the last
	// Sunday in March at 02:00, and back to +0100 on the last Sunday in October at 03:00.
	sb.append("BEGIN:VTIMEZONE\n");
	sb.append("TZID:Europe/Berlin\n");
	sb.append("X-LIC-LOCATION:Europe/Berlin\n");
	sb.append("BEGIN:DAYLIGHT\n");
	sb.append("TZOFFSETFROM:+0100\n");
	sb.append("TZOFFSETTO:+0200\n");
	sb.append("TZNAME:CEST\n");
	sb.append("DTSTART:19700329T020000\n");
	sb.append("RRULE:FREQ=YEARLY;INTERVAL=1;BYDAY=-1SU;BYMONTH=3\n");
	sb.append("END:DAYLIGHT\n");
	sb.append("BEGIN:STANDARD\n");
	sb.append("TZOFFSETFROM:+0200\n");
	sb.append("TZOFFSETTO:+0100\n");
	sb.append("TZNAME:CET\n");
	sb.append("DTSTART:19701025T030000\n");
	sb.append("RRULE:FREQ=YEARLY;INTERVAL=1;BYDAY=-1SU;BYMONTH=10\n");
	sb.append("END:STANDARD\n");
	sb.append("END:VTIMEZONE\n");
	// REQUEST marks the calendar as an invitation rather than a plain published event.
	sb.append("METHOD:REQUEST\n");		
	sb.append("BEGIN:VEVENT\n");
	// The UID is written verbatim, location, summary and description escaped; null prints as "null".
	sb.append("UID:"+this.uid+"\n");
	sb.append("DTSTAMP:"+utc.format(now)+"\n");
	sb.append("CLASS:PUBLIC\n");
	sb.append("DTSTART;TZID=Europe/Berlin:"+sdf.format(this.start)+"\n");
	sb.append("DTEND;TZID=Europe/Berlin:"+sdf.format(this.end)+"\n");
	sb.append("LOCATION:"+escape(this.location)+"\n");
	sb.append("SUMMARY:"+escape(this.summary)+"\n");
	sb.append("DESCRIPTION:"+escape(this.description)+"\n");
	sb.append("END:VEVENT\n");
	sb.append("END:VCALENDAR\n");
	return sb.toString();
    }
}
