/*
 * Reports whether a string contains any code point from a fixed set of emoji-related Unicode
 * ranges and single code points, walking the string one code point at a time.
 */
package com.qt49.android.qt49;

/**
 * 表情符号（emoji）检查，输入框用它过滤表情
 */
public class EmojiUtils {

	/**
	 * 是否含有表情符号
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		// The loop steps by code point, not by char. In "a😀", 'a' advances by 1 and U+1F600
		// advances by 2, so the surrogate pair is tested as one value and falls inside
		// 0x1F000–0x1FAFF.
		for (int i = 0; i < source.length(); ) {
			int codePoint = source.codePointAt(i);
			if (isEmoji(codePoint)) {
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) // 表情、图形符号、国旗等
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) // 技术符号（⌚ ⏰ 等）
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头、⭐ ⭕ 等
				|| (codePoint >= 0xE0020 && codePoint <= 0xE007F) // 旗帜标签
				|| codePoint == 0x3030 || codePoint == 0x303D
				|| codePoint == 0x3297 || codePoint == 0x3299
				|| codePoint == 0xFE0F; // 表情变体选择符
	}
}
