/*
 * Calls sendPayload on the owner's pending screen from a new thread, so the sending does not block
 * the caller.
 */
package app.wallet.ui;

final class UpdateThread extends Thread {
   private RecordListScreen owner;

   UpdateThread(RecordListScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      RecordListScreen.getPendingScreen(this.owner).sendPayload();
   }
}
