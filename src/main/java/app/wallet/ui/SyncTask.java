/*
 * Turns received bytes into records. It decrypts them through the server list's return screen,
 * decodes a table and merges it into the record database, all away from the caller's thread.
 */
package app.wallet.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

final class SyncTask implements Runnable {
   private byte[] data;
   private ServerList owner;

   public SyncTask(ServerList owner, byte[] bytes) {
      this.owner = owner;
      // The bytes are copied, so later changes to the caller's array do not reach this task.
      this.data = new byte[bytes.length];
      System.arraycopy(bytes, 0, this.data, 0, bytes.length);
   }

   public final void run() {
      Hashtable table = null;

      try {
         String text = ((ShareList) ServerList.getReturnScreen(this.owner)).decryptText(new String(this.data));
         table = FileStore.decodeTable(text);
      } catch (Exception e) {
      }

      // A decode failure, a null table, or a table with at most one entry counts as -1, which
      // shows the failure message. A result of zero does nothing.
      int result = table != null && table.size() > 1 ? RecordDb.mergeDb(table, FileStore.mergeLimit) : -1;

      if(result > 0) {
         ((ShareList) ServerList.getReturnScreen(this.owner)).verifyCipher();
      } else if(result == -1) {
         ServerList.getWallet()
               .showMessage("Bluetooth server", "Failed to synchronize with desktop!", Display.getDisplay(ServerList.getWallet()).getCurrent());
      }

   }
}
