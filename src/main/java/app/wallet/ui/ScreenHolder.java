/*
 * Shows Bluetooth progress as list rows and sends the encrypted wallet backup to a peer. The
 * constructor starts ServiceSearchThread, which goes through search. When selectService finds the
 * service, its URL is kept and sendPayload runs at once. Otherwise the return screen, which must
 * be a ShareList, is asked to show its Bluetooth screen. sendPayload can be called again later and
 * reuses the stored url. Retry starts ServiceRetryThread, which repeats the whole search.
 */
package app.wallet.ui;

import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.AppLog;

/**
 * The Bluetooth client: finds the peer's service and sends it the shared payload, the first time
 * and after every change. With no peer found, the share list's server listens instead.
 */
final class ScreenHolder extends List implements CommandListener {
	private CryptWallet wallet;
	private Displayable returnScreen;
	private Command backCommand = new Command("Назад", Command.BACK, 0);
	private Command retryCommand = new Command("Retry", Command.SCREEN, 1);
	/**
	 * Null until search finds a service; sendPayload returns early while it is null.
	 */
	private String url = null;

	ScreenHolder(CryptWallet wallet, Displayable returnScreen) {
		super("CrypticWallet-Bluetooth", Choice.IMPLICIT);
		this.wallet = wallet;
		this.returnScreen = returnScreen;
		addCommand(backCommand);
		addCommand(retryCommand);
		setCommandListener(this);
		new ServiceSearchThread(this).start();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			wallet.showScreen(returnScreen);
		} else if (c == retryCommand) {
			new ServiceRetryThread(this).start();
		}
	}

	static void search(ScreenHolder holder) {
		try {
			DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			// The UUID string is read as a long 128-bit UUID, because the flag is false. The link
			// must be authenticated and encrypted, and this device need not be master.
			// selectService returns null when no matching service is found.
			holder.url = agent.selectService(new UUID(ServiceConfig.uuid, false),
					ServiceRecord.AUTHENTICATE_ENCRYPT, false);
		} catch (Exception e) {
			AppLog.log("ScreenHolder.search: " + e);
			// On failure url is left as it was, so the branch below decides from its earlier
			// value.
			holder.append("Bluetooth error: " + e.getMessage(), null);
		}
		if (holder.url != null) {
			holder.append("Service found", null);
			holder.sendPayload();
		} else {
			holder.append("No service found", null);
			((ShareList) holder.returnScreen).showBluetoothScreen();
		}
	}

	/** Sends the shared payload to the found service; does nothing before one is found. */
	final void sendPayload() {
		if (url == null) {
			return;
		}
		StreamConnection conn = null;
		try {
			// The backup bytes become a String and go through ShareList.encryptText. The result is
			// turned back into bytes with the default charset.
			byte[] payload = ((ShareList) returnScreen).encryptText(new String(RecordDb.backup())).getBytes();
			String len = String.valueOf(payload.length);
			conn = (StreamConnection) Connector.open(url);
			OutputStream out = conn.openOutputStream();
			// The length header is five decimal digits, left-padded with zeros: 1234 bytes are
			// sent as "01234". A payload of 100000 bytes or more makes substring throw, which ends
			// in the Send error row.
			out.write(("00000".substring(len.length()) + len).getBytes());
			out.write(payload);
			out.flush();
			out.close();
			append("Sent: " + payload.length + " bytes", null);
		} catch (Exception e) {
			append("Send error: " + e.getMessage(), null);
		} finally {
			// The connection is closed even when writing failed; a close failure is only logged.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				AppLog.log("ScreenHolder.close: " + e);
			}
		}
	}

	final void retry() {
		// Runs the full search again, so a service found now is sent the payload straight away.
		search(this);
	}
}
