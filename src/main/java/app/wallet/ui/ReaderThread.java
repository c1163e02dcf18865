package app.wallet.ui;

final class ReaderThread extends Thread {
  private ChangePasswordForm reader;

  ReaderThread(ChangePasswordForm reader) {
    this.reader = reader;
  }

  /**
   * Finishes the password change off the event thread.
   */
  public final void run() {
    ChangePasswordForm.finishPasswordChange(reader);
  }
}
