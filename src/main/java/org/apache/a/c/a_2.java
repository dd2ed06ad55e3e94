package org.apache.a.c;

public class a_2 {
	
	/**
	 * Region match over any CharSequence. Negative offsets or length, or a region running past
	 * either end, give false. A zero length inside both sequences gives true.
	 */
	static boolean a(CharSequence cs, boolean ignoreCase,
			int thisStart, CharSequence substring, int start, int length) {
		boolean result = true;
		if (cs instanceof String && substring instanceof String) {
			result = ((String) cs).regionMatches(ignoreCase, thisStart,
					(String) substring, start, length);
		} else {
			int index1 = thisStart;
			int index2 = start;
			int tmpLen = length;
			int srcLen = cs.length() - thisStart;
			int otherLen = substring.length() - start;
			if ((thisStart < 0 || start < 0 || length < 0) || srcLen < length
					|| otherLen < tmpLen) {
				result = false;
			} else {
				while (tmpLen-- > 0) {
					char c1 = cs.charAt(index1++);
					char c2 = substring.charAt(index2++);
					if (c1 == c2) {
						continue;
					}
					if (!ignoreCase) {
						result = false;
						break;
					}
					// With ignoreCase, two chars match when they agree after either upper-casing
					// or lower-casing.
					if ((Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character
							.toLowerCase(c1) != Character.toLowerCase(c2))) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

}
