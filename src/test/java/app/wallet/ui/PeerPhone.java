package app.wallet.ui;

import static app.wallet.ui.Phone.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Displayable;

/**
 * Test helper: phone B of BluetoothTest, in its own JVM, joining phone A's emulated Bluetooth.
 * It shares its store, adds a record, then shares again under another password, saying each
 * step on standard output and waiting for a line on standard input before the next.
 */
public class PeerPhone {

	static ScreenHolder connect() throws Exception {
		FileShareTest.run("Bluetooth Connection");
		return (ScreenHolder) waitFor("sent", PeerPhone::sent);
	}

	static boolean sent(Displayable d) {
		return d instanceof ScreenHolder && lastRow((ScreenHolder) d).startsWith("Sent");
	}

	static String lastRow(ScreenHolder holder) {
		int size = holder.size();
		return size > 0 ? holder.getString(size - 1) : "";
	}

	public static void main(String[] args) {
		try {
			run(new BufferedReader(new InputStreamReader(System.in)));
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		System.exit(0);
	}

	static void run(BufferedReader in) throws Exception {
		start("bluecove.emu.rmiRegistryHost=localhost");
		WalletTest.newWallet("fromB1", "fromB2");
		ScreenHolder holder = connect();
		System.out.println("sent");
		in.readLine();
		press("Назад");
		waitTitle("CrypticWallet-Share");
		press("Назад");
		press("Добавить");
		submit("Сохранить", "fromB3", "x");
		waitFor("second send", d -> holder.size() > 3 && lastRow(holder).startsWith("Sent"));
		System.out.println("sent again");
		in.readLine();
		WalletTest.changePassword("another-pw");
		connect();
		System.out.println("sent under another password");
		in.readLine();
	}
}
