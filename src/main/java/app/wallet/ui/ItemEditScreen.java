/*
 * Form for entering a new item or editing an existing one, passing the title and text to the
 * ShareController. The create flag picks the save command's label, and commandAction later tells
 * adding from updating by comparing that label text, so the two literals must stay identical.
 * Cancel clears both fields and returns to the controller's screen.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

final class ItemEditScreen extends BaseItemScreen
  implements CommandListener {
  private ShareController controller;
  private TextField titleField =
      new TextField("\u0417\u0430\u0433\u043e\u043b\u043e\u0432\u043e\u043a:", "",
                    256, TextField.ANY);
  /**
   * Body limited to 2048 characters, marked sensitive and non-predictive so the platform treats
   * the text as private input.
   */
  private TextField textField =
      new TextField("\u0422\u0435\u043a\u0441\u0442:", "", 2048,
                    TextField.ANY | TextField.SENSITIVE | TextField.NON_PREDICTIVE);

  private Command cancelCommand =
      new Command("\u041e\u0442\u043c\u0435\u043d\u0430"/*"Cancel"*/,
                  Command.CANCEL, 1);
  private Command saveCommand;

  public ItemEditScreen(MIDlet midlet, ShareController controller, String title,
                        String text, boolean create) {
    // The title suffix also depends on create: new items get "New Item", edits get "Item".
    super(midlet, "CrypticWallet" + (create ? "New Item" : "Item"));

    this.controller = controller;
    // When creating, the given title and text are ignored and both fields start empty.
    if (!create) {
      titleField.setString(title);
      textField.setString(text);
    }
    append(titleField);
    append(textField);
    addCommand(cancelCommand);
    // Label must match the strings compared in commandAction, or saving silently does nothing.
    saveCommand = new Command((create ? "\u0421\u043e\u0445\u0440\u0430" +
                               "\u043d\u0438\u0442\u044c"
                               : "\u0418\u0437\u043c\u0435\u043d\u0438" +
                               "\u0442\u044c"),
                              Command.ITEM, 2);
    addCommand(saveCommand);
  }

  public ItemEditScreen(MIDlet midlet, ShareController controller) {
    this(midlet, controller, "", "", true);
  }

  public final void commandAction(Command command, Displayable screen) {
    // Base class handling runs first for every command, before the checks below.
    super.commandAction(command, screen);

    if (command == cancelCommand) {
      titleField.setString("");
      textField.setString("");
      wallet.showScreen(controller.getDisplayable());
    }
    else if (command.getLabel().equals("\u0421\u043e\u0445\u0440" +
                                       "\u0430\u043d\u0438\u0442" +
                                       "\u044c"/*"Save"*/)) {
      // Reached only on a screen built with create true, whose save label matches this text.
      controller.addRecord(titleField.getString(), textField.getString());
    }
    else if (command.getLabel().equals("\u0418\u0437\u043c" +
                                       "\u0435\u043d\u0438\u0442\u044c"/*"Change"*/)) {
      // Reached only on a screen built with create false.
      controller.updateRecord(titleField.getString(), textField.getString());
    }
  }
}
