/*
 * Handles an OK press by form mode off the UI thread: modes 2 and 4 go to submitPassword, mode 3
 * to the owner's listener, and any other mode to proceed.
 */
package app.wallet.ui;

final class PasswordSubmitThread extends Thread {
	private PasswordForm form;

	PasswordSubmitThread(PasswordForm form) {
		this.form = form;
	}

	public final void run() {
		if (PasswordForm.getMode(form) == 2
				|| PasswordForm.getMode(form) == 4) {
			PasswordForm.submitPassword(form);
		} else if (PasswordForm.getMode(form) == 3) {
			// mode 3 hands the entered password back to the owning screen
			if (PasswordForm.getPasswordField(form).getString().length() >= 8) {
				PasswordForm.getUserListener(form).commandAction(PasswordForm.okCommand, form);
			} else {
				PasswordForm.getPasswordField(form).setString("");
				PasswordForm.reportError(form);
			}
		} else {
			PasswordForm.proceed(form);
		}
	}
}
