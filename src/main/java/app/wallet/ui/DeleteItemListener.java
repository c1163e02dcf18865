/*
 * Handles the answer to a delete-one confirmation. On OK it takes the selected index from the
 * owner's list form and deletes that record; only when that succeeds does it remove the same index
 * from the list and schedule a refresh. Any command ends by showing the owner's screen again.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DeleteItemListener implements CommandListener {
   private RecordListScreen owner;

   DeleteItemListener(RecordListScreen owner) {
      this.owner = owner;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == RecordListScreen.getOkCommand()) {
         int selectedIndex = RecordListScreen.getListForm(this.owner).getSelectedIndex();
         if(RecordListScreen.getRecords(this.owner).deleteRecord(selectedIndex)) {
            RecordListScreen.getListForm(this.owner).delete(selectedIndex);
            this.owner.refreshLater();
         }
      }

      RecordListScreen.getWallet().showScreen(this.owner.getDisplayable());
   }
}
