/*
 * Checks the license number on a background thread and shows a success or error alert on the
 * owning form.
 */
package app.wallet.ui;

import javax.microedition.lcdui.AlertType;

final class LicenseCheckThread extends Thread {

	private RegistrationForm owner;

	LicenseCheckThread(RegistrationForm form) {
		this.owner = form;
	}

	public final void run() {
		// && short-circuits, so when hasLicenseNumber is false isValid is never called and the
		// error alert is shown.
		boolean licensed = RegistrationForm.hasLicenseNumber(owner)
				&& AuthCheck.isValid(RegistrationForm.getLicenseField(owner).getString());
		if (licensed) {
			RegistrationForm.showAlert(owner, "Info",
					"Успешная регистрация ", AlertType.INFO);
		} else {
			RegistrationForm.showAlert(owner, "Error",
					"Неверный номер лицензии!", AlertType.ERROR);
		}
	}
}
