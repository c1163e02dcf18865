package app.wallet.ui;

import javax.microedition.lcdui.Displayable;

/**
 * What the edit and share screens need of the record list screen that opened them.
 */
abstract class ShareController implements StringTransform {

	public abstract Displayable getDisplayable();

	abstract void addRecord(String title, String strData);

	abstract void updateRecord(String title, String strData);

	abstract boolean reload(RecordList r);

	public abstract void setCleanup(ServerList server);

	public abstract void showScreen(Displayable screen);
}
