package org.apache.a.c;

public class b_2 {
	
	/**
	 * Returns count copies of ch; a zero or negative count gives "".
	 */
	public static String a(char ch, int count) {
        if (count <= 0) {
            return "";
        }
        final char[] buf = new char[count];
        for (int i = count - 1; i >= 0; i--) {
            buf[i] = ch;
        }
        return new String(buf);
    }
	
	/**
	 * Left-pads s with pad1 up to size. Null stays null, and s already at or past size comes back
	 * unchanged. Example: ("7", 3, '0') gives "007".
	 */
	public static String a(String s, int size, char pad1) {
		if (s == null) {
			return null;
        }
		final int pads = size - s.length();
        if (pads <= 0) {
            return s;
        }
		// Pads longer than 8192 go through the String version, which fills one char array.
		if (pads > 8192) {
			return a(s, size, String.valueOf(pad1));
        }
		return a(pad1, pads).concat(s);
	}
	
	public static String a(String s, int size, String pad1) {
		String result;
		if (s == null) {
			result = null;
		} 
		else {
			// A null or empty pad falls back to a single space.
			if (a(pad1)) {
				pad1 = " ";
			}
			final int padLen = pad1.length();
            final int strLen = s.length();
            final int pads = size - strLen;
            if (pads <= 0) {
                result = s;
            } else if (padLen == 1 && pads <= 8192) {
                result = a(s, size, pad1.charAt(0));
            } else if (pads == padLen) {
                result = pad1.concat(s);
            } else if (pads < padLen) {
                result = pad1.substring(0, pads).concat(s);
            } else {
                // The pad repeats cyclically: ("bat", 8, "yz") gives "yzyzybat".
                final char[] padding = new char[pads];
                final char[] padChars = pad1.toCharArray();
                for (int i = 0; i < pads; i++) {
                    padding[i] = padChars[i % padLen];
                }
                result = new String(padding).concat(s);
            }
		}
		return result;
	}

	// null, empty and whitespace-only sequences count as blank
	public static boolean b(CharSequence charSequence) {
		boolean result = true;
		if (charSequence != null) {
			int strLen = charSequence.length();
			for (int i = 0; i < strLen; i++) {
				if (!Character.isWhitespace(charSequence.charAt(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Case-sensitive equality. Two nulls are equal; one null is not.
	 */
	public static boolean a(CharSequence charSequence, CharSequence cs1) {
		boolean result;
		if (charSequence == cs1) {
			result = true;
		} 
		else if (charSequence == null || cs1 == null) {
			result = false;
		}
		else if (charSequence.length() != cs1.length()) {
			result = false;
		}
		else if (charSequence instanceof String && (cs1 instanceof String)) {
			result = charSequence.equals(cs1);
		} else {
			// Mixed String and non-String arguments are compared char by char.
			result = a_2.a(charSequence, false,
					0, cs1, 0, charSequence.length());
		}
		return result;
	}

	/**
	 * Only null or zero length counts; whitespace does not.
	 */
	public static boolean a(CharSequence cs) {
		boolean result;
		if ((cs == null) || (cs.length() == 0)) {
			result = true;
		} 
		else {
			result = false;
		}
		return result;
	}
	
	public static boolean c(CharSequence charSequence) {
		return !b(charSequence);
	}

}
