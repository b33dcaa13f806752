/*
 * Checks EmojiUtils.containsEmoji both ways: every sample containing emoji must be found, and
 * ordinary text, including Chinese punctuation, must pass.
 */
package com.qt49.android.qt49;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmojiUtilsTest {

	@Test
	public void findsEmojiAnywhereInTheText() {
		// Samples mix surrogate pairs with single BMP code units, placed alone or between ordinary
		// characters.
		for (String s : new String[] { "\uD83D\uDE00", "你好\uD83D\uDE02", "a\u2764\uFE0Fb", "\u2600", "\u2B50",
				"\uD83C\uDDE8\uD83C\uDDF3", "ok\uD83D\uDC4D" }) {
			assertTrue(s, EmojiUtils.containsEmoji(s));
		}
	}

	@Test
	public void letsOrdinaryTextThrough() {
		// The empty string and full-width punctuation must not count as emoji.
		for (String s : new String[] { "", "abc 123", "你好，世界。", "清华大学（北京）", "￥100", "《书名》", "\u00A9" }) {
			assertFalse(s, EmojiUtils.containsEmoji(s));
		}
	}
}
