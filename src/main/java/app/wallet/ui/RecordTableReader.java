package app.wallet.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import unnamed.AppLog;
import unnamed.IntCodec;
import unnamed.RecordPair;
import unnamed.StringUtil;

/**
 * Reads a table of record texts keyed by record id from a stream.
 */

public final class RecordTableReader extends ModeBase
{
 	public final Hashtable readTable (InputStream in)
 	{
 		final Hashtable table = new Hashtable();
 		
 		try {

			// read signature; -1 means a signature followed by the count
			boolean hasSignature;
 			int recordCount;
			final int first = IntCodec.readInt(in);
			if (hasSignature = (first == -1))
			{
				recordCount = IntCodec.readInt(in);
			}
			else
			{
				// no signature, the read value is recordCount
				recordCount = first;
			}

			// read state
			state = IntCodec.readInt(in);

			// read all records
			while (in.available() > 1)
			{
 				RecordPair entry = new RecordPair();
 				entry.id = new Integer (IntCodec.readInt(in));

				final int textLen = IntCodec.readInt(in);
				if (textLen < 0 || textLen > in.available())
				{
					throw new IOException("Invalid record length: " + textLen);
				}
				byte[] bytes = new byte[textLen];
				in.read( bytes, 0, bytes.length );
				entry.text = StringUtil.fromBytes(bytes);
				
				if (hasSignature) {	// a signed table has a count after each record, which is skipped
					IntCodec.readInt(in);
				}

				table.put( entry.id , entry.text);	
			}
 
 
			// verify the count
			if (recordCount != table.size())
			{
			   // count mismatch, throw out the table
			   table.clear();
			}
			
		}
 		catch (EOFException e) {
 			AppLog.log( " >> Normal program termination." + e);
 			table.clear();
 		}
 		catch (IOException ioe) {
 			AppLog.log( "I/O error occurred: " + ioe);
 			table.clear();
 		}
 		catch (Throwable t) {
 			AppLog.log( "Abnormal exception caught !: " + t);
 			table.clear();
 		}

         return table;
 	}
}
