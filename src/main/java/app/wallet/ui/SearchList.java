package app.wallet.ui;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

final class SearchList extends List
  implements SelectableList {
  public static final Command searchCommand =
      new Command("\u041f\u043e\u0438\u0441\u043a"/*"Search"*/,
                  Command.ITEM, 2);

  public SearchList(String title) {
    super(title, Choice.IMPLICIT);
    addCommand(searchCommand);
  }

  /**
   * Appends without clearing, so calling this twice duplicates rows. Every element must be a
   * RecordItem.
   */
  public final void setItems(Vector items) {
    for (int i = 0; i < items.size(); i++) {
      RecordItem item = (RecordItem)items.elementAt(i);
      this.append(item.text, item.icon);
    }
  }
}
