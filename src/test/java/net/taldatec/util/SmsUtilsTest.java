package net.taldatec.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmsUtilsTest
{
	@Test
	void lengthAndPartsOfGsmExtensionAndUnicodeText()
	{
		assertFalse(SmsUtils.isUnicode("Grüße, 5€!"));
		assertEquals(11, SmsUtils.getTextLength("Grüße, 5€!"));
		assertEquals(5, SmsUtils.getTextLength("a{}"));
		assertTrue(SmsUtils.isUnicode("Привет"));
		assertEquals(7, SmsUtils.getTextLength("Привет{"));
		assertEquals(1, SmsUtils.getPartCount("Привет{"));
	}

	@Test
	void partBoundaries()
	{
		assertEquals(1, SmsUtils.getPartCount("a".repeat(160)));
		assertEquals(2, SmsUtils.getPartCount("a".repeat(161)));
		assertEquals(1, SmsUtils.getPartCount("ж".repeat(70)));
		assertEquals(2, SmsUtils.getPartCount("ж".repeat(71)));
		assertEquals(3, SmsUtils.getPartCount("ж".repeat(135)));
		// 459 septets fill three parts; an escape at the end of the first moves to the next, so a fourth part follows
		assertEquals(3, SmsUtils.getPartCount("a".repeat(459)));
		assertEquals(4, SmsUtils.getPartCount("a".repeat(152) + "{" + "a".repeat(305)));
	}
}
