/*
 * Shows a warning with one Start command, then hands the password change to a background thread so
 * the screen stays responsive while the stored records are re-encrypted. finishPasswordChange runs
 * the change on the shared record list and then shows a confirmation alert over a fresh record
 * list screen.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * This is our app's Change Password screen.
 */

final class ChangePasswordForm extends Form implements CommandListener
{
 	private static CryptWallet midlet;
 	/**
 	 * The new password array is kept by reference until finishPasswordChange passes it to the
 	 * record list.
 	 */
 	private char[] password;
 	private RecordList recordList;
 
 	private StringItem warningItem = new StringItem( "", "Внимание! После  нажатия клавиши \"Старт\" дождитесь   завершения процесса обновления  пароля. Некорректный выход может привести к утрате данных!");
 	
	
	private static final Command startCommand = new Command("Старт", Command.ITEM, 1);
 	
	private Thread worker = null;
 	
 	
	public ChangePasswordForm ( final MIDlet midlet, final char[] password , final  RecordList recordList)
	{
		super( "Новый пароль" );
		this.midlet = ( CryptWallet )midlet ;
		this.password = password;
		this.recordList =  recordList;
		this.append(warningItem);
		addCommand( startCommand );
		setCommandListener( this );
	}
	
	public final void commandAction( final Command c, final Displayable s)
	{
		// Start the password update
		if( c == startCommand )
		{
			// Removing Start before launching the worker keeps a second press from starting a
			// second thread on the same form.
			removeCommand( startCommand );
			worker = new ReaderThread( this );
			worker.start();

		}
	}
	 
	static void finishPasswordChange(ChangePasswordForm f) 
	{
		// Re-encrypts the stored records under the new password on whatever thread calls this
		// method.
		f.recordList.changePassword(f.password);
		Alert a = new Alert( "Пароль обновлен!",
	     			"Новый пароль  успешно установлен", null, AlertType.CONFIRMATION );
		a.setTimeout( Alert.FOREVER );
		
		// The alert has no timeout, so it stays up until dismissed, and the record list screen
		// appears only after that.
		f.midlet.showAlertOver(a, new RecordListScreen(  f.midlet,f.recordList  ).getDisplayable());
	}

 	
}
