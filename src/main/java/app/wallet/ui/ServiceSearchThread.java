/*
 * Appends a "Looking for service" entry to the owner, then runs ScreenHolder.search on it, away
 * from the caller's thread.
 */
package app.wallet.ui;

final class ServiceSearchThread extends Thread {
   private ScreenHolder owner;

   ServiceSearchThread(ScreenHolder owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.append("Looking for service", null);
      ScreenHolder.search(this.owner);
   }
}
