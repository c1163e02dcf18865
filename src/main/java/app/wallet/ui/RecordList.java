/*
 * Keeps an in-memory index of title and record id pairs and mirrors it, encrypted, into record 1
 * of the record store, while each other record holds one encrypted text. init sets the key and
 * loads the index; the other methods encrypt and decrypt with whatever key it left. Each add,
 * update or delete changes the text record first and then rewrites record 1 through serialize and
 * transform, so the stored index follows the list order. The key field is shared by transform,
 * decrypt and checkRecord.
 */
package app.wallet.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.AppLog;
import unnamed.Crypto;
import unnamed.StringUtil;

/**
 * This class manages the encrypted record list.
 */

final class RecordList implements StringTransform
{
	/**
	 * Null until init reads a non-empty index or addRecord creates it; isEmpty and count treat
	 * null as empty.
	 */
	private Vector records = null;
	private char[] key;

	final boolean init (final char[] password)
	{
		boolean ret = false;
		final String strRecordOne = RecordDb.readRecord (1); // obtain record one !
		
		if (password != null)
		{
			// When record 1 is not hex, the password is hashed into the key and the caller's array
			// is wiped; when it is hex, the raw array itself becomes the key.
			setKey( password, !Crypto.isHex(strRecordOne) );
		}

		try
		{
			// An empty record 1 means a new store, so init succeeds with no records loaded.
			if ( strRecordOne.length() > 0 )
			{
				final String strRecOne = decrypt (strRecordOne);		
				AppLog.log( "RecOne.init: strRecOne.length="+strRecOne.length());
			
				final String[] arr = StringUtil.split (strRecOne);
				AppLog.log( "RecOne.init: arr.length="+arr.length);
				records = new Vector(arr.length);
			
				for (int i = 0; i < arr.length; ++i)
				{
					// Each entry has the form title<rid>id, e.g. "Mail<rid>3" gives label "Mail"
					// and id 3; a malformed entry throws and init returns false.
					final String[] data = StringUtil.split (arr[i] , "<rid>" );
					AppLog.log( "RecOne.init: recId="+ data[1]);
					records.addElement (new IndexKey (this, Integer.parseInt (data[1]), data[0]));
				}	
				// A readable index that yields no entries counts as failure.
				ret = !records.isEmpty();
			}
			else
			{
				AppLog.log( "RecOne.init : DB empty: New Password" );
				ret = true;	// New Dictionary
			}
		}
		catch (final Exception e)
		{
			AppLog.log( "RecOne.init: " + e.toString());
		}

		return ret;
	}

	
	/**
	 * Reads every stored record, decrypts it with the current key, encrypts it with the new
	 * password and writes the whole table back. The key switches only after writeAll returns, so
	 * any exception leaves the old key in place and returns false.
	 */
	final boolean changePassword (final char[] newPassword)
	{
		boolean ret = false;
		try
		{
			AppLog.log( "RecOne.changePassword: ");
			String strEncText;
			final Hashtable hashtable = RecordDb.restore();
			
			for( final Enumeration e= hashtable.keys(); e.hasMoreElements(); )
			{
				final int recId = ((Integer) e.nextElement()).intValue();
				final String strEncrypt = hashtable.get(new Integer(recId)).toString();
				final String strText = decrypt(strEncrypt);
				AppLog.log( "RecOne.changePassword: recId="+recId);
				
				strEncText = Crypto.encrypt(strText, newPassword);
				AppLog.log( "RecOne.changePassword : recId=" + recId + " strEncText=" + strEncText );
				hashtable.put(new Integer(recId), strEncText);
			}

			RecordDb.writeAll( hashtable );
			// modifyKey is false, so the new password array becomes the key unhashed, matching how
			// the records were encrypted just above.
			setKey( newPassword, false );
			ret = true;
		}
		catch (final Exception e)
		{
			AppLog.log( "RecOne.changePassword: " + e.toString());
		}

	return ret;
	}		

	final boolean isEmpty ()
	{
		if(records == null || records.isEmpty())
			return true;
		else
			return false;
	}

	
	private void removeById (final int recId )
	{
		// The probe carries only the id and an empty label, so the match depends on how IndexKey
		// compares entries.
		final IndexKey key = new IndexKey (this, recId, "");
		final int ix = records.indexOf( key );
		records.removeElementAt( ix );
	}
	
	/**
	 * Clear all records.
	 */
	final void clearAll ()
	{
		if (!isEmpty())
		{
			records.removeAllElements ();
		}
	}


	private String serialize()
	{
		String strRecordOne = "";
		int i =1;
		for (Enumeration e = records.elements(); e.hasMoreElements();)
		{
			final IndexKey key = (IndexKey)e.nextElement();
			final String strId = Integer.toString( key.index );
			// Entries are joined with <br> and no trailing separator, e.g. ("Mail",3) then
			// ("Bank",5) gives "Mail<rid>3<br>Bank<rid>5".
			strRecordOne += key.label + "<rid>" + strId;
			if(i<records.size())
				strRecordOne += "<br>";
			i++;
		}
		return strRecordOne;
	}

	// Sort the records in alphabetical order by title
	final void sortByTitle ()
	{
		final Vector vector = new Vector(records.size());
		for (Enumeration e = records.elements(); e.hasMoreElements(); )
		{
			final IndexKey key = (IndexKey)e.nextElement();
			int i;

			for (i = 0; i < vector.size(); ++i)
			{
				final IndexKey other = (IndexKey)vector.elementAt (i);
				// Insertion sort on lower-cased labels; breaking only on a strictly smaller label
				// keeps equal titles in their old order, e.g. b, A, a becomes A, a, b.
				if (key.label.toLowerCase().compareTo(other.label.toLowerCase()) < 0)
				{
					break;
				}
			}
			vector.insertElementAt (key, i);
		}
		records = vector;
	}
	// return the number of records in the vector
	final int count ()
	{
		return isEmpty() ? 0 : records.size();
	}
	// return the record id of the ith record number
	final int getId (final int ix)
	{
		return((IndexKey) records.elementAt(ix)).index;
	}

	final String getTitle (final int ix)
	{
		return((IndexKey) records.elementAt(ix)).label;
	}

	final int indexOfId (final int recId)
	{
		return records.indexOf(new IndexKey(this, recId, ""));
	}

	
	final boolean deleteRecord( final int ix )
	{
		boolean bRet = false;
		try
		{
			final int recId = getId(ix);
			
			
			removeById( recId );
			String strRecOne = null;
			
			// Once the last entry is gone, the whole store, index record included, is deleted, so
			// the next addRecord starts a fresh store.
			if(isEmpty())
			{
				bRet = RecordDb.deleteStore();
			}
			else
			{
				bRet = RecordDb.deleteRecord( recId );
				strRecOne = serialize();
				AppLog.log( "RecOne.deleteRecord : Update r1: strRecOne.length=" + strRecOne.length());
				// Update Master Record
				if ( !RecordDb.writeRecord( 1, StringUtil.toBytes( transform(strRecOne)) ))
				{
					throw new Exception( "RecOne.addRecord: Failed to update Master Record!" );
				}
			}
			bRet = true;
		}
		catch (Exception e)
		{
			AppLog.log( "RecOne.addRecord: " + e.toString());
		}
		return bRet;
	}

	private void addRecord (final int recId, final String strTitle)
	{
		if (records == null)
		{
			records = new Vector(4);
		}
		records.addElement (new IndexKey (this, recId, strTitle));
	}

	/**
	 * @param strTitle record title
	 * @param strText record text
	 * @return Record Id or -1 on failure
	 */
	final int addRecord (final String strTitle, final String strText)
	{
		int retval = -1;

		
		try
		{
			final String strEncText;
			int recId;
			
			if (isEmpty())
			{
				// An empty list must match an empty store; the placeholder written next must land
				// at id 1, which reserves record 1 for the index before any text record exists.
				if(RecordDb.countRecords() != 0)
				{
					throw new Exception( "RecOne.addRecord: RS was not empty!" );
				}
				else
				if((recId = RecordDb.addRecord( "One".getBytes())) !=1)
				{
					throw new Exception( "RecOne.addRecord: RS was not empty!" );
				}
			}
				
			strEncText = transform(strText);
			recId = RecordDb.addRecord( StringUtil.toBytes(strEncText));
			
			AppLog.log( "RecOne.addRecord : recId=" + recId + " strEncText=" + strEncText );
					
			// The list is updated before the index is serialized, so the new entry appears in the
			// rewritten record 1.
			addRecord (recId, strTitle);

			final String strRecOne = serialize();
			AppLog.log( "RecOne.addRecord : Update r1: strRecOne.length=" + strRecOne.length());
			// Update Master Record
			if (!RecordDb.writeRecord(1, StringUtil.toBytes(transform(strRecOne))) )
			{
				// Delete the new Record as an insurance.
				RecordDb.deleteRecord (recId);
				// If the index cannot be written, the new text record is dropped from both store
				// and list so neither refers to an entry the index lacks.
				removeById(recId);
				
				throw new Exception( "RecOne.addRecord: Failed to update Master Record!" );
			}
		
			retval = recId;																																					
		}
		catch (final Exception e)
		{
			AppLog.log( "RecOne.addRecord: " + e.toString());
		}

		return retval;
	}

	/**
	 * @param ix index of the record in the list
	 * @param strTitle record title
	 * @param strText record text
	 * @return Record Id or -1 on failure
	 */
	final int updateRecord (final int ix, final String strTitle, final String strText)
	{
		int retval = -1;
		try
			{
			final String strEncText = transform(strText);
			final int recId = getId(ix);
			AppLog.log( "RecOne.updateRecord : recId=" + recId + " strEncText=" + strEncText );
			if( !RecordDb.writeRecord( recId, StringUtil.toBytes(strEncText)) )
			{
				throw new Exception( "RecOne.updateRecord: Failed to update Record!" );
			}
		
		// The replacement key has the same id, so the old entry is found and its title changes in
		// place without moving the record.
		IndexKey updKey = new IndexKey(this, recId, strTitle);
		int iPos = records.indexOf(updKey);
		records.setElementAt(updKey, iPos);
		
		String strRecOne = serialize();
		AppLog.log( "RecOne.updateRecord : Update r1: strRecOne.length=" + strRecOne.length());
		// Update Master Record
		if ( !RecordDb.writeRecord( 1, StringUtil.toBytes( transform(strRecOne)) ))
		{
			throw new Exception( "RecOne.updateRecord: Failed to update Master Record!" );
		}
		retval = recId;
		}
		catch (final Exception e)
		{
			AppLog.log( "RecOne.updateRecord: " + e.toString());
		}

		return retval;
	}

	final boolean checkRecord(final String strEncrypt)
	{
		boolean retval = false;
		String strDecrypt;

		try
		{
			AppLog.log( "RecordList.checkRecord : strEncrypted=" + strEncrypt);

			strDecrypt = decrypt(strEncrypt);

			AppLog.log( "RecordList.checkRecord : strDecrypted length=" + strDecrypt.length());

			// The current key counts as correct when decrypting the sample gives non-empty text;
			// any exception also yields false.
			if( strDecrypt.length() > 0)
				retval = true;
			else
				retval = false;
		}
		catch (final Exception e)
		{
					AppLog.log( "RecordList.checkRecord : " + e);
		}

		return retval;
	}

		
 		/**
 		 * StringTransform interface implementation: encrypts a text with the current key.
 		 */
 		public final String transform (final String strText)
 		
 		{
 			return Crypto.encrypt (strText, key);
 		}
 		
 		public final String decrypt (final String strEncrypt)
 		{
 			return Crypto.decrypt (strEncrypt, key);
 		}
 		
 	 
 		
 		/**
 		 * Sets the key for StringTransform interface.
 		 */
 		public final void setKey (char[] key,boolean modifyKey)
 		{
 		// With modifyKey the stored key is a hash and the caller's array is zeroed, so the caller
 		// must not reuse that array afterwards.
 		if(modifyKey == true)
 		{
 			this.key = Crypto.hashKey(key);
 			
 			// zero out the original key
 			for (int reset = 0 ; reset < key.length ; reset++)
 			{
 				key[reset] = '\0';
 			}
 		}
 		else
 		{
 			this.key = key;
 		}
 		
 	}
}
