/*
 * Drives the main list of stored entries for the CryptWallet MIDlet: it fills a selectable list
 * from a RecordList sorted by title and handles the commands on it. Selecting an entry opens an
 * ItemEditScreen with the decrypted entry. The editor calls back into addRecord or updateRecord,
 * which rebuild the list, reselect the entry and show the list again. The wallet reference is
 * static and is handed out with other state through static getters. The list object is swapped
 * between a plain form and a search form, so commands and items are attached again on each swap.
 */
package app.wallet.ui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.AppLog;

final class RecordListScreen extends ShareController implements CommandListener {

    // Comand objects
    private final static Command selectCommand = new Command("Выбор", Command.OK, 1);
    /**
     * Commands attached to every list form by addCommands; commandAction compares by identity, so
     * these shared static instances must be the ones added.
     */
    private final static Command exitCommand = new Command("Выход", Command.CANCEL, 0);
    private final static Command addCommand = new Command("Добавить", Command.SCREEN, 3);
    private final static Command deleteCommand = new Command("Удалить", Command.SCREEN, 4);
    private final static Command deleteAllCommand = new Command("Удалить всё", Command.SCREEN, 5);
    private final static Command newPasswordCommand = new Command("Нов. пароль на вход", Command.SCREEN, 6);
    private final static Command licenseCommand = new Command("Лиценз.функции", Command.SCREEN, 7);
    private final static Command helpCommand = new Command("Помощь", Command.SCREEN, 8);
    private final static Command aboutCommand = new Command("О программе", Command.SCREEN, 9);
    /**
     * Not put on the list itself; each confirmation alert gets it, and getOkCommand exposes the
     * same instance.
     */
    private final static Command okCommand = new Command("OK", Command.OK, 0);

    // Объекты экрана
    private RecordList records;
    private SelectableList listForm;

    // References
    private static CryptWallet wallet;
    /**
     * Stays null until showScreen is first called; refreshLater does nothing while it is null.
     */
    private ScreenHolder pendingScreen = null;
    /**
     * Server to stop on exit or when another one is set; null means there is nothing to stop.
     */
    private ServerList cleanupCallback = null;

    // Threads
    private Thread refreshThread;

   
    RecordListScreen(MIDlet midlet, RecordList r) {
        // The MIDlet must be a CryptWallet or this cast throws; the field is static, so each new
        // screen replaces the wallet seen by all instances and by getWallet.
        wallet = (CryptWallet) midlet;
        records = r;
        // Starts with an empty-titled SearchList; the search and cancel commands later replace
        // this object.
        listForm = new SearchList("");

        addCommands(listForm);

        listRecords();

        // Установка корректного тайм-аута
        wallet.startTimer();
    }

    
    public final Displayable getDisplayable() {
        // Returns whichever list form is current, since search and cancel replace listForm.
        return ((Displayable) listForm);
    }

    // Добавление команд к данному представленному объекту
    private void addCommands(SelectableList form) {
        form.addCommand(selectCommand);
        form.addCommand(exitCommand);
        form.addCommand(addCommand);
        form.addCommand(deleteCommand);
        form.addCommand(deleteAllCommand);
        form.addCommand(newPasswordCommand);
        form.addCommand(licenseCommand);
        form.addCommand(helpCommand);
        form.addCommand(aboutCommand);

        form.setCommandListener(this);
    }

    // Регулирует команды данным объектом
    public final void commandAction(Command c, Displayable d) {

        // Any command counts as user activity and restarts the wallet timer before it is handled.
        wallet.resetTimer();
        
        if (c == exitCommand) {
            // Выполнить завершающую очистку
            runCleanup();
            // Cleanup runs first so a registered server is stopped before the application is
            // destroyed.
            wallet.destroyApp(true);
        }
        else if (c == SearchList.searchCommand) {
            // A new form object has none of the commands or items, so both are added again before
            // it is shown.
            listForm = SearchForm.create(Display.getDisplay(wallet), "CrypticWallet ");

            addCommands(listForm);
            listRecords();
            wallet.showScreen((Displayable) listForm);
        }
        else if (c == SearchForm.cancelCommand) {
            listForm = new SearchList("");
            addCommands(listForm);
            listRecords();
            wallet.showScreen((Displayable) listForm);
        }
        else if ((c == selectCommand) || (c == List.SELECT_COMMAND) || (c == SearchForm.actionCommand)) {

            // Трасировка
            AppLog.log("RecordList.showSelection:^");

            // -1 means no entry is selected, for example on an empty list, and leads to a blank
            // editor for a new entry.
            int selected = listForm.getSelectedIndex();
            ItemEditScreen screen = null;

            // Если элемент не выбран, перейти к редактированию нового элемента
            if (selected == -1) {
                screen = new ItemEditScreen(wallet, this);
            } else {
                // Получить заголовок и расшифрованные данные выбранной записи
                try {
                    // The list index doubles as an index into records; this holds because
                    // listRecords sorts records before building the items in that same order.
                    String title = records.getTitle(selected);
                    int recId = records.getId(selected);
                    // What is stored is ciphertext read by record id; the RecordList decrypts it
                    // on the next steps.
                    String strEncrypted = RecordDb.readRecord(recId);

                    AppLog.log("RecordList.showSelection : recId=" + recId
                             + " strEncrypted=" +  strEncrypted);

                    String strDecrypted = records.decrypt(strEncrypted);
                    AppLog.log("RecordList.showSelection : decrypted");

                    screen = new ItemEditScreen(wallet, this, title, strDecrypted, false);
                }
                catch (Exception e) {
                    AppLog.log(e.toString());
                }
            }

            // Показать Экран редактирования записи
            wallet.showScreen(screen);

        } else if (c == addCommand) {

            // начало диалога, чтобы получить названии и detailes элемента
            wallet.showScreen(new ItemEditScreen(wallet, this));

        } else if (c == deleteCommand) {

            // показать диалог подтверждения удаления
            Alert alert = createConfirmAlert("Удалить запись", "Подтвердите удаление выбранного элемента");
            // Deletion is left to a separate listener built around this screen; nothing is removed
            // until the alert is answered.
            alert.setCommandListener(new DeleteItemListener(this));
            wallet.showAlertOver(alert, (Displayable) listForm);

        } else if (c == deleteAllCommand) {

            // показать диалог подтверждения удаления
            Alert alert = createConfirmAlert("Удалить всё", "Подтвердите удаление ВСЕХ элементов");
            alert.setCommandListener(new DeleteAllListener(this));
            wallet.showAlertOver(alert, (Displayable) listForm);

        } else if (c == newPasswordCommand) {

            // начало диалога, чтобы получить новый вход через пароль
            wallet.showScreen(new PasswordForm(wallet, 4, records));

        } else if (c == licenseCommand) {

            // показать экран лицензионных функций
            wallet.showScreen(new ShareList(wallet, this, records));

        } else if (c == helpCommand) {

            // The info form is given the current listForm, the list shown when help was chosen.
            wallet.showScreen(new InfoForm(wallet, (Displayable) listForm, "Помощь",
                                           "При помощи данной программы вы можете хранить секретные коды, пароли и т.д. "
                                           + "Предусмотрено  добавление, редактирование  и удаление записей. "
                                           + "Есть два варианта удаления: удаление    конкретной записи и общее  удаление.  "
                                           + "Для быстрого нахождения информации,   используйте поиск. "
                                           + "Отмена поиска возвращает к общему списку. Более подробно на сайте: "
                                           + "http://pocket-vault.example/ " + "\n"));
        } else if (c == aboutCommand) {

            wallet.showScreen(new InfoForm(wallet, (Displayable) listForm, "О программе",
                                           "Купить лицензию, узнать больше о программе можно на сайте: "
                                           + "http://pocket-vault.example/ "
                                           + "В случае изменения адреса сайта, Вы всегда можете написать автору "
                                           + " author@pocket-vault.example или найти его при помощи Google. "
                                           + "(перевод wap.translators.example, Мария  (Тихая Звезда)" + "\n"));
        } 
    }

    // метод для добавления новой записи
    final void addRecord(String title, String strData) {

        // A negative id means the add failed; the list is then left as it was, but the refresh and
        // the return to the list still happen.
        int recId = records.addRecord(title, strData);

        if (recId >= 0) {
            // перечитать список и выделить новый элемент
            listForm.deleteAll();
            listRecords();
            // indexOfId finds where the entry landed after the title sort; adding Bank to Alpha
            // and Zed puts it at index 1, which becomes selected.
            listForm.setSelectedIndex(records.indexOfId(recId), true);
        }

		// асинхронно обновить экран записей
		refreshLater();

        wallet.showScreen((Displayable) listForm);
    }

    // метод для обновления записи
    final void updateRecord(String title, String strData) {
        // The edited entry is located by the current selection, so the selection must still point
        // at it when the editor calls back.
        int recId = records.updateRecord(listForm.getSelectedIndex(), title, strData);
        if (recId >= 0) {
            // перечитать список и выделить обновлённый элемент
            listForm.deleteAll();
            listRecords();
            listForm.setSelectedIndex(records.indexOfId(recId), true);
        }

		// асинхронно обновить экран записей
		refreshLater();

		wallet.showScreen((Displayable) listForm);
    }

    // чтение записей из открытой базы данных RMS
    private void listRecords() {
        try {
            // With no records nothing is set and old items stay, so reload, addRecord and
            // updateRecord clear the list before calling this.
            if (!records.isEmpty()) {
                // One icon is loaded per rebuild and shared by every item.
                Image img = Image.createImage("/images/secrecy-icon.png");
                records.sortByTitle();
                Vector writable = new Vector(records.count());

                RecordItem item;
                for (int i = 0; i < records.count(); i++) {
                    // Each item carries its record id, boxed as an Integer, next to the title.
                    item = new RecordItem(records.getTitle(i), img, new Integer(records.getId(i)));
                    writable.addElement(item);
                }
                listForm.setItems(writable);
            }
        }
        catch (Exception e) {
            // Any failure, such as the icon not loading, is logged and leaves the list without new
            // items.
            AppLog.log("RecList.listRecords:  " + e.toString());
        }
    }

    // повторная инициализация записей
    final boolean reload(RecordList r) {
        records = r;
        records.init(null);

        // проверка на наличие иных записей в базе данных
        AppLog.log("RecordList.reloadList : r1=" + records.count());
        AppLog.log("RecordList.reloadList : db=" + RecordDb.countRecords());
        int dbCount = RecordDb.countRecords();
        // The database is expected to hold one record more than the list. For example, dbCount 5
        // with 4 entries gives false and the list is rebuilt, while 3 entries gives true and the
        // list is left untouched. An empty database always gives false.
        boolean isNew = ((dbCount > 0) && (records.count() != (dbCount - 1)));

        // перечитать список, если изменений нет
        if (!isNew) {
            listForm.deleteAll();
            listRecords();
        }

        // вернуть флаг изменений
        return isNew;
    }

    
    // создание диалога подтверждения
    private static Alert createConfirmAlert(String title, String message) {
        // Each alert gets a new Cancel command, while OK is the shared static okCommand.
        Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
        Alert a = new Alert(title, message, null, AlertType.CONFIRMATION);
        a.addCommand(cancelCommand);
        a.addCommand(okCommand);

        return a;
    }

    // передаёт преобразование строки списку записей
    public final String transform(String str) {
        return records.transform(str);
    }

    
    // asyncronously updates the screen records
    public final void refreshLater() {
        // Only screens shown through showScreen get refreshed; each call starts a new
        // UpdateThread, and refreshThread keeps only the latest one.
        if (pendingScreen != null) {
            refreshThread = new UpdateThread(this);
            refreshThread.start();
        }
    }

    /** метод для показа экрана */
    public final void showScreen(Displayable screen) {
        // Wrapping the screen in a ScreenHolder and keeping it in pendingScreen is what lets later
        // refreshLater calls run.
        pendingScreen = new ScreenHolder(wallet, screen);
        wallet.showScreen(pendingScreen);
    }

    public final void setCleanup(ServerList server) {
        // A previously set server is stopped before being replaced; passing null stops it and
        // leaves none set.
        if (cleanupCallback != null) {
            runCleanup();
        }

        cleanupCallback = server;
    }

    private void runCleanup() {
        if (cleanupCallback != null) {
            cleanupCallback.stopServer();
        }
    }

    // Static access to certain fields
    static Command getOkCommand() {
        return okCommand;
    }

    /**
     * These static accessors give other classes in the package read access to the private state of
     * a given screen.
     */
    static SelectableList getListForm(RecordListScreen list) {
        return list.listForm;
    }

    static RecordList getRecords(RecordListScreen list) {
        return list.records;
    }

    static CryptWallet getWallet() {
        return wallet;
    }

    static ScreenHolder getPendingScreen(RecordListScreen list) {
        return list.pendingScreen;
    }
}
