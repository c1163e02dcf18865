/*
 * Text box that doubles as the sync log, with each step appended through log. Start runs
 * CommSyncThread on the USB entry of microedition.commports. Sending encrypts RecordDb.backup with
 * the static cipher and ends the output with '*'. Receiving reads up to '*', decrypts with
 * passwordStore unless the text is all hex, parses it into a table, and calls RecordDb.mergeDb. A
 * -2 result means the password did not match. A mode-3 PasswordForm then asks again, and its OK
 * starts SharePasswordThread, which rebuilds the key and retries on the payload already received.
 */
package app.wallet.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Crypto;
import unnamed.StringUtil;

/**
 * Sync over a comm port. shareMode true sends a backup, and false receives one and merges it into
 * the store.
 */
final class SyncTextBox extends TextBox implements CommandListener {
	private static CryptWallet wallet;
	private boolean shareMode;
	/**
	 * This class never assigns it, so it must be set before sendBackup runs.
	 */
	public static StringTransform cipher;
	private String portList;
	private Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
	private Command startCommand = new Command("Start", Command.SCREEN, 1);
	private Displayable returnScreen;
	private RecordList passwordStore;
	private Hashtable items = null;
	/**
	 * Static, so it is shared across instances; each parse overwrites it with the reader's state,
	 * and mergeDb then uses it as the ID limit.
	 */
	private static int mergeLimit;
	private PasswordForm passwordForm;
	private String payload;
	/**
	 * Set when the received text is all hex; such data skips decryption, and record 1 is checked
	 * with checkRecord instead.
	 */
	private boolean oldFormat = false;
	private Thread worker;

	public SyncTextBox(MIDlet midlet, Displayable returnScreen, RecordList passwordStore, boolean shareMode) {
		// The 8000-character limit also bounds how much log text the box can hold.
		super("CrypticWallet-Comm Connection", "", 8000, TextField.ANY);
		wallet = (CryptWallet) midlet;
		this.returnScreen = returnScreen;
		this.passwordStore = passwordStore;
		this.shareMode = shareMode;
		addCommand(cancelCommand);
		portList = System.getProperty("microedition.commports");
		int pos = -1;
		// pos is assigned only when the property exists, so Start is offered only when a port name
		// containing USB is listed.
		if (portList == null || (pos = portList.indexOf("USB", 0)) == -1) {
			log("No USB port found in the device");
		} else {
			log("Available ports: " +portList);
		}
		if (pos >= 0)
			addCommand(startCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// Tested first because mode 3's submit thread calls this listener with the password form
		// as the displayable.
		if (d.equals(passwordForm) && c == PasswordForm.okCommand) {
			worker = new SharePasswordThread(this);
			worker.start();

		} else if (c == cancelCommand) {
			log("Canceling...");
			wallet.showScreen(returnScreen);

		} else if (c == startCommand) {
			// start option cannot be reverted once execution kicks in
			removeCommand(startCommand);
			log("Start...");
			worker = new CommSyncThread(this);
			worker.start();
		}
	}

	public final void sendBackup() {
		CommConnection cc = null;
		OutputStream os = null;
		try {
			// Opens the comma-separated port that contains "USB".
			String port = StringUtil.split(portList.substring(portList.lastIndexOf(',', portList.indexOf("USB")) + 1), ",")[0];
			log("Trying to open " + port);
			cc = (CommConnection) Connector.open("comm:" + port);
			os = cc.openOutputStream();
			log("Writing to " + port);
			byte[] backupDB = RecordDb.backup();
			log("backupDB: len=" + backupDB.length);
			String encrypted = cipher.transform(new String(backupDB));
			log("encrypt len=" + encrypted.length());
			os.write(encrypted.getBytes());
			// '*' is the terminator readFromPort stops at, so it must not occur inside the
			// encrypted text.
			os.write('*');
			os.flush();
			log((backupDB.length + 1) + " bytes successfully written!");

		} catch (IOException e) {
			log("CommConn.write: IOException: " + e.getMessage());

		} catch (Exception e) {
			log("CommConn.write: Exception: " + e.getMessage());

		} finally {
			try {
				if (os != null)
					os.close();
				if (cc != null)
					cc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final int readFromPort() {
		int result = -1;
		StreamConnection sc = null;
		InputStream is = null;
		try {
			// Same port choice as sendBackup.
			String port = StringUtil.split(portList.substring(portList.lastIndexOf(',', portList.indexOf("USB")) + 1), ",")[0];
			log("Trying to open " + port + " ...");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			sc = (StreamConnection) Connector.open("comm:" + port);
			is = sc.openInputStream();

			log("Waiting for data from " + port + " ...");
			int eof = -1;
			int ch = -1;
			// Reading ends at end of stream or at the '*' terminator, which is not kept in the
			// buffer.
			while ((ch = is.read()) != eof && ch != '*') {
				baos.write(ch);
			}

			byte[] buffer = baos.toByteArray();
			log((buffer.length + 1) + " bytes successfully read!");
			payload = new String(buffer);
			// All-hex text is treated as the old unencrypted format.
			oldFormat = Crypto.isHex(payload);
			result = decryptAndMerge();

		} catch (IOException e) {
			log("CommConn.read: IOException: " + e.getMessage());

		} catch (Exception e) {
			log("CommConn.read: Exception: " + e.getMessage());

		} finally {
			try {
				if (is != null)
					is.close();
				if (sc != null)
					sc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Returns mergeDb's record count, -1 when nothing was merged or a step failed, or -2 when the
	 * password does not match; CommSyncThread and applyPassword answer -2 with a new prompt.
	 */
	private int decryptAndMerge() {
		int changes = -1;
		try {
			String decrypted = payload;
			if (!oldFormat) {
				decrypted = passwordStore.decrypt(payload);
				log("decrypt: len=" + decrypted.length());
				// An empty decrypt result is taken as a wrong key.
				if (decrypted.equals("")) {
					changes = -2;
					throw new Exception("Password failed!");
				}
			}
			items = parseItems(decrypted.getBytes());
			// Old-format data has no encryption to fail, so the password is checked against record
			// 1 instead.
			if (oldFormat
					&& !passwordStore
							.checkRecord(items.get(new Integer(1)).toString())) {
				changes = -2;
				throw new Exception("Password failed!(Hexa)");
			}

			// A table with only record 1 (the password item) has nothing to merge.
			changes = items.size() > 1 ? RecordDb.mergeDb(items, mergeLimit) : -1;
			if (changes > 0) {
				((ShareList) returnScreen).verifyCipherWith(passwordStore);
				// Old-format data leads to a mode-2 form so the store gets updated; otherwise the
				// message returns to the list.
				Displayable onOK = oldFormat ? new PasswordForm(wallet,
						2, null)
						: returnScreen;
				// changes counts record 1, so a store of 4 records is reported as 3 items.
				wallet.showMessage("Sharing DB", 
						(changes - 1)
								+ " encrypted items synchronized successfully!"
								+ (oldFormat ? " But they have old format and need update!" : ""),
								onOK);

			} else if (changes == -1) {
				log("Failed to synchronize with shared file!");

			}
		} catch (Exception e) {
			log("CommConn.read2: Exception: " + e.getMessage());
		}
		return changes;
	}

	private Hashtable parseItems(byte[] buffer) {
		Hashtable items = null;
		InputStream fis = new ByteArrayInputStream(buffer);

		try {
			RecordTableReader rtr = new RecordTableReader();
			items = rtr.readTable(fis);
			// When readTable throws, this line is skipped, mergeLimit keeps its old value, and
			// null is returned.
			mergeLimit = rtr.state;
			log(items.size() + " items restored!");

		} catch (Exception e) {
			log("CommConn.loadHashtable(buf):Ex " + e.getMessage());

		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null table makes decryptAndMerge throw inside its try, and it returns -1.
		return items;
	}

	/**
	 * Builds a mode-3 form whose OK comes back to this box's commandAction, and passes it to
	 * showMessage with the notice.
	 */
	private void requestNewPassword() {
		passwordForm = new PasswordForm(wallet, 
				3, null);
		passwordForm.setCommandListener(this);
		wallet.showMessage("Sharing DB", 
				"Your password has changed since backup!",
				passwordForm);
	}

	/**
	 * Replaces the store with a new RecordList keyed by the entered password, passing !oldFormat
	 * to setKey, then merges the saved payload again; each further -2 prompts once more.
	 */
	public final void applyPassword() {
		char[] password = passwordForm.getPasswordChars();
		passwordStore = new RecordList();
		passwordStore.setKey(password, !oldFormat);
		int changes = decryptAndMerge();
		if (changes == -2) {
			requestNewPassword();
		}
	}

	/**
	 * Appends each message as a new line of the box's own text; worker threads call it as well as
	 * the UI thread.
	 */
	private void log(String txt) {
		String c = getString();
		setString(c.concat("\n" + txt));
	}

	/**
	 * These static accessors let CommSyncThread read the private mode and trigger the password
	 * prompt.
	 */
	static boolean isShareMode(SyncTextBox self) {
		return self.shareMode;
	}

	static void promptPassword(SyncTextBox syncTextBox) {
		syncTextBox.requestNewPassword();
	}

}
