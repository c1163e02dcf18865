/*
 * Handles the answer to a delete-all confirmation. On the OK command it deletes the record store
 * and, only if that succeeds, empties the owner's records and list form and schedules a refresh.
 * Any command then returns to the owner's screen.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DeleteAllListener implements CommandListener {
   private RecordListScreen owner;

   DeleteAllListener(RecordListScreen owner) {
      this.owner = owner;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == RecordListScreen.getOkCommand()) {
         boolean deleted = RecordDb.deleteStore();
         if(deleted) {
            RecordListScreen.getRecords(this.owner).clearAll();
            RecordListScreen.getListForm(this.owner).deleteAll();
            this.owner.refreshLater();
         }
      }

      RecordListScreen.getWallet().showScreen(this.owner.getDisplayable());
   }
}
