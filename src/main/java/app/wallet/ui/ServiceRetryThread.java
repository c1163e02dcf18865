/*
 * Runs the owner's retry on its own thread so the caller does not block.
 */
package app.wallet.ui;

final class ServiceRetryThread extends Thread {
   private ScreenHolder owner;

   ServiceRetryThread(ScreenHolder owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.retry();
   }
}
