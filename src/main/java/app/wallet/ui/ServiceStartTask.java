/*
 * Runnable that calls releaseForm on InactivityTimer's wallet.
 */
package app.wallet.ui;

final class ServiceStartTask implements Runnable {

	ServiceStartTask(InactivityTimer timer) {}

	public final void run() {
		InactivityTimer.getWallet().releaseForm();
	}
}
