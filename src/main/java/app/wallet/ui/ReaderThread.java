/*
 * Runs ChangePasswordForm.finishPasswordChange for the given form on a separate thread when
 * started.
 */
package app.wallet.ui;

final class ReaderThread extends Thread {
  private ChangePasswordForm form;

  ReaderThread(ChangePasswordForm form) {
    this.form = form;
  }

  public final void run() {
    ChangePasswordForm.finishPasswordChange(form);
  }
}
