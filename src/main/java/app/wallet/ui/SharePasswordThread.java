/*
 * Runs SyncTextBox.applyPassword on a background thread after the password prompt.
 */
package app.wallet.ui;

final class SharePasswordThread extends Thread {
	
	private SyncTextBox owner;
		
	SharePasswordThread(SyncTextBox form) {
		owner = form;

	}
	
	public final void run() {
		owner.applyPassword();
	}
}
