/*
 * Builds one wallet with one record for the whole class and shows its record list before each
 * test. Checks that the share list's rows follow the bluetooth.api.version property, and that help
 * is picked by action code. While no licence is valid, every row opens the registration form, and
 * an empty or wrong number gives an alert and leads back to the share list.
 */
package app.wallet.ui;

import static app.wallet.ui.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licensed functions screen: its rows, their help, and the registration form that stands in
 * front of every action while no licence is valid.
 */
public class LicenceTest {
	static List records;

	@BeforeClass
	public static void boot() throws Exception {
		start();
		records = WalletTest.newWallet("one");
	}

	@Before
	public void showRecords() {
		wallet.showScreen(records);
	}

	static ShareList openShare() throws Exception {
		press("Лиценз.функции");
		return (ShareList) waitTitle("CrypticWallet-Share");
	}

	@Test
	public void rowsFollowTheSystemPropertiesAndHelpGoesByActionCode() throws Exception {
		assertArrayEquals(new String[] { "Bluetooth Connection", "File Share", "File Synchronize", "Comm Share",
				"Comm Synchronize", "Explore Files" }, WalletTest.rows(openShare()));
		press("Назад");
		waitFor("record list", d -> d instanceof SearchList);
		// Without this property the Bluetooth row is missing and the rows after it move up;
		// finally sets it back to "1.1".
		System.clearProperty("bluetooth.api.version");
		try {
			ShareList share = openShare();
			assertArrayEquals(new String[] { "File Share", "File Synchronize", "Comm Share", "Comm Synchronize",
					"Explore Files" }, WalletTest.rows(share));
			select("Comm Share");
			press("Помощь");
			Form help = (Form) waitTitle("CrypticWalletПомощь");
			// Comm Share is now the third row but its help is helpTexts[3], so help goes by action
			// code, not by row position.
			assertEquals(ServiceConfig.helpTexts[3], ((StringItem) help.get(0)).getText());
			press("Назад");
			waitFor("share list", d -> d == share);
		} finally {
			System.setProperty("bluetooth.api.version", "1.1");
		}
		press("Назад");
		waitFor("record list", d -> d instanceof SearchList);
	}

	@Test
	public void everyActionAsksForALicenceAndRefusesWrongNumbers() throws Exception {
		ShareList share = openShare();
		// While no licence is stored, each row leads to the registration form, and Назад leads
		// back to the share list.
		for (String row : WalletTest.rows(share)) {
			select(row);
			press("Выбор");
			waitTitle("CrypticWallet-Registration");
			press("Назад");
			waitFor("share list", d -> d == share);
		}
		press("Выбор");
		waitTitle("CrypticWallet-Registration");
		// OK with the field empty gives the wrong-number alert.
		press("OK");
		waitAlert("Неверный номер лицензии!");
		press("OK");
		waitFor("share list", d -> d == share);
		press("Выбор");
		Form reg = (Form) waitTitle("CrypticWallet-Registration");
		((TextField) reg.get(0)).setString("123456789");
		press("OK");
		waitAlert("Неверный номер лицензии!");
		// A wrong number is not stored, since AuthCheck.isValid writes the store only for a valid
		// number, so isAuthenticated stays false.
		assertFalse(AuthCheck.isAuthenticated());
		press("OK");
		waitFor("share list", d -> d == share);
		press("Назад");
		waitFor("record list", d -> d == records);
	}
}
