/*
 * Password entry screen whose layout and action depend on a mode number. Modes 1 and 4 add a
 * confirm field, and modes 2 and 3 change the OK label. Pressing OK starts a PasswordSubmitThread,
 * which reads the mode back and calls submitPassword, proceed, or the listener stored by
 * setCommandListener. submitPassword opens ChangePasswordForm with the hashed key. proceed opens
 * the record list, and stores the key first when there is a confirm field. wallet and okCommand
 * are static, so the most recently constructed form sets them for every instance.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Crypto;

final class PasswordForm extends Form implements CommandListener {

	private static CryptWallet wallet;
	private RecordList passwordStore;
	private TextField passwordField = null;
	private TextField confirmField = null;
	private final static Command helpCommand = new Command("Помощь",
			Command.SCREEN, 4);
	/**
	 * Each constructor replaces this, and PasswordSubmitThread and SyncTextBox compare against it,
	 * so it always holds the OK command of the last form built.
	 */
	static Command okCommand = null;
	private final static Command exitCommand = new Command("Выход", Command.CANCEL, 0);
	private CommandListener userListener;
	private Thread worker;
	private int mode;

	public PasswordForm(MIDlet wallet) {
		// mode 1: new password, 2: hex-format store needing update, 0: login
		this(wallet, RecordDb.countRecords() <= 0 ? 1
				: RecordDb.isHexPassword() ? 2
						: 0, null);
	}

	public PasswordForm(MIDlet midlet, int mode, RecordList passwordStore) {
		super(mode == 1 ? "Новый пароль" : "Пароль");
		wallet = (CryptWallet) midlet;
		this.mode = mode;
		this.passwordStore = passwordStore != null ? passwordStore
				: new RecordList();
		passwordField = new TextField("Введите пароль (мин. 8  символов):", "", 32, TextField.PASSWORD);
		append(passwordField);
		// With a confirm field, checkPassword compares the two entries instead of calling
		// passwordStore.init.
		if (mode == 1
				|| mode == 4) {
			confirmField = new TextField("Повторите пароль:" + "\n", "", 32,
					TextField.PASSWORD);
			append(confirmField);
		}
		String okLabel = mode == 2 ? "Update"
				: mode == 3 ? "Continue" : "Вход";
		okCommand = new Command(okLabel, Command.ITEM, 1);
		addCommand(okCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
		// super is needed because this class overrides setCommandListener to keep a second
		// listener rather than register it, so this form stays its own listener.
		super.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == exitCommand) {
			wallet.destroyApp(true);
		} else if (c == okCommand) {
			worker = new PasswordSubmitThread(this);
			worker.start();
		} else if (c == helpCommand) {
			wallet.showMessage(
					"Помощь",
					"Используйте как минимум 8 символов." 
							+ " Избегайте  аббевиатур и  повторяющихся  символов (1,2,3)."
							+ " Также не рекомендуется использование   общедоступной  личной информации\n",
					this);
		}
	}

	/**
	 * Sizes the array to the field's current length so the password is handed on as chars with no
	 * padding.
	 */
	final char[] getPasswordChars() {
		char[] array = new char[passwordField.size()];
		passwordField.getChars(array);
		return array;
	}

	/**
	 * Requires at least 8 characters. With a confirm field the two strings must be equal; without
	 * one passwordStore.init must accept the array. Seven characters fail before init is tried.
	 * Both fields are cleared whatever the outcome, so a retry starts empty.
	 */
	private boolean checkPassword(char[] array) {
		boolean ok = array.length >= 8
				&& ((confirmField != null && passwordField.getString()
						.compareTo(confirmField.getString()) == 0) || 
						(confirmField == null && passwordStore.init(array)));
		if (confirmField != null)
			confirmField.setString("");
		passwordField.setString("");
		return ok;
	}

	private void showError() {
		wallet.showMessage("", "Ошибка!  Попробуйте еще раз", this);
	}

	/**
	 * Only stored here; mode 3 later passes OK presses to this listener through
	 * PasswordSubmitThread.
	 */
	public final void setCommandListener(CommandListener l) {
		this.userListener = l;
	}

	static void submitPassword(PasswordForm form) {
		char[] password = form.getPasswordChars();
		if (form.checkPassword(password)) {
			wallet.showScreen(new ChangePasswordForm(wallet,Crypto.hashKey(password), form.passwordStore));
		} else {
			form.showError();
		}
	}

	static void proceed(PasswordForm form) {
		char[] password = form.getPasswordChars();
		if (form.checkPassword(password)) {
			if (form.confirmField != null) {
				// Only a form with a confirm field stores the key here; without one, the init call
				// inside checkPassword handled the store.
				form.passwordStore.setKey(password, true);
			}
			wallet.showScreen(new RecordListScreen(wallet, form.passwordStore).getDisplayable());
		} else {
			form.showError();
		}
	}

	static int getMode(PasswordForm form) {
		return form.mode;
	}

	static TextField getPasswordField(PasswordForm form) {
		return form.passwordField;
	}

	static CommandListener getUserListener(PasswordForm form) {
		return form.userListener;
	}

	static void reportError(PasswordForm form) {
		form.showError();
	}

}
