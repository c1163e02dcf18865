/*
 * Writes and reads ints as fixed-width fields of eight hex chars, so a reader always takes exactly
 * eight bytes for each field.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An int as 8 lowercase hex digits, two's complement (-1 is "ffffffff").
 */
public final class IntCodec {

	public static String encode(int value) {
		String hex = Integer.toHexString(value);
		// Pads on the left to eight digits: 26 gives "1a", which becomes "0000001a". Negative
		// values already have eight digits.
		return "00000000".substring(hex.length()) + hex;
	}

	public static int readInt(InputStream in) throws IOException {
		byte[] digits = new byte[8];
		for (int n = 0; n < digits.length; n++) {
			int b = in.read();
			if (b == -1) {
				throw new EOFException();
			}
			digits[n] = (byte) b;
		}
		// Parsed as a long and then cast, so "ffffffff", which is above Integer.MAX_VALUE, becomes
		// -1. Non-hex bytes throw NumberFormatException.
		return (int) Long.parseLong(new String(digits), 16);
	}
}
