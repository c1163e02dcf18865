/*
 * Drives the wallet MIDlet through its Russian-labelled screens on one headless phone, checking
 * password setup and login, adding, editing, deleting and searching records, password change,
 * migration of an old-format store, the info screens, exit and the idle timeout. Before each test
 * the store is wiped and the MIDlet restarted, so every test opens on the new-password form.
 * Helpers such as newWallet, login, openRecord and changePassword chain the presses and waits of
 * one user path, and PeerPhone reuses newWallet and changePassword. All of them work on Phone's
 * shared wallet and current screen, so they need start to have run.
 */
package app.wallet.ui;

import static app.wallet.ui.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Crypto;

/**
 * The wallet's core jobs, on one headless phone: passwords and records.
 */
public class WalletTest {
	static final String PW = "secret-pass";

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	/** Every test starts the program anew on an empty store. */
	@Before
	public void emptyStore() throws Exception {
		// The store must be gone before the restart, or the MIDlet would find a password and show
		// the login form instead of Новый пароль.
		RecordDb.deleteStore();
		Phone.restart("Новый пароль");
	}

	static List login(String pw) throws Exception {
		// An existing store's login form takes the password once, unlike the new-password form's
		// two fields.
		submit("Вход", pw);
		return (List) waitFor("record list", d -> d instanceof SearchList);
	}

	static List newWallet(String... titles) throws Exception {
		// Typing PW twice fills both fields of the new-password form; with no titles the empty
		// record list comes straight back.
		submit("Вход", PW, PW);
		List list = (List) waitFor("record list", d -> d instanceof SearchList);
		for (String t : titles) {
			press("Добавить");
			waitTitle("CrypticWalletNew Item");
			submit("Сохранить", t, "text of " + t);
			// Waiting for the list after each save lets the next pass find Добавить on the right
			// screen.
			list = (List) waitFor("record list", d -> d instanceof SearchList);
		}
		return list;
	}

	static String[] rows(List list) {
		String[] s = new String[list.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = list.getString(i);
		}
		return s;
	}

	/**
	 * Needs a List on screen; returns title and text of the first two fields joined by a colon,
	 * for example "mail:text of mail".
	 */
	static String openRecord(int row) throws Exception {
		((List) current()).setSelectedIndex(row, true);
		press("Выбор");
		Form f = (Form) waitTitle("CrypticWalletItem");
		return ((TextField) f.get(0)).getString() + ":" + ((TextField) f.get(1)).getString();
	}

	/** Нов. пароль на вход: the new password typed twice, then Старт. */
	static void changePassword(String pw) throws Exception {
		press("Нов. пароль на вход");
		waitTitle("Пароль");
		submit("Вход", pw, pw);
		// After the password form comes a Новый пароль screen whose Старт command applies the
		// change.
		waitTitle("Новый пароль");
		press("Старт");
		waitAlert("Новый пароль  успешно установлен");
		press("OK");
	}

	static void restart() throws Exception {
		// A store that holds a password greets a new start with the Пароль form, not Новый пароль.
		Phone.restart("Пароль");
	}

	@Test
	public void firstStartAsksForANewPasswordOfEightCharsTypedTwice() throws Exception {
		// "short12" has seven characters, one short of eight, so it is rejected before the
		// mismatch case is tried.
		submit("Вход", "short12", "short12");
		waitAlert("Ошибка!");
		press("OK");
		waitTitle("Новый пароль");
		submit("Вход", PW, PW + "x");
		waitAlert("Ошибка!");
		press("OK");
		waitTitle("Новый пароль");
		submit("Вход", PW, PW);
		assertEquals(0, ((List) waitFor("record list", d -> d instanceof SearchList)).size());
	}

	@Test
	public void addedRecordsAreListedByTitleAndStoredEncrypted() throws Exception {
		List list = newWallet("zeta", "Alpha", "mid");
		// Titles come back sorted regardless of case: zeta, Alpha, mid are listed as Alpha, mid,
		// zeta.
		assertArrayEquals(new String[] { "Alpha", "mid", "zeta" }, rows(list));
		RecordStore rs = RecordStore.openRecordStore("db_2", false);
		// The store holds four records for three titles, and none of them contains a title or text
		// in plain form.
		assertEquals(4, rs.getNumRecords());
		for (int id = 1; id <= 4; id++) {
			String stored = new String(rs.getRecord(id));
			assertFalse(stored, stored.contains("zeta") || stored.contains("text of"));
		}
		rs.closeRecordStore();
	}

	@Test
	public void selectShowsTheDecryptedRecordAndChangeSavesIt() throws Exception {
		newWallet("bank", "mail");
		assertEquals("mail:text of mail", openRecord(1));
		submit("Изменить", "mail", "new text");
		waitFor("record list", d -> d instanceof SearchList);
		assertEquals("mail:new text", openRecord(1));
		press("Отмена");
		waitFor("record list", d -> d instanceof SearchList);
		assertEquals("bank:text of bank", openRecord(0));
	}

	@Test
	public void deleteAndDeleteAllAskFirst() throws Exception {
		List list = newWallet("one", "two", "three");
		// Sorted rows are one, three, two, so index 1 is three and two remains at index 1 after
		// the delete.
		list.setSelectedIndex(1, true);
		press("Удалить");
		waitFor("confirmation", d -> d instanceof Alert);
		press("Отмена");
		assertEquals(3, ((List) waitFor("record list", d -> d instanceof SearchList)).size());
		press("Удалить");
		waitFor("confirmation", d -> d instanceof Alert);
		press("OK");
		waitFor("record list", d -> d == list);
		assertArrayEquals(new String[] { "one", "two" }, rows(list));
		assertEquals("two:text of two", openRecord(1));
		press("Отмена");
		waitFor("record list", d -> d == list);
		press("Удалить всё");
		waitFor("confirmation", d -> d instanceof Alert);
		press("OK");
		waitFor("record list", d -> d == list);
		assertEquals(0, list.size());
		assertEquals(0, RecordDb.countRecords());
	}

	@Test
	public void searchFiltersAsTheFieldChanges() throws Exception {
		newWallet("Gamma", "alpha", "beta", "delta");
		press("Поиск");
		SearchForm search = (SearchForm) waitTitle("CrypticWallet  - Search");
		TextField field = (TextField) search.get(0);
		field.setString("GAM");
		search.itemStateChanged(field);
		// Sorted, the list is alpha, beta, delta, Gamma, so the case-insensitive match for "GAM"
		// is row 3.
		assertEquals(3, search.getSelectedIndex());
		press("Выбор");
		Form f = (Form) waitTitle("CrypticWalletItem");
		assertEquals("text of Gamma", ((TextField) f.get(1)).getString());
		press("Отмена");
		waitFor("search form", d -> d == search);
		// Удалить under a filter that hides the row above: beta goes, delta stays on screen
		field.setString("e");
		search.itemStateChanged(field);
		press("Удалить");
		waitFor("confirmation", d -> d instanceof Alert);
		press("OK");
		waitFor("search form", d -> d == search);
		Field shown = CustomList.class.getDeclaredField("visibleItems");
		shown.setAccessible(true);
		// The list item sits at form index 1; its private visible rows are read by reflection, as
		// no public call shows the filtered set.
		Vector<?> items = (Vector<?>) shown.get(search.get(1));
		assertEquals(1, items.size());
		assertEquals("delta", ((RecordItem) items.get(0)).text);
		press("Отмена поиска");
		List list = (List) waitFor("record list", d -> d instanceof SearchList);
		assertArrayEquals(new String[] { "alpha", "delta", "Gamma" }, rows(list));
	}

	@Test
	public void aNewStartLogsInWithTheRightPasswordOnly() throws Exception {
		newWallet("kept");
		restart();
		submit("Вход", "wrong-password");
		waitAlert("Ошибка!");
		press("OK");
		waitTitle("Пароль");
		assertArrayEquals(new String[] { "kept" }, rows(login(PW)));
		assertEquals("kept:text of kept", openRecord(0));
	}

	@Test
	public void newPasswordReencryptsEveryRecord() throws Exception {
		newWallet("a1", "b2");
		changePassword("another-pw");
		restart();
		submit("Вход", PW);
		waitAlert("Ошибка!");
		press("OK");
		waitTitle("Пароль");
		login("another-pw");
		assertEquals("a1:text of a1", openRecord(0));
		press("Отмена");
		waitFor("record list", d -> d instanceof SearchList);
		assertEquals("b2:text of b2", openRecord(1));
	}

	/** The old format: hex records keyed by the raw password. */
	static byte[] oldFormat(String text, String pw) {
		// Re-encodes the Base64 ciphertext from Crypto as hex text bytes, with the raw password
		// characters as the key.
		return Hex.toHexString(Base64.decode(Crypto.encrypt(text, pw.toCharArray()))).getBytes();
	}

	@Test
	public void anOldFormatStoreIsUpdatedAtLogin() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("db_2", true);
		byte[] one = oldFormat("web<rid>2", PW);
		rs.addRecord(one, 0, one.length);
		// These two raw records read back as the single entry titled web with text p@ss.
		byte[] two = oldFormat("p@ss", PW);
		rs.addRecord(two, 0, two.length);
		rs.closeRecordStore();
		restart();
		submit("Update", PW);
		waitTitle("Новый пароль");
		press("Старт");
		waitAlert("Новый пароль  успешно установлен");
		// Once Старт has run, the store no longer counts as old format, so the next start asks for
		// a plain login.
		assertFalse(RecordDb.isHexPassword());
		restart();
		login(PW);
		assertEquals("web:p@ss", openRecord(0));
	}

	@Test
	public void helpAndAboutOpenInfoFormsAndExitLeaves() throws Exception {
		List list = newWallet();
		press("Помощь");
		waitTitle("CrypticWalletПомощь");
		press("Назад");
		waitFor("record list", d -> d == list);
		press("О программе");
		waitTitle("CrypticWalletО программе");
		press("Назад");
		waitFor("record list", d -> d == list);
		press("Выход");
		// Выход ends the MIDlet, so the bridge no longer reports it; boot starts a new one that
		// the following tests and their restarts use.
		assertNotSame(wallet, MIDletBridge.getCurrentMIDlet());
		boot();
	}

	@Test
	public void inactivityBringsThePasswordFormBack() throws Exception {
		newWallet("x");
		Field timer = CryptWallet.class.getDeclaredField("idleTimer");
		timer.setAccessible(true);
		Field timeout = InactivityTimer.class.getDeclaredField("timeoutMillis");
		timeout.setAccessible(true);
		// The running timer's period drops to 100 ms, so the login form returns almost at once
		// with no input.
		timeout.setLong(timer.get(wallet), 100);
		waitTitle("Пароль");
		// After a password change one timer runs: commands keep the list open past the period
		login(PW);
		// The timer object from before the change is kept so its period can be shortened as well.
		Object first = timer.get(wallet);
		changePassword("another-pw");
		List list = (List) waitFor("record list", d -> d instanceof SearchList);
		timeout.setLong(first, 300);
		// With both timers at 300 ms, one still running from before the change would fire inside
		// the 4 s loop and replace the list.
		timeout.setLong(timer.get(wallet), 300);
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			press("Помощь");
			press("Назад");
		}
		// The same list instance proves the commands held off the timeout; once pressing stops,
		// the form must appear.
		assertSame(list, waitFor("record list", d -> d instanceof SearchList));
		waitTitle("Пароль");
	}
}
