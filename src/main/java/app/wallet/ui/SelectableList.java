/*
 * Contract for list screens that expose selection, deletion, commands and bulk replacement of
 * items from a Vector.
 */
package app.wallet.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

interface SelectableList {

	public int getSelectedIndex();

	public void setSelectedIndex(int i, boolean b);

	public void delete(int i);

	public void deleteAll();

	public void addCommand(Command c);

	public void setCommandListener(CommandListener l);
	
	public void setItems(Vector v);

}
