/*
 * Read-only form showing one text block under an optional caption, with a back command that
 * returns to the screen given at construction.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class InfoForm extends Form implements CommandListener {
  /**
   * Static, so all instances share the wallet passed most recently to a constructor.
   */
  private static CryptWallet wallet;
  private static final Command backCommand =
      new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
  private Displayable returnScreen;

  public InfoForm(CryptWallet wallet, Displayable returnScreen, String title,
                  String text) {
    // Delegates with an empty caption, so the text item gets an empty label instead of a bare
    // colon.
    this(wallet, returnScreen, title, "", text);
  }

  public InfoForm(CryptWallet wallet, Displayable returnScreen, String title, String cap, String text) {
    // The title is appended directly after the fixed prefix with no separator.
    super("CrypticWallet" + title);
    this.wallet = wallet;
    this.returnScreen = returnScreen;
    addCommand(backCommand);
    setCommandListener(this);
    // A caption gains a colon and newline only when non-empty, e.g. "Note" becomes "Note:\n".
    this.append(new StringItem(cap + (cap.length() > 0 ? ":\n" : ""), text));
  }

  public final void commandAction(Command command, Displayable screen) {
    if (command == backCommand) {
      wallet.showScreen(returnScreen);
    }
  }
}
