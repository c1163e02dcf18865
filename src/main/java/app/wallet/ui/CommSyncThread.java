/*
 * Runs the port sync off the UI thread: share mode sends, otherwise it receives and re-prompts for
 * a password on -2.
 */
package app.wallet.ui;

final class CommSyncThread extends Thread {

	private SyncTextBox owner;

	CommSyncThread(SyncTextBox form) {
		owner = form;
	}

	public final void run() {
		if (SyncTextBox.isShareMode(owner)) {
			owner.sendBackup();
		} else {
			int rc = owner.readFromPort();
			if (rc == -2) {
				SyncTextBox.promptPassword(owner);
			}
		}
	}
}
