/*
 * Runs ShareList.unlockCipher on its own thread once the password form's OK is chosen.
 */
package app.wallet.ui;

final class ShareStartThread extends Thread {
	private ShareList shareList;

	ShareStartThread(ShareList shareList) {
		this.shareList = shareList;
	}

	public final void run() {
		ShareList.unlockCipher(this.shareList);
	}
}
