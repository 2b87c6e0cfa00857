/*
 * Points catalina.base at a temporary folder, logs a message, a lone throwable and a message with
 * a throwable, then shuts the writer down and checks that day's log file.
 */
package net.taldatec.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest
{
	@Test
	void writesStartupMessagesThrowablesAndShutdown(@TempDir Path base) throws Exception
	{
		System.setProperty("catalina.base", base.toString());
		LogWriter writer = new LogWriter("test");
		writer.start();
		writer.log("first");
		writer.log(new IllegalStateException("alone"));
		writer.log("second", new IllegalArgumentException("boom"));
		Path file = base.resolve("logs/test." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		writer.shutdown();
		writer.join(5000);
		// Bracketed time stamps are cut to [] so the text compares whatever the time.
		String text = Files.readString(file).replaceAll("\\[[0-9:.]+\\] ", "[] ");
		// Each stack frame line starts with this dotted prefix and a tab; a throwable writes its
		// message line before them.
		String frame = ".  .  .  . \tnet.taldatec.logging.LogWriterTest.writesStartupMessagesThrowablesAndShutdown(";
		assertTrue(text.startsWith("[] Log Writer startup\n[] first\n[] alone\n" + frame), text);
		assertTrue(text.contains("[] second\n[] boom\n" + frame), text);
		assertTrue(text.endsWith("[] Log Writer shutdown\n"), text);
	}
}
