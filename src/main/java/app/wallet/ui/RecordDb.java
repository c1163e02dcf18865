/*
 * Static helpers over the single record store "db_2". Each method opens the store, works on it,
 * and closes it in finally. Failures are logged and reported through return values such as -1,
 * false, an empty string or null rather than thrown. backup serialises every record with its ID.
 * restore and writeAll move records to and from a Hashtable. mergeDb rebuilds the store from a
 * received table while keeping its record IDs.
 */
package app.wallet.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AppLog;
import unnamed.Crypto;
import unnamed.IntCodec;
import unnamed.StringUtil;

final class RecordDb {
	
	/**
	 * Close errors are only logged, so the callers' finally blocks cannot throw from here.
	 */
	private static void closeStore(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
			AppLog.log("DB.closeRS: " + e.getMessage());
		}
	}

	/**
	 * Opening with create set to true makes an empty store when none exists, which yields 0; -1
	 * means the open or count failed.
	 */
	public static int countRecords() {
		RecordStore rs = null;
		int num = -1;
		try {
			rs = RecordStore
					.openRecordStore("db_2", true);
			num = rs.getNumRecords();
		} catch (RecordStoreException r) {
			AppLog.log("DB.getNumRecords: "
					+ r.toString());
		} finally {
			closeStore(rs);
		}
		AppLog.log("DB.getNumRecords: num=" + num);
		return num;
	}

	// verify normal/hex format by peeking at the first record
	public static boolean isHexPassword() {
		// Record 1 is read; an empty string, as readRecord returns for a missing store or record,
		// leaves the answer false.
		boolean isHex = false;
		try {
			String first = readRecord(1);
			if (first.length() > 0) {
				isHex = Crypto.isHex(first);
			}
		} catch (Exception e) {
			AppLog.log("DB.isHexa: " + e.toString());
		}
		AppLog.log("DB.isHexa: " + isHex);
		return isHex;
	}

	/**
	 * Opens without creating, so a missing store or record gives an empty string instead of an
	 * exception.
	 */
	public static String readRecord(int id) {
		RecordStore rs = null;
		String s = "";
		try {
			rs = RecordStore
					.openRecordStore("db_2", false);
			byte[] arr = rs.getRecord(id);
			s = StringUtil.fromBytes(arr);
		} catch (RecordStoreException r) {
			AppLog.log("DB.getRecord: id=" + id + " "
					+ r.toString());
		} finally {
			closeStore(rs);
		}
		return s;
	}

	public static int addRecord(byte[] arr) {
		RecordStore rs = null;
		// Stays -1 when the add fails, otherwise the new record ID.
		int id = -1;
		try {
			rs = RecordStore
					.openRecordStore("db_2", true);
			id = rs.addRecord(arr, 0, arr.length);
		} catch (RecordStoreException r) {
			AppLog.log(r.toString());
		} finally {
			closeStore(rs);
		}
		return id;
	}

	public static boolean deleteRecord(int id) {
		RecordStore rs = null;
		boolean deleted = false;
		try {
			rs = RecordStore.openRecordStore("db_2", true);
			AppLog.log("Deleting Record: id=" + id);
			rs.deleteRecord(id);
			AppLog.log("Record deleted");
			deleted = true;
		} catch (RecordStoreException r) {
			AppLog.log("DB.deleteRecord" + r.toString());
		} finally {
			closeStore(rs);
		}
		return deleted;
	}

	public static boolean writeRecord(int id, byte[] arr) {
		RecordStore rs = null;
		boolean wrote = false;
		try {
			rs = RecordStore
					.openRecordStore("db_2", true);
			// setRecord only replaces an existing record; an ID not in the store throws and the
			// method returns false.
			rs.setRecord(id, arr, 0, arr.length);
			wrote = true;
		} catch (RecordStoreException r) {
			AppLog.log(r.toString());
		} finally {
			closeStore(rs);
		}
		return wrote;
	}

	/**
	 * Every key must be an Integer naming an existing record, and values are written as their
	 * toString bytes. If one write fails, false is returned while the records already written stay
	 * changed.
	 */
	public static boolean writeAll(Hashtable table) {
		RecordStore rs = null;
		boolean ok = false;
		try {
			rs = RecordStore
					.openRecordStore("db_2", true);
			Enumeration en = table.keys();
			while (en.hasMoreElements()) {
				Integer id = (Integer) en.nextElement();
				String val = table.get(id).toString();
				byte[] arr = val.getBytes();
				rs.setRecord(id.intValue(), arr, 0, arr.length);
			}
			ok = true;
		} catch (RecordStoreException r) {
			AppLog.log(r.toString());
		} finally {
			closeStore(rs);
		}
		return ok;
	}

	/**
	 * RMS refuses to delete a store that is still open, which shows up here as false.
	 */
	public static boolean deleteStore() {
		boolean ok = false;
		try {
			AppLog
					.log("Deleting RecordStore db_2");
			RecordStore
					.deleteRecordStore("db_2");
			AppLog.log("RecordStores deleted!");
			ok = true;
		} catch (RecordStoreException r) {
			AppLog.log(r.toString());
		}
		return ok;
	}

	/* Backup: |num items| |next ID| (|ID|size|rec bytes|)+ */
	public static byte[] backup() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("db_2", false);
			int num = rs.getNumRecords();
			dos.write(IntCodec.encode(num).getBytes());
			int nextID = rs.getNextRecordID();
			dos.write(IntCodec.encode(nextID).getBytes());
			// Enumeration order is not fixed, so each record is written with its own ID rather
			// than relying on position.
			RecordEnumeration renum = rs.enumerateRecords(null, null, false);
			while (renum.hasNextElement()) {
				int id = renum.nextRecordId();
				byte[] rec = rs.getRecord(id);
				dos.write(IntCodec.encode(id).getBytes());
				dos.write(IntCodec.encode(rec.length).getBytes());
				dos.write(rec);
			}
		} catch (RecordStoreException r) {
			AppLog.log("DB.backupDB: " + r.toString());
		} catch (Exception e) {
			AppLog.log("DB.backupDB:"
					+ e.getMessage());
		} finally {
			// Bytes written before an exception are still returned; if the store cannot be opened
			// the array is empty.
			try {
				dos.close();
			} catch (Exception ie) {
				AppLog
						.log("DB.backupDB: failed to close stream! "
								+ ie.getMessage());
			}
			closeStore(rs);
		}
		return baos.toByteArray();
	}

	/**
	 * Maps each Integer ID to the record's text. Returns null when the store cannot be opened, and
	 * the entries read so far if a later step fails.
	 */
	public static Hashtable restore() {
		Hashtable table = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("db_2", false);
			int num = rs.getNumRecords();
			table = new Hashtable(num);
			RecordEnumeration renum = rs.enumerateRecords(null, null, false);
			while (renum.hasNextElement()) {
				int id = renum.nextRecordId();
				byte[] rec = rs.getRecord(id);
				table.put(new Integer(id), new String(rec));
			}
		} catch (RecordStoreException r) {
			AppLog.log("DB.backupDB: " + r.toString());
		} catch (Exception e) {
			AppLog.log("DB.backupDB:"
					+ e.getMessage());
		} finally {
			closeStore(rs);
		}
		return table;
	}

	/**
	 * A table with more than the password record replaces the store, which is deleted first, so a
	 * failure after that leaves it partial or empty. Keys at or above mergeLimit are not written.
	 */
	public static int mergeDb(Hashtable table, int mergeLimit) {
		int changes = -1;
		RecordStore rs = null;
		try {
			// A one-entry table leaves the store alone and returns -1, and an empty table returns
			// 0.
			if (table.size() > 1) {
				deleteStore();
				rs = RecordStore.openRecordStore("db_2", true) ;	
				// A freshly created store starts IDs at 1, so this add creates record 1, which is
				// then overwritten with key 1's value.
				rs.addRecord("1".getBytes(), 0, 1); // 1st record has passwordItem
				String val1 = table.get(new Integer(1)).toString();
				byte[] arr = val1.getBytes();
				rs.setRecord(1, arr, 0, arr.length);
				// One record is added per ID up to mergeLimit-1, so each new ID equals i. Absent IDs
				// are deleted to reproduce the gaps.
				for (int i = 2; i < mergeLimit; i++) {
					// Example with mergeLimit 5 and keys 1, 2 and 4: IDs 2, 3 and 4 are added, 3
					// is deleted, and 3 records remain.
					rs.addRecord("i".getBytes(), 0, 1);
					if (table.containsKey(new Integer(i))) {
						String val = table.get(new Integer(i)).toString();
						arr = val.getBytes();
						rs.setRecord(i, arr, 0, arr.length);
					} else {
						rs.deleteRecord(i);
					}

				}
				// The count includes record 1, which is why callers subtract one when reporting
				// items.
				changes = rs.getNumRecords();

			} else if (table.isEmpty()) {
				changes = 0;
			}

		} catch (RecordStoreException r) {
			AppLog.log("DB.mergeDB: " + r.toString());
		} finally {
			closeStore(rs);
		}
		return changes;
	}

}
