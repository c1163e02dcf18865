/*
 * Tests the shared formats directly, with no emulator. It checks IntCodec's fixed-width fields and
 * RecordTableReader's count check on a table. It also checks StringUtil's separators and UTF-8
 * round trip, and that Crypto decrypts only with the right key, in both Base64 and hex form.
 */
package app.wallet.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.Hashtable;

import org.junit.Test;

import unnamed.Crypto;
import unnamed.IntCodec;
import unnamed.StringUtil;

/**
 * The formats that every part shares: ints, backup tables, titles and the cipher.
 */
public class FormatsTest {

	@Test
	public void intsAreEightHexDigitsTwosComplement() throws Exception {
		assertEquals("ffffffff", IntCodec.encode(-1));
		assertEquals("0000001a", IntCodec.encode(26));
		assertEquals(-1, IntCodec.readInt(new ByteArrayInputStream("ffffffff".getBytes())));
		try {
			// Four digits end the stream before eight are read, so readInt throws EOFException.
			IntCodec.readInt(new ByteArrayInputStream("00ff".getBytes()));
			fail();
		} catch (EOFException expected) {
		}
	}

	static String record(int id, String text) {
		// Builds one table record: ID, text length, then text. The length is a char count, which
		// equals the byte count for these ASCII texts.
		return IntCodec.encode(id) + IntCodec.encode(text.length()) + text;
	}

	@Test
	public void aTableIsKeptOnlyWhenItsCountMatches() {
		RecordTableReader reader = new RecordTableReader();
		// Header count 2 and 7, then two records. After reading, state holds 7 and the table maps
		// each ID to its text.
		Hashtable table = reader.readTable(new ByteArrayInputStream(
				(IntCodec.encode(2) + IntCodec.encode(7) + record(1, "one") + record(5, "five")).getBytes()));
		assertEquals(7, reader.state);
		assertEquals("five", table.get(new Integer(5)));
		// A count of 3 with only two records gives an empty table.
		assertTrue(reader.readTable(new ByteArrayInputStream(
				(IntCodec.encode(3) + IntCodec.encode(7) + record(1, "one") + record(5, "five")).getBytes())).isEmpty());
		// record(6, "six") is 19 chars; cutting it to 18 leaves 2 of its 3 text chars, and the
		// short record also gives an empty table.
		assertTrue(reader.readTable(new ByteArrayInputStream(
				(IntCodec.encode(3) + IntCodec.encode(7) + record(1, "one") + record(5, "five") + record(6, "six").substring(0, 18)).getBytes())).isEmpty());
	}

	@Test
	public void titlesSplitOnTheirSeparators() {
		// The one-argument split uses "<br>" and leaves "<rid>" inside each part.
		assertArrayEquals(new String[] { "a<rid>2", "b<rid>3" }, StringUtil.split("a<rid>2<br>b<rid>3"));
		assertArrayEquals(new String[] { "", "7" }, StringUtil.split("<rid>7", "<rid>"));
		// é and € take two and three UTF-8 bytes and survive the round trip.
		assertEquals("é€", StringUtil.fromBytes(StringUtil.toBytes("é€")));
	}

	@Test
	public void onlyTheRightKeyDecryptsAndBothFormatsAreRead() {
		char[] key = Crypto.hashKey("password".toCharArray());
		// hashKey gives 64 hex chars, two for each of SHA-256's 32 bytes.
		assertEquals(64, key.length);
		String sealed = Crypto.encrypt("text", key);
		assertFalse(Crypto.isHex(sealed));
		// A fresh random nonce makes two encryptions of the same text differ.
		assertNotEquals(sealed, Crypto.encrypt("text", key));
		assertEquals("text", Crypto.decrypt(sealed, key));
		assertEquals("", Crypto.decrypt(sealed, Crypto.hashKey("other-pw".toCharArray())));
		// Replacing the first four Base64 chars rewrites the nonce's first three bytes, so the tag
		// check fails and decrypt returns "".
		assertEquals("", Crypto.decrypt("AAAA" + sealed.substring(4), key));
		String hex = new String(WalletTest.oldFormat("old", "password"));
		assertTrue(Crypto.isHex(hex));
		// The hex form decrypts with the plain password chars as key, not with the hashKey result.
		assertEquals("old", Crypto.decrypt(hex, "password".toCharArray()));
	}
}
