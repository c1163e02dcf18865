/*
 * Runs phone A in this JVM on BlueCove's emulated stack with an RMI registry. PeerPhone runs as B
 * in a child JVM on the same emulator. A first starts Bluetooth Connection, and its server ends up
 * as the record list's cleanup callback. After each line B prints, A's records or alerts are
 * checked. Each empty line written to B's input comes before the next expected line. Reflection
 * checks that the server's notifier demands authentication and encryption, and that pressing Выход
 * leaves the server's worker null.
 */
package app.wallet.ui;

import static app.wallet.ui.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * Two phones on BlueCove's emulated Bluetooth: this JVM is phone A, PeerPhone in a child JVM is B.
 */
public class BluetoothTest {
	BufferedReader fromB;

	/**
	 * Echoes and skips B's other output until the wanted line. If B's output ends first, got is
	 * null and the assertion fails.
	 */
	void expect(String line) throws Exception {
		String got;
		while ((got = fromB.readLine()) != null && !got.equals(line)) {
			System.out.println("B: " + got);
		}
		assertEquals(line, got);
	}

	@Test
	public void aListensBSendsItsStoreAndEveryChangeAndExitStopsTheServer() throws Exception {
		start("bluecove.stack=emulator", "bluecove.emu.rmiRegistry=true");
		List records = WalletTest.newWallet("a-own");
		FileShareTest.run("Bluetooth Connection");
		waitFor("record list", d -> d == records);
		// The server is read out of the record list's command listener, in its cleanupCallback
		// field.
		Field cleanup = RecordListScreen.class.getDeclaredField("cleanupCallback");
		cleanup.setAccessible(true);
		java.lang.reflect.Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		Object server = cleanup.get(listener.invoke(records));
		assertNotNull(server);

		// The child uses the same java binary and classpath. redirectErrorStream merges B's stderr
		// into the stream that expect reads.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process b = new ProcessBuilder(java, "-Dbluecove.stack=emulator", "-cp", System.getProperty("java.class.path"),
				"app.wallet.ui.PeerPhone").redirectErrorStream(true).start();
		fromB = new BufferedReader(new InputStreamReader(b.getInputStream()));
		PrintStream toB = new PrintStream(b.getOutputStream(), true);
		try {
			expect("sent");
			waitFor("B's records", d -> d == records && records.size() == 2);
			assertArrayEquals(new String[] { "fromB1", "fromB2" }, WalletTest.rows(records));
			Field notifier = ServerList.class.getDeclaredField("svcNotifier");
			notifier.setAccessible(true);
			Field security = Class.forName("com.intel.bluetooth.BluetoothConnectionNotifierBase").getDeclaredField("securityOpt");
			security.setAccessible(true);
			// securityOpt sits in BlueCove's notifier base class and holds the security level the
			// server asked for.
			assertEquals(javax.bluetooth.ServiceRecord.AUTHENTICATE_ENCRYPT, security.getInt(notifier.get(server)));
			toB.println();
			expect("sent again");
			waitFor("B's new record", d -> d == records && records.size() == 3);
			toB.println();
			expect("sent under another password");
			// The third send, made under another password, ends in this alert on A rather than in
			// new records.
			waitAlert("Failed to synchronize with desktop!");
			toB.println();
		} finally {
			// Destroyed in finally, so B does not outlive a failed assertion.
			b.destroy();
		}
		press("OK");
		waitFor("record list", d -> d == records);
		press("Выход");
		Field worker = ServerList.class.getDeclaredField("worker");
		worker.setAccessible(true);
		// After exit the server's worker is null.
		assertNull(worker.get(server));
	}
}
