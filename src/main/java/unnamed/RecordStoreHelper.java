/*
 * Wraps RMS access. The two static openers put the "clientLogin" and "clientDetail" stores into
 * AppConfig, creating them if absent; if opening fails, the field keeps its previous value. The
 * instance methods store one UTF string per record and read back the last one, and they reuse the
 * helper's stream fields between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper
{

	private ByteArrayOutputStream outBuffer;

	
	private DataOutputStream outStream;

	
	private ByteArrayInputStream inBuffer;

	
	private DataInputStream inStream;

	
	public RecordStoreHelper()
	{
	}

	
	public static void openLoginStore()
	{
		try
		{
			AppConfig.loginStore = RecordStore.openRecordStore("clientLogin",true);
		}
		catch(Exception e)
		{
		}
	}

	
	public static void openDetailStore()
	{
		try
		{
			AppConfig.detailStore = RecordStore.openRecordStore("clientDetail",true);
		}
		catch(Exception e)
		{
			
		}
	}

	
	/**
	 * Returns false for a null store as well, because the resulting exception is caught.
	 */
	public static boolean hasRecords(RecordStore r)
	{
		boolean flag = false;
		
		try
		{
			if(r.getNumRecords() > 0)
			flag = true;
			
		}
		catch(Exception e)
		{
			flag = false;
		}
		return flag;
	}

	
	// Reads every record in turn and returns the string of the last one
	public final String readLastRecord(RecordStore r)
	{
		String s = "";
		
		try
		{
			// Records are copied into a fixed 1000-byte buffer. A longer record or a deleted id
			// makes getRecord throw, which ends the loop and returns the last string read so far.
			byte buffer[] = new byte[1000];
			inBuffer = new ByteArrayInputStream(buffer);
			inStream = new DataInputStream(inBuffer);
			
			for(int i = 1;i <= r.getNumRecords();i++)
			{
				r.getRecord(i,buffer,0);
				// reset rewinds to the start of the buffer, so each readUTF begins at the new
				// record's first byte.
				inBuffer.reset();
				s = inStream.readUTF();
			}
		}
		catch(Exception e)
		{
		}
		return s;
	}

	
	public final boolean appendRecord(RecordStore r,String s)
	{
		try
		{
			outBuffer = new ByteArrayOutputStream();
			outStream = new DataOutputStream(outBuffer);
			outStream.writeUTF(s);
			outStream.flush();
			byte buffer[] = outBuffer.toByteArray();
			r.addRecord(buffer,0,buffer.length);
			outBuffer.reset();
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

}
