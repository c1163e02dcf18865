/*
 * Runs a Bluetooth serial-port server that accepts one client at a time, reads a length-prefixed
 * message and hands its bytes to a SyncTask on its own thread. The constructor starts an
 * ActionThread at once, and runServer loops on acceptAndOpen until fStop is set. stopServer sets
 * fStop, closes the connection and notifier, then joins the worker; the exit command calls it
 * before returning to the saved screen. Progress lines are appended to this list.
 */
package app.wallet.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/*
 * This is CryptWallet Server list
 * 
 */

final class ServerList extends List implements CommandListener
{
	private static CryptWallet midlet = null;
	private Displayable returnScreen = null;
	private Command exitCommand = new Command("Выход", Command.EXIT, 2);
	private Command startCommand = new Command("Start", Command.OK, 1);
	private StreamConnectionNotifier svcNotifier;
	private Thread worker;
	private Thread saveThread;
	private StreamConnection svcConnection = null;
    /**
     * The URL asks for authorization, authentication and encryption on the link, and master=false
     * does not require this device to be master.
     */
    private static final String serviceUrl  = "btspp://localhost:" + ServiceConfig.uuid  + ";name=CWService;master=false;authorize=true;authenticate=true;encrypt=true";
    private boolean fStop = false;
	
	public ServerList( final MIDlet midlet, final Displayable returnScreen )
	{
		super( "Server\n", Choice.IMPLICIT );
		ServerList.midlet = ( CryptWallet )midlet;
		this.returnScreen = returnScreen;
		addCommand( exitCommand );
		removeCommand( List.SELECT_COMMAND );
		setCommandListener( this );
		
		worker = new ActionThread( this );
		worker.start();
	}
	
	
	public final void commandAction( final Command c, final Displayable s )
	{
		if ( c == exitCommand )
		{
			stopServer();
			ServerList.midlet.showScreen( returnScreen );
		}
		else
		if (c == startCommand) {
		worker = new ActionThread( this );
		worker.start();
	}
	}
	
	/**
	 * Lines go into the list only while it is on screen.
	 */
	private void appendLog( final  String msg )
	{
		if( isShown() )
			append( msg , null );
	}
 
	 private void closeConnections()
     {
         try
         {
             if (svcConnection != null)
             {
                 svcConnection.close();
                 svcConnection = null;
             }
             if (svcNotifier != null) 
             {
                 svcNotifier.close();
                 svcNotifier = null;
             }

            append ("ServerConnection closed" , null);

         }
         catch (Throwable t)
         {
             append ("Server stop error" + t, null);
         }
     } 
	 
	  public final void stopServer()
	  {
		// fStop is set before closing, so the exception that acceptAndOpen raises on the closed
		// notifier ends the loop instead of counting as a retry.
		fStop = true;
		closeConnections();
	  	try {
	  		// Waits for runServer to leave its loop and finish cleanup before the caller switches
	  		// screens.
	  		worker.join();
	  	}
	  	catch ( final Exception e ) {}
	  	worker = null;
	  }

 // Server's business logic
     public final void runServer()
     {	
   	 fStop = false;  
         try
         {
             try 
             {
                 appendLog("Start server!");
	         LocalDevice localDevice = LocalDevice.getLocalDevice();
	         localDevice.setDiscoverable( DiscoveryAgent.GIAC );
              } catch(Exception ex) {
                 appendLog("Error setting discoverable ->" + ex.getMessage() );
             }
             
             // Создание соединения	Установка коннектора  
             try
             {
                  appendLog( "Connecting to: " + serviceUrl );   
                 svcNotifier = (StreamConnectionNotifier)Connector.open( serviceUrl, Connector.READ, true );
                 appendLog("Connected!");
           } catch (Exception e) {
                 appendLog("Error getting service record ->" + e.getMessage() );
                 // With no notifier the accept loop is skipped, and the finally block still runs
                 // cleanup.
                 fStop = true;
             }
             
             // Counts consecutive failures: after four failures retries is 4, the fifth sets fStop
             // and breaks, and each successful transfer resets it to 0.
             int retries = 0;
                  
             while( !fStop )
             {
            	 
        
                 try
                 {
                     // Начало ожидания клиента
                     appendLog("Waiting for client");
                 
                     svcConnection = svcNotifier.acceptAndOpen();          
                     appendLog("Accepted client");
 
                     InputStream in = svcConnection.openInputStream();
 
                     // Определение длины файла
                     byte[] lengthBytes = new byte[5];
                     // The wire format is five ASCII digits giving the payload length, followed by
                     // exactly that many payload bytes.
                     readFully( in, lengthBytes );
                     final int len = parseLength( lengthBytes );
         
                     byte[] messageBytes = new byte[len];
                     readFully( in, messageBytes );
     
                     // Закрытие соединения с точкой доступа
                     append( "Received: " + len + " bytes", null );
                     in.close();
                                 
                     svcConnection.close();
 		    append ( "Closed" , null);
 		    append ( "Save file:" + messageBytes.length ,null); 
 	            // Saving runs on its own thread so the loop can go back to waiting for the next
 	            // client.
 	            saveThread  = new Thread(new SyncTask(this,messageBytes));	    	
                     saveThread.start();
                     
                     retries = 0;
 
                 }
                 catch( InterruptedIOException e )
                 {
                     // An interrupted wait ends the server rather than being retried.
                     fStop = true;
                     break; 
                 }
                 catch( Throwable t )
                 {
                     // Обработка ошибок
                     if( retries > 3 )
                     {
                         fStop = true;
                     }
                     if( !fStop )
                     {
                         ++retries;
                         appendLog("acceptAndOpen " + t);
                     }
                     else
                     {
                         break;
                     }
                 }
             }
         }
         finally
         {

             // Runs on every exit path, including errors raised before the loop starts.
             closeConnections();
             appendLog("Server finished! ");
         }
     }
     
     private static void readFully( final InputStream in, final byte[] b ) throws IOException
     {
         int n = 0;
         for (int read = 0; n < b.length; n += read)
         {
             // read may return fewer bytes than asked, so n advances until the buffer is full; -1
             // before then means the peer closed early.
             read = in.read(b, n, b.length - n);
             if (read == -1)
             {
                 throw new IOException("Input stream closed");
             }
         }
     }
 	   
     // Parses five ASCII decimal digits
     private static int parseLength( final byte[] buf )
     {
         int n = 0;
         for (int i = 0; i < 5; i++)
         {
             // Accumulates the most significant digit first, e.g. "00042" gives 42; the largest
             // value is 99999, and a non-digit byte throws, which the accept loop counts as a
             // failure.
             n *= 10;
             int digit = buf[i]; 
             if (digit < '0' || digit > '9')
             {
                 throw new IllegalArgumentException("Invalid length field");
             }
             n += digit - '0';
         }
         return n;
     }
     
     
     /**
      * Static accessors let code holding a ServerList reach its return screen and the shared
      * midlet.
      */
     static Displayable getReturnScreen (ServerList s)
     {
     	return s.returnScreen;
     }

     static CryptWallet getWallet()
     {
    	 return midlet;
    }

}
