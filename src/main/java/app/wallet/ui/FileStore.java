package app.wallet.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import unnamed.AppLog;

/**
 * The shared file (JSR-75): writes the encrypted backup to fileUrl and reads it back.
 */
final class FileStore {
	static ShareController shareController = null;
	static String fileUrl = "";
	/** The next record ID of the last decoded table; mergeDb rebuilds the IDs below it. */
	static int mergeLimit;

	static void setController(ShareController controller) {
		shareController = controller;
	}

	/** path is relative to the file system roots, such as "e/backup/cwj2ecw2fc.enc". */
	static void setFileUrl(String path) {
		fileUrl = path.length() == 0 ? "" : "file:///" + path;
	}

	/**
	 * Writes the encrypted backup to fileUrl. Returns the store's record count, or -1.
	 */
	static int writeBackup() {
		if (shareController == null || !fileUrl.startsWith("file:///")) {
			return -1;
		}
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
			if (fc.exists()) {
				fc.truncate(0);
			} else {
				fc.create();
			}
			OutputStream os = fc.openOutputStream();
			os.write(shareController.transform(new String(RecordDb.backup())).getBytes());
			os.close();
			return RecordDb.countRecords();
		} catch (Exception e) {
			AppLog.log("FileStore.writeBackup: " + e);
			return -1;
		} finally {
			close(fc);
		}
	}

	static String readFileText() {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(fileUrl, Connector.READ);
			if (!fc.exists()) {
				return null;
			}
			InputStream in = fc.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int ch;
			while ((ch = in.read()) != -1) {
				out.write(ch);
			}
			in.close();
			return new String(out.toByteArray());
		} catch (Exception e) {
			AppLog.log("FileStore.readFileText: " + e);
			return null;
		} finally {
			close(fc);
		}
	}

	static Hashtable decodeTable(String text) {
		RecordTableReader rtr = new RecordTableReader();
		Hashtable table = rtr.readTable(new ByteArrayInputStream(text.getBytes()));
		mergeLimit = rtr.state;
		return table;
	}

	private static void close(FileConnection fc) {
		try {
			if (fc != null) {
				fc.close();
			}
		} catch (Exception e) {
			AppLog.log("FileStore.close: " + e);
		}
	}
}
