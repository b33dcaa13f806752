/*
 * Checks MobileUtils.isMobile against eleven-digit numbers starting 13 to 19, and against null,
 * blank, wrong-length, wrong-prefix and formatted text.
 */
package com.qt49.android.qt49.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MobileUtilsTest {

	@Test
	public void acceptsElevenDigitNumbersFrom13To19() {
		for (String m : new String[] { "13800138000", "15012345678", "17712345678", "18900000000", "19912345678" }) {
			assertTrue(m, MobileUtils.isMobile(m));
		}
	}

	@Test
	public void rejectsOtherText() {
		for (String m : new String[] { null, "", "1380013800", "138001380001", "12800138000", "23800138000",
				"+8613800138000", "138 0013 8000", "1380013800a", "010-12345678" }) {
			// String.valueOf turns the null case into "null" for the failure message.
			assertFalse(String.valueOf(m), MobileUtils.isMobile(m));
		}
	}
}
