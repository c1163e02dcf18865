/*
 * Menu of sharing actions whose rows depend on whether the device reports Bluetooth and
 * file-connection APIs. Choosing a row starts a BootThread worker, and a file browser returns its
 * choice through onFileSelected. That method sets FileStore's URL around a call to
 * startSelectedAction and clears it afterwards. File synchronization reads the shared file and
 * decrypts it with the current cipher unless it is hex (old format), then merges its table into
 * RecordDb. If the password does not match, a PasswordForm appears; confirming it rebuilds the
 * cipher from the entered password on a ShareStartThread and retries the merge.
 */
package app.wallet.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.AppLog;
import unnamed.Crypto;

final class ShareList extends List
  implements CommandListener, FileSelectionListener {
  /**
   * Shared by all instances and set by each constructor, so the static helpers can reach it.
   */
  private static CryptWallet wallet
      ;
  private ShareController shareController;
  /**
   * Both flags are fixed at construction from system properties and decide which rows exist.
   */
  private boolean bluetoothSupported;
  private boolean fileApiSupported;
  // maps list position to action code
  private static final int[] actionIndexes =
      new int[ServiceConfig.helpTexts.length];
  private static final Command helpCommand =
      new Command("\u041f\u043e\u043c\u043e\u0449\u044c" /*"Help"*/, Command.SCREEN, 2);
  private static final Command selectCommand =
      new Command("\u0412\u044b\u0431\u043e\u0440" /*"Select"*/, Command.OK, 1);
  private static final Command backCommand =
      new Command("\u041d\u0430\u0437\u0430\u0434" /*"Back"*/, Command.CANCEL, 0);
  /**
   * Most recent worker started; each selection or password confirmation replaces it.
   */
  private Thread worker;
  /**
   * Table decoded from the shared file by the latest synchronizeItems call.
   */
  private Hashtable items = null;
  private RecordList cipher;
  /**
   * True when the last file read was hex text; such text is not decrypted and is checked against
   * record 1 instead.
   */
  private boolean oldFormat = false;
  /**
   * Raw text of the last shared file, kept so unlockCipher can retry the merge without reading the
   * file again.
   */
  private String fileText;
  private PasswordForm passwordForm;

  ShareList(MIDlet midlet, ShareController shareController,
            RecordList cipher) {
    super("CrypticWallet" + "-Share", Choice.IMPLICIT);
    this.wallet = (CryptWallet) midlet;
    this.shareController = shareController;
    this.cipher = cipher;
    this.addCommand(helpCommand);
    this.addCommand(selectCommand);
    this.addCommand(backCommand);
    this.setCommandListener(this);

    // Only the presence of the property matters, not its value.
    bluetoothSupported =
      System.getProperty("bluetooth.api.version") != null;
    // Rows are appended in a fixed order and actionIndexes stores each row's action code, so help
    // lookups stay aligned when rows are missing. With no Bluetooth and no file API, rows 0, 1 and
    // 2 map to codes 3, 4 and 5. Codes reach 5 and index ServiceConfig.helpTexts, so it needs at
    // least six entries.
    int index = 0;

    
    if (bluetoothSupported) {
      this.append("Bluetooth Connection", null);
      this.actionIndexes[index++] = 0;
    }

    fileApiSupported = System.getProperty("microedition.io.file.FileConnection.version") != null;
    if (fileApiSupported) {
      this.append("File Share", null);
      this.actionIndexes[index++] = 1;
      this.append("File Synchronize", null);
      this.actionIndexes[index++] = 2;
    }
    this.append("Comm Share", null);
    this.actionIndexes[index++] = 3;
    this.append("Comm Synchronize", null);
    this.actionIndexes[index++] = 4;
    this.append("Explore Files", null);
    this.actionIndexes[index] = 5;

    // Registered statically, so FileStore and SyncTextBox use the controller of the most recently
    // built list.
    FileStore.setController(this.shareController);
    SyncTextBox.cipher = this.shareController;
  }

  public final void commandAction(Command command, Displayable screen) {
    // Resets the wallet's timer on every command, before any branch is chosen.
    wallet.resetTimer();

    // The password form also sends its commands here (see askNewPassword); its OK rebuilds the
    // cipher on a worker thread instead of running a list action.
    if (screen.equals(passwordForm) &&
        command == PasswordForm.okCommand) {
      worker = new ShareStartThread(this);
      worker.start();

      return;
    }

    if (command == backCommand) {
      wallet.showScreen(shareController.getDisplayable());
    }
    else if (command == selectCommand ||
             command == List.SELECT_COMMAND) {
      // Selection work runs on a worker thread rather than the event thread.
      worker = new BootThread(this);
      worker.start();
    }
    else if (command == helpCommand) {
      // Help maps the visible row to its action code through actionIndexes, since row numbers
      // shift when optional rows are absent.
      int selectedIndex = this.getSelectedIndex();
      int actionIndex = this.actionIndexes[selectedIndex];

      wallet.showScreen(new InfoForm(wallet, this, "\u041f\u043e\u043c\u043e\u0449\u044c" /*"Help"*/ ,
                                     this.getString(selectedIndex),
                                     ServiceConfig.helpTexts[actionIndex]));
    }
  }

  /**
   * Shows a message that returns to this list.
   */
  private void showError(String text) {
    this.wallet.showMessage("Sharing DB", text, this);
  }

  /**
   * Like showError, but continues to the given screen; static, so it relies on the shared wallet.
   */
  private static void showAlert(String text, Displayable nextScreen) {
    wallet.showMessage("Sharing DB", text, nextScreen);
  }

  /**
   * Dispatches on the visible row text, so these strings must match the labels appended in the
   * constructor.
   */
  private void startSelectedAction() {
    int selectedIndex = this.getSelectedIndex();
    AppLog.log("Share.startAction: ^" + selectedIndex);
    String actionName = this.getString(selectedIndex);

    if (actionName.equals("File Share")) {
      // A negative count means the write failed. The message leaves out one record, so 5 written
      // shows 4, and 0 shows 0.
      int numRecords = FileStore.writeBackup();
      if (numRecords >= 0) {
        this.showError((numRecords == 0 ? 0 : (numRecords - 1)) +
            "\u042d\u043b\u0435\u043c" +
            "\u0435\u043d\u0442\u044b \u0443\u0441\u043f\u0435" +
            "\u0448\u043d\u043e \u0437\u0430\u0448\u0438\u0444" +
            "\u0440\u043e\u0432\u0430\u043d\u044b! \u0412\u044b \u043c" +
            "\u043e\u0436\u0435\u0442\u0435 \u043f\u0440\u043e\u0447" +
            "\u0438\u0442\u0430\u0442\u044c \u0438\u043b\u0438   \u0438" +
            "\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0438" +
            "\u0445 \n");
        return;
      }

      if (FileStore.shareController == null || (!FileStore.fileUrl.startsWith("file:///"))) {
        FileBrowser browser = new FileBrowser(Display.getDisplay(this.wallet), this, "Choose Folder", "/");
        this.showAlert("Failed to share: wrong path! Try to find the folder you want to save into!", browser);
        return;
      }
      this.showError("Failed to write encrypted items!");
    }
    else if (actionName.equals("File Synchronize")) {
      // -2 means the password did not match and opens a prompt. -1 is handled like the share path
      // check but browses for .enc files. Other results were already reported inside
      // synchronizeItems.
      int shareResult = readSharedFile();
      if (shareResult == -2)
        askNewPassword();
      else if (shareResult == -1) {
        if ((FileStore.shareController == null) || (!FileStore.fileUrl.startsWith("file:///"))) {
            FileBrowser browser = new FileBrowser(Display.getDisplay(this.wallet), this, "Choose File", ".enc");
            this.showAlert("Failed to synchronize: wrong path or file! Try to find the file you've shared!", browser);
            return;
        }
        this.showError("Failed to synchronize with shared file!");
      }
    }
    else if (actionName.equals("Comm Share")) {
      wallet.showScreen(new SyncTextBox(wallet, this, null, true));
    } else if (actionName.equals("Comm Synchronize")) {
	// Synchronize passes the current cipher, while share passes null.
	wallet.showScreen(new SyncTextBox(wallet, this, this.cipher, false));
    } else if (actionName.equals("Bluetooth Connection")){
       shareController.showScreen(this);
    } else if (actionName.equals("Explore Files")) {
        FileBrowser browser = new FileBrowser(Display.getDisplay(this.wallet), this, "Explore", "*");
        wallet.showScreen(browser);
    }
  }

  final boolean verifyCipher() {
    return verifyCipherWith(cipher);
  }

  /**
   * Returns whatever the controller's reload reports for the given cipher.
   */
  final boolean verifyCipherWith(RecordList cipher) {
    return
        shareController.reload(cipher);
  }

  /**
   * Behaviour follows the currently selected row, not just the URL.
   */
  public final void onFileSelected(String selectedURL) {
    String strSelected = this.getString(this.getSelectedIndex());
    AppLog.log("Share.fileSelectedAction: strSelected=" + strSelected +
               " selectedURL=" + selectedURL);
    if (strSelected.equals("Start Monitor")) {
      FileStore.setFileUrl(selectedURL);
      FileStore.setFileUrl("");
      return;
    }
    else
        if (selectedURL.endsWith("/")) {
            FileStore.setFileUrl(selectedURL + "cwj2ecw2fc.enc");
            // Runs the action synchronously on the caller's thread, then clears the URL so it is
            // used only for this action.
            this.startSelectedAction();
            FileStore.setFileUrl("");
            return;
        } else {
            FileStore.setFileUrl(selectedURL);
            this.startSelectedAction();
            FileStore.setFileUrl("");
            return;
        }
  }

  /**
   * Returns -1 if the file is empty or unreadable or any exception occurs; otherwise returns
   * synchronizeItems' result.
   */
  private int readSharedFile() {
    int mergedItems = -1;

    try {
      this.fileText = FileStore.readFileText();
      if (fileText == null || fileText.length() <= 0)
        return mergedItems;

      // Hex text marks the old format, which synchronizeItems handles without decrypting.
      oldFormat = Crypto.isHex(fileText);
      mergedItems = synchronizeItems();

    } catch (Exception ex) {
      AppLog.log("Share.readFromFile(): " + ex.getMessage());
    }

    return mergedItems;
  }

  /**
   * Returns -2 for a wrong password and -1 on error or when nothing was merged; otherwise returns
   * mergeDb's result. Success and -1 messages are shown here, but a result of 0 shows nothing.
   */
  private int synchronizeItems() {
    int mergedItems = -1;

    try {
      String text = fileText;
      if (!oldFormat) {
        text = decryptText(fileText);
        AppLog.log("Share.readFromFile: strText.length="+text.length());
        // An empty decryption counts as a wrong password; -2 is set before throwing so the catch
        // returns it.
        if (text.equals("")) {
          mergedItems = -2;
          throw new Exception("Password failed!");
        }
      }

      items = FileStore.decodeTable(text);

      if (oldFormat) {
        // Old-format text is not decrypted, so the password is checked by testing record 1 against
        // the cipher. A missing record 1 throws, which leaves -1.
        if (!cipher.checkRecord(items.get(new Integer(1)).toString())) {
          mergedItems = -2;
          throw new Exception("Password failed!(Hexa)");
        }
      }

      int merged = -1;
      // A table with one entry or none is not merged, which leaves -1.
      if (items.size() > 1)
        merged = RecordDb.
            mergeDb(items, FileStore.mergeLimit);

      if (merged > 0) {
        verifyCipher();

        Displayable nextScreen;
        // Old-format merges continue to a PasswordForm built with 2 instead of the controller's
        // screen.
        if (oldFormat)
          nextScreen = new PasswordForm(wallet, 2, null);
        else
          nextScreen = shareController.getDisplayable();

        // Record 1 is not counted: merged 4 gives "3 encrypted items ...".
        this.showAlert(
            (merged - 1) + " encrypted items synchronized successfully!" +
            (oldFormat ? " But they have old format and need update!" : ""), nextScreen);
      }
      else if (merged == -1) {
        this.showError("Failed to synchronize with shared file!");
      }
      mergedItems = merged;
    } catch (Exception ex) {
      AppLog.log("Share.readFromFile(): " + ex.getMessage());
    }
    
    return mergedItems;
  }

  /**
   * Builds a new form on each call and makes this list its listener, so its OK reaches
   * commandAction.
   */
  private void askNewPassword() {
    passwordForm =
        new PasswordForm(wallet, 3, null);
    passwordForm.setCommandListener(this);
    showAlert(
        "Your password has changed since backup!", passwordForm);
  }

  /**
   * Passes the text through the current cipher's transform; unlockCipher may have replaced that
   * cipher.
   */
  final String encryptText(String origText) {
    return cipher.transform(origText);
  }

  final String decryptText(String origText) {
    return cipher.decrypt(origText);
  }

  /**
   * Registers a new ServerList with the controller through setCleanup, then shows the controller's
   * screen.
   */
  final void showBluetoothScreen() {
    ServerList server = new ServerList(wallet, this);
    shareController.setCleanup(server);
    wallet.showScreen(shareController.getDisplayable());
  }

  /**
   * Replaces the cipher with one keyed from the entered password, passing false for old-format
   * files, then retries the merge on the stored text. Another mismatch reopens the prompt, so the
   * user can keep trying. The new cipher stays in place for later encrypt and verify calls.
   */
  static void unlockCipher(ShareList screen) {
    char[] password = screen.passwordForm.getPasswordChars();

    screen.cipher = new RecordList();
    screen.cipher.setKey(password, !screen.oldFormat);
    int mergedItems = screen.synchronizeItems();

    if (mergedItems == -2)
      screen.askNewPassword();
  }

  /**
   * Static entry point that runs startSelectedAction for the given list.
   */
  static void runStartAction(ShareList shareList) {
    shareList.startSelectedAction();
  }

  static CryptWallet getWallet() {
    return wallet;
  }
}
