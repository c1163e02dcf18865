/*
 * Collects a licence number and hands the check to another thread. OK starts LicenseCheckThread
 * with this form, and Back returns to the share list. The static helpers let that thread read the
 * number field and raise an alert that stays until the user dismisses it, with the share list
 * passed along to showAlertOver.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the licence number; OK checks it on LicenseCheckThread.
 */
final class RegistrationForm extends Form implements CommandListener {
	private CryptWallet wallet;
	private ShareList shareList;
	/**
	 * The field takes digits only, at most 64 of them, and starts empty.
	 */
	private TextField licenseField = new TextField("Номер лицензии:", "", 64, TextField.NUMERIC);
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command backCommand = new Command("Назад", Command.BACK, 0);

	RegistrationForm(CryptWallet wallet, ShareList shareList) {
		super("CrypticWallet-Registration");
		this.wallet = wallet;
		this.shareList = shareList;
		append(licenseField);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// The check runs on its own thread, so commandAction returns at once.
			new LicenseCheckThread(this).start();
		} else if (c == backCommand) {
			wallet.showScreen(shareList);
		}
	}

	static boolean hasLicenseNumber(RegistrationForm form) {
		// An empty field gives false.
		return form.licenseField.getString().length() > 0;
	}

	static TextField getLicenseField(RegistrationForm form) {
		return form.licenseField;
	}

	static void showAlert(RegistrationForm form, String title, String text, AlertType type) {
		Alert a = new Alert(title, text, null, type);
		// FOREVER keeps the alert up until the user dismisses it; the share list, not this form,
		// is passed to showAlertOver.
		a.setTimeout(Alert.FOREVER);
		form.wallet.showAlertOver(a, form.shareList);
	}
}
