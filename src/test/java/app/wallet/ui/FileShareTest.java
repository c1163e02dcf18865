/*
 * Tests the file actions against real files under MicroEmulator's file system, with e holding a
 * backup folder beside a root c. Each test starts from an empty store, a wallet holding bank and
 * mail, and no backup file. share() and synchronize() first fail for lack of a path, then use the
 * file browser to pick a folder or file. After that share() writes the file; synchronize() only
 * picks it, and the calling test checks what follows. CommTest reuses run, answerPasswordPrompt
 * and backToRecords.
 */
package app.wallet.ui;

import static app.wallet.ui.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.IntCodec;

/**
 * File Share, File Synchronize and Explore Files over MicroEmulator's JSR-75 file system. Each
 * action starts behind the licence check, at ShareList.runStartAction with its row selected.
 */
public class FileShareTest {
	static File e;

	@BeforeClass
	public static void boot() throws Exception {
		start();
		e = new File(home, ".microemulator/filesystem/e");
		// Making c as well gives the browser two roots, c/ and e/.
		new File(e, "backup").mkdirs();
		new File(e, "../c").mkdirs();
	}

	@Before
	public void wallet() throws Exception {
		RecordDb.deleteStore();
		restart("Новый пароль");
		WalletTest.newWallet("bank", "mail");
		// With the file removed, share always creates it, and synchronize reads only what this
		// test wrote.
		new File(e, "backup/cwj2ecw2fc.enc").delete();
	}

	static void run(String row) throws Exception {
		press("Лиценз.функции");
		waitTitle("CrypticWallet-Share");
		select(row);
		// runStartAction is called directly, which skips the registration form that pressing the
		// command shows while no licence is valid.
		ShareList.runStartAction((ShareList) current());
	}

	/** Walks the file browser: Browse into each folder, then Choose the last name. */
	static void browse(String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			waitFor("browser", d -> d instanceof FileBrowser);
			select(names[i]);
			// Each name but the last is browsed into, and the last is chosen: browse("e/",
			// "backup/") browses e/ and then chooses backup/.
			press(i < names.length - 1 ? "Browse" : "Choose");
		}
	}

	/** Answers the prompt for the password that the shared data was made with. */
	static void answerPasswordPrompt(String pw) throws Exception {
		waitAlert("Your password has changed since backup!");
		press("OK");
		// The password goes into the prompt form and is sent with Continue.
		submit("Continue", pw);
	}

	/** From the share list back to the record list. */
	static void backToRecords() throws Exception {
		waitTitle("CrypticWallet-Share");
		press("Назад");
		waitFor("record list", d -> d instanceof SearchList);
	}

	static void share() throws Exception {
		run("File Share");
		// No path is set yet on the first try, so the failure alert comes before the folder
		// browser.
		waitAlert("Failed to share: wrong path!");
		press("OK");
		waitTitle("Choose Folder");
		browse("e/", "backup/");
		Alert done = waitAlert("\u0443\u0441\u043f\u0435\u0448\u043d\u043e");
		// The alert's text starts with the number of records written, 2 here.
		assertTrue(done.getString().startsWith("2"));
		assertTrue(new File(e, "backup/cwj2ecw2fc.enc").length() > 0);
		press("OK");
		backToRecords();
	}

	static void synchronize() throws Exception {
		run("File Synchronize");
		waitAlert("Failed to synchronize: wrong path or file!");
		press("OK");
		waitTitle("Choose File");
		browse("e/", "backup/", "cwj2ecw2fc.enc");
	}

	@Test
	public void shareThenSynchronizeRestoresTheSharedRecords() throws Exception {
		share();
		press("Добавить");
		submit("Сохранить", "later", "x");
		// A third record added after the share must be dropped when the file is synchronized.
		waitFor("record list", d -> d instanceof SearchList && ((List) d).size() == 3);
		synchronize();
		waitAlert("2 encrypted items synchronized successfully!");
		press("OK");
		List list = (List) waitFor("record list", d -> d instanceof SearchList);
		assertArrayEquals(new String[] { "bank", "mail" }, WalletTest.rows(list));
		// The second row opens as title:text, which shows that record texts survive the round
		// trip.
		assertEquals("mail:text of mail", WalletTest.openRecord(1));
	}

	@Test
	public void aFileSharedUnderAnotherPasswordAsksForIt() throws Exception {
		share();
		WalletTest.changePassword("another-pw");
		synchronize();
		// A wrong password brings the same prompt back; only the right one goes on.
		answerPasswordPrompt("wrong-password");
		answerPasswordPrompt(WalletTest.PW);
		waitAlert("2 encrypted items synchronized successfully!");
		press("OK");
		waitFor("record list", d -> d instanceof SearchList);
		assertEquals("bank:text of bank", WalletTest.openRecord(0));
	}

	@Test
	public void anOldFormatFileIsMergedThenUpdated() throws Exception {
		// The first record's text links the title web to record 2, whose text is p@ss. The table
		// header is count 2 and next ID 3, followed by records 1 and 2.
		String one = new String(WalletTest.oldFormat("web<rid>2", WalletTest.PW));
		String two = new String(WalletTest.oldFormat("p@ss", WalletTest.PW));
		String text = IntCodec.encode(2) + IntCodec.encode(3) + FormatsTest.record(1, one) + FormatsTest.record(2, two);
		Files.write(new File(e, "backup/cwj2ecw2fc.enc").toPath(), text.getBytes());
		synchronize();
		answerPasswordPrompt(WalletTest.PW);
		// Old-format data is merged but must be updated: the password is entered again, then a new
		// password is set.
		waitAlert("But they have old format and need update!");
		press("OK");
		submit("Update", WalletTest.PW);
		waitTitle("Новый пароль");
		press("Старт");
		waitAlert("Новый пароль  успешно установлен");
		press("OK");
		waitFor("record list", d -> d instanceof SearchList);
		// After the update the title and its linked text show together as web:p@ss.
		assertEquals("web:p@ss", WalletTest.openRecord(0));
	}

	@Test
	public void exploreListsFoldersFirstAndGoesUp() throws Exception {
		new File(e, "docs").mkdir();
		Files.write(new File(e, "b.txt").toPath(), new byte[1]);
		Files.write(new File(e, "a.enc").toPath(), new byte[1]);
		run("Explore Files");
		waitTitle("Explore");
		// The roots list starts with an "Up .." row, followed by c/ and e/.
		assertArrayEquals(new String[] { "Up ..", "c/", "e/" }, WalletTest.rows((List) waitFor("roots", d -> ((List) d).size() == 3)));
		select("e/");
		press("Browse");
		List list = (List) waitFor("e/", d -> rowOf(d, "docs/") >= 0);
		// Folders come before files and each group is sorted by name, so b.txt comes after a.enc
		// although it was written first.
		assertArrayEquals(new String[] { "Up ..", "backup/", "docs/", "a.enc", "b.txt" }, WalletTest.rows(list));
		select("Up ..");
		press("Browse");
		// "Up .." from e/ goes back to the roots.
		waitFor("roots", d -> rowOf(d, "c/") >= 0);
	}
}
