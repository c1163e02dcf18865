/*
 * Splits strings on a literal separator and converts between strings and UTF-8 bytes. The
 * conversions fall back to the platform default charset when UTF-8 is unsupported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Splitting on a separator and UTF-8 conversion.
 */
public final class StringUtil {

	/** Splits on "&lt;br&gt;", the separator RecordList joins titles with. */
	public static String[] split(String s) {
		return split(s, "<br>");
	}

	public static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0;
		int pos;
		// Matching is literal, not regex. The text before a leading separator is kept as an empty
		// part: "<rid>7" split on "<rid>" gives "" and "7".
		while ((pos = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, pos));
			start = pos + sep.length();
		}
		// The tail after the last separator is always added, so the result has at least one
		// element; splitting "" gives one empty string.
		parts.addElement(s.substring(start));
		String[] arr = new String[parts.size()];
		parts.copyInto(arr);
		return arr;
	}

	public static byte[] toBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Without UTF-8 support the platform default charset is used, and fromBytes does the
			// same, so the two stay symmetric.
			return s.getBytes();
		}
	}

	public static String fromBytes(byte[] b) {
		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}
}
