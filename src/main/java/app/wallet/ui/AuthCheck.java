package app.wallet.ui;

import java.math.BigInteger;

import javax.microedition.rms.RecordStore;

import unnamed.AppLog;
import unnamed.StringUtil;

/**
 * The licence check: a number is valid when the licence key decrypts it to the product name. A
 * valid number is kept as record 1 of its own record store.
 */
final class AuthCheck {
	private static final String STORE = "lic";

	static boolean isValid(String number) {
		boolean valid = false;
		try {
			byte[] plain = RsaDecrypter.decrypt(new BigInteger(number).toByteArray());
			valid = plain != null && "CrypticWallet".equals(new String(plain));
			if (valid) {
				RecordStore rs = RecordStore.openRecordStore(STORE, true);
				byte[] b = StringUtil.toBytes(number);
				if (rs.getNumRecords() == 0) {
					rs.addRecord(b, 0, b.length);
				} else {
					rs.setRecord(1, b, 0, b.length);
				}
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			AppLog.log("AuthCheck.isValid: " + e);
		}
		return valid;
	}

	static boolean isAuthenticated() {
		String number = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() > 0) {
				number = StringUtil.fromBytes(rs.getRecord(1));
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			AppLog.log("AuthCheck.isAuthenticated: " + e);
		}
		return number != null && isValid(number);
	}
}
