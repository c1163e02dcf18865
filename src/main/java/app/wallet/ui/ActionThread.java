/*
 * Runs the given ServerList's runServer on its own thread once started.
 */
package app.wallet.ui;

final class ActionThread extends Thread {
  private ServerList action;

  ActionThread(ServerList action) {
    this.action = action;
  }

  public final void run() {
    action.runServer();
  }
}
