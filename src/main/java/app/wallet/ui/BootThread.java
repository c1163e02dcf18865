package app.wallet.ui;

/**
 * Runs the startup check in a separate thread.
 */
final class BootThread extends Thread
{
	private ShareList slist;
	
	BootThread (final ShareList slist)
	{
		this.slist = slist;
	}
		
	public final void run ()
	{
		if (AuthCheck.isAuthenticated()) 
			{ 
			ShareList.runStartAction( slist );
			}
		else
		{
			ShareList.getWallet().showScreen( new RegistrationForm( ShareList.getWallet(), slist ) );
		}
	}
}
