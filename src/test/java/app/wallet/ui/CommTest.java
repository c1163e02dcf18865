/*
 * Tests Comm Share and Comm Synchronize with the port USB1 as a file in the emulator home, so the
 * bytes sent can be read back with Files. Every test starts from an empty store, a wallet holding
 * bank and mail, and no port file. share() checks that the TextBox lists the ports, presses Start
 * and waits for the success text. It then decrypts what reached the port and goes back to the
 * record list. The other tests build on share(), or change microedition.commports and restore it
 * to "USB1" in finally.
 */
package app.wallet.ui;

import static app.wallet.ui.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Crypto;
import unnamed.IntCodec;

/**
 * Comm Share and Comm Synchronize over the serial-port stand-in, from ShareList.runStartAction.
 */
public class CommTest {
	static File port;

	@BeforeClass
	public static void boot() throws Exception {
		start();
		port = new File(home, "USB1");
	}

	@Before
	public void wallet() throws Exception {
		// Deleting the port file keeps bytes from an earlier test from being synchronized.
		RecordDb.deleteStore();
		restart("Новый пароль");
		WalletTest.newWallet("bank", "mail");
		port.delete();
	}

	static TextBox run(String row) throws Exception {
		FileShareTest.run(row);
		// Both comm actions open a TextBox with this title.
		return (TextBox) waitTitle("CrypticWallet-Comm Connection");
	}

	static void share() throws Exception {
		TextBox box = run("Comm Share");
		assertTrue(box.getString().contains("Available ports: " + System.getProperty("microedition.commports")));
		press("Start");
		waitFor("written", d -> box.getString().contains("bytes successfully written!"));
		String sent = new String(Files.readAllBytes(port.toPath()));
		// The sent data ends in "*", which is stripped before decrypting.
		assertTrue(sent.endsWith("*"));
		// Decrypted with the hashed wallet password, the table must begin with the encoded int 3
		// as its first header field.
		assertTrue(Crypto.decrypt(sent.substring(0, sent.length() - 1), Crypto.hashKey(WalletTest.PW.toCharArray()))
				.startsWith(IntCodec.encode(3)));
		press("Отмена");
		FileShareTest.backToRecords();
	}

	@Test
	public void shareThenSynchronizeRestoresThePortsRecords() throws Exception {
		share();
		press("Добавить");
		submit("Сохранить", "later", "x");
		// A third record added after sharing must be gone after synchronizing, which shows the
		// port's records replace the current ones.
		waitFor("record list", d -> d instanceof SearchList && ((List) d).size() == 3);
		run("Comm Synchronize");
		press("Start");
		waitAlert("2 encrypted items synchronized successfully!");
		press("OK");
		FileShareTest.backToRecords();
		assertArrayEquals(new String[] { "bank", "mail" }, WalletTest.rows((List) current()));
	}

	@Test
	public void dataSentUnderAnotherPasswordAsksForIt() throws Exception {
		share();
		// After the password change the port data is under the old password, so the prompt is
		// answered with WalletTest.PW.
		WalletTest.changePassword("another-pw");
		run("Comm Synchronize");
		press("Start");
		FileShareTest.answerPasswordPrompt(WalletTest.PW);
		waitAlert("2 encrypted items synchronized successfully!");
		press("OK");
		FileShareTest.backToRecords();
		assertEquals("bank:text of bank", WalletTest.openRecord(0));
	}

	@Test
	public void theUsbPortIsUsedWhenItIsNotListedFirst() throws Exception {
		// With USB1 listed second, share() must still find it.
		System.setProperty("microedition.commports", "COM1,USB1");
		try {
			share();
		} finally {
			System.setProperty("microedition.commports", "USB1");
		}
	}

	@Test
	public void withoutAUsbPortThereIsNoStart() throws Exception {
		System.setProperty("microedition.commports", "COM1");
		try {
			TextBox box = run("Comm Share");
			assertTrue(box.getString().contains("No USB port found in the device"));
			// Without a USB port the box has no Start command.
			assertNull(command(box, "Start"));
			press("Отмена");
			waitTitle("CrypticWallet-Share");
		} finally {
			System.setProperty("microedition.commports", "USB1");
		}
	}
}
