/*
 * Polls every 1.5 seconds to see whether the timeout has passed since the last recorded activity.
 * A key press marked in between does not end the wait; it moves the deadline out by another full
 * timeout. When time runs out with no key press, a ServiceStartTask is queued on the display's
 * event thread. In every case the loop ends with the wallet's stopTimer, but stop() skips the
 * queued task.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppLog;

final class InactivityTimer
  implements Runnable {
  private static CryptWallet wallet;
  private long timeoutMillis;
  private long lastActivity;
  private volatile boolean keyPressed = false;
  private volatile boolean stopped = false;

  public InactivityTimer(MIDlet midlet, long timeoutMillis) {
    this.wallet = (CryptWallet) midlet;
    this.timeoutMillis = timeoutMillis;
  }

  public final void run() {
    lastActivity = System.currentTimeMillis();

    while (!stopped) {
      long currentTime = System.currentTimeMillis();
      // Key presses are checked only once the deadline has passed. With a 5-minute timeout and a
      // press at minute 2, the reset happens at minute 5, so expiry moves to minute 10.
      if (currentTime - lastActivity >= timeoutMillis) {
        if (keyPressed) {
	  lastActivity = System.currentTimeMillis();
	  keyPressed = false;
	  AppLog.log("Timer: keyPressed, timeout in: " + timeoutMillis / 60000 +
		     " min");
	} else
          break;
      }

      try {
        Thread.sleep(1500);
      }
      catch (InterruptedException ex) {
        AppLog.log("Timer.run: InterruptedException: " + ex.getMessage());
      }
    }

    if (!stopped) {
      AppLog.log("Timeout: application closed!");
      Display.getDisplay(wallet).callSerially(new ServiceStartTask(this));
    }
    wallet.stopTimer();
  }

  public final void markKeyPressed() {
    keyPressed = true;
  }

  public final void stop() {
    this.stopped = true;
  }

  static CryptWallet getWallet() {
    return wallet;
  }
}
