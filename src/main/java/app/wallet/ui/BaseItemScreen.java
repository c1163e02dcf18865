package app.wallet.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * A form that listens to its own commands and counts each one as user activity.
 */
abstract class BaseItemScreen extends Form implements CommandListener {
	protected CryptWallet wallet;

	BaseItemScreen(MIDlet midlet, String title) {
		super(title);
		wallet = (CryptWallet) midlet;
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable screen) {
		wallet.resetTimer();
	}
}
