package app.wallet.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppLog;

/**
 * This is the CryptWallet MIDlet
 */
public class CryptWallet extends MIDlet
{
	// MIDlet objects
	private Thread timerThread;
	private InactivityTimer idleTimer;
	
	public void startApp ()
	{
		AppLog.setEnabled( false );
		releaseForm();
	}
	 
	public void pauseApp () {}



	public void destroyApp (boolean unconditional)
	{
		if( idleTimer != null && timerThread != null ) {
			// tell the timer to end its thread
			idleTimer.stop();
			Thread t = timerThread;
			timerThread = null;
			// now wait for the timer to die
			try {
				if( t.isAlive() ) {
					AppLog.log( "CryptWallet.destroyApp: wait for thread to die! " );
					t.join();
				}
			}
			catch( InterruptedException e ) {}
		}
		
		notifyDestroyed();
	}
	
	
	public final void releaseForm ()
	{
	
		Displayable form = Display.getDisplay(this).getCurrent();
		if( form != null ) AppLog.log( "CryptWallet.releaseForm: " + form.getTitle() );
		
		form = null;
		System.gc();
		form = null;
		System.gc();
		
		showScreen( new PasswordForm( this ) );
	}
	
	
	
	public final void showScreen (Displayable d)
	{
		Display.getDisplay(this).setCurrent(d);
	}
	
	
	public final void showAlertOver (Alert a, Displayable d)
	{
		Display.getDisplay(this).setCurrent( a, d );
	}
	
	public final void showMessage (String title, String msg, Displayable d)
	{
		Alert a = new Alert( title, msg, null, AlertType.CONFIRMATION );
		a.setTimeout( Alert.FOREVER );
		Display.getDisplay(this).setCurrent( a, d );
	}
	

	public final void startTimer ()
	{
		// One timer runs at a time; a new record list counts as activity on it
		if( idleTimer != null ) {
			idleTimer.markKeyPressed();
			return;
		}
		// Start background timer and create any resources they use
		final long timeoutMillis = 10 * 60 * 1000 ;	// convert to millis
		idleTimer = new InactivityTimer( this, timeoutMillis );
		timerThread = new Thread( idleTimer );
		timerThread.start();
		AppLog.log( "Start timer: timeout in: " + (timeoutMillis / (60 * 1000)) + " min");
	}
	
	
	public final void resetTimer ()
	{
		if( idleTimer != null ) {
			idleTimer.markKeyPressed(); //reset the timer back to zero
		}
	}
	
	
	public final void stopTimer ()
	{
		if( idleTimer != null ) {
			idleTimer.stop();
			idleTimer = null;
		}
	}
	
}
