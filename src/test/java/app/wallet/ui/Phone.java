package app.wallet.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless device, as the README's start does,
 * and works its screens the way a user's commands do.
 */
final class Phone {
	static CryptWallet wallet;
	static File home;

	/** Starts the wallet once per test JVM; extra arguments are key=value system properties. */
	static void start(String... props) throws Exception {
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("bluetooth.api.version", "1.1");
		System.setProperty("microedition.commports", "USB1");
		System.setProperty("comm.dir", home.getPath());
		for (String p : props) {
			System.setProperty(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
				"app.wallet.ui.CryptWallet" });
		wallet = (CryptWallet) MIDletBridge.getCurrentMIDlet();
		assertNotNull(wallet);
		waitFor("password form", d -> d instanceof PasswordForm);
	}

	/** Starts the MIDlet again, as the phone does on a new start, and waits for its new form. */
	static void restart(String title) throws Exception {
		Displayable before = current();
		wallet.startApp();
		waitFor(title, d -> d != before && title.equals(d.getTitle()));
	}

	static Displayable current() {
		return Display.getDisplay(wallet).getCurrent();
	}

	/** Waits up to 30 s for the current screen to match. */
	static Displayable waitFor(String what, Predicate<Displayable> p) throws Exception {
		for (int i = 0; i < 600; i++) {
			Displayable d = current();
			try {
				if (d != null && p.test(d)) {
					return d;
				}
			} catch (IndexOutOfBoundsException changing) {
				// a list that a worker thread is filling; look again
			}
			Thread.sleep(50);
		}
		fail("waited for " + what + ", current: " + describe(current()));
		return null;
	}

	static Displayable waitTitle(String title) throws Exception {
		return waitFor(title, d -> title.equals(d.getTitle()));
	}

	static Alert waitAlert(String text) throws Exception {
		return (Alert) waitFor("alert " + text, d -> d instanceof Alert && ((Alert) d).getString().contains(text));
	}

	static String describe(Displayable d) {
		return d == null ? "null" : d.getClass().getSimpleName() + " '" + d.getTitle() + "'"
				+ (d instanceof Alert ? " '" + ((Alert) d).getString() + "'" : "")
				+ (d instanceof javax.microedition.lcdui.List ? " " + java.util.Arrays.toString(WalletTest.rows((javax.microedition.lcdui.List) d)) : "");
	}

	/** The command with this label on the screen, or null. */
	static Command command(Displayable d, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector<Object> all = new Vector<>((Vector<?>) commands.invoke(d));
		if (d instanceof javax.microedition.lcdui.List) {
			Field select = javax.microedition.lcdui.List.class.getDeclaredField("selCommand");
			select.setAccessible(true);
			all.add(select.get(d));
		}
		for (Object o : all) {
			if (o != null && ((Command) o).getLabel().equals(label)) {
				return (Command) o;
			}
		}
		return null;
	}

	/** Fires the command with this label on the current screen, as its soft key would. */
	static void press(String label) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			Displayable d = current();
			Command c = command(d, label);
			if (c != null) {
				CommandListener l = (CommandListener) listener.invoke(d);
				if (l == null && d instanceof Alert) {
					Field f = Alert.class.getDeclaredField("defaultListener");
					f.setAccessible(true);
					l = (CommandListener) f.get(null);
				}
				l.commandAction(c, d);
				return;
			}
		}
		fail("no command " + label + " on " + describe(current()));
	}

	/** Selects the row with this text on the current list. */
	static void select(String row) throws Exception {
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) waitFor("row " + row, d -> rowOf(d, row) >= 0);
		list.setSelectedIndex(rowOf(list, row), true);
	}

	static int rowOf(Displayable d, String row) {
		if (d instanceof javax.microedition.lcdui.List) {
			javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) d;
			for (int i = 0; i < list.size(); i++) {
				if (list.getString(i).equals(row)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Types into the form's text fields in order. */
	static void type(String... texts) throws Exception {
		Form f = (Form) waitFor("form", d -> d instanceof Form);
		for (int i = 0, n = 0; i < f.size() && n < texts.length; i++) {
			if (f.get(i) instanceof TextField) {
				((TextField) f.get(i)).setString(texts[n++]);
			}
		}
	}

	/** Types the text into the form's fields and fires its command. */
	static void submit(String command, String... texts) throws Exception {
		type(texts);
		press(command);
	}
}
