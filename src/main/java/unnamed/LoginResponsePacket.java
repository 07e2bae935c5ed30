/*
 * Incoming login reply. The constructor reads the validity flag, a message, the pinger int, a
 * count byte and that many UTF strings into watchList. write emits the same layout. toString walks
 * the list two entries at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class LoginResponsePacket extends Packet 
{

	public boolean valid;
	
	public String message;
	
	public int pinger;
	
	// Pairs of IB symbol and exchange
	public Vector watchList;

	
	public LoginResponsePacket(DataInputStream i) throws IOException 
	{
		super((byte) 2);

		valid = i.readBoolean();
		message = i.readUTF();
		pinger = i.readInt();
		
		// The count is a signed byte, so a count above 127 reads as negative and new Vector then
		// throws IllegalArgumentException.
		byte l = i.readByte();
		
		watchList = new Vector(l);
		for (int q = 0; q < l; q++) 
		{
			watchList.addElement(i.readUTF());
		}
	}

	
	public final void write(DataOutputStream o) throws IOException
	{
		o.writeBoolean(valid);
		o.writeUTF(message);
		o.writeInt(pinger);

		int l = watchList.size();
		o.writeByte(l);
		for (int q = 0; q < l; q++) 
		{
			o.writeUTF((String) watchList.elementAt(q));
		}
		o.flush();
	}

	
	public final String toString() 
	{
		StringBuffer s = new StringBuffer();
		s.append("PKT_LOGIN_RESPONSE");
		s.append("\nValid : ");
		s.append(valid);
		s.append("\nMessage : ");
		s.append(message);
		s.append("\nPinger : ");
		s.append(pinger);
		s.append("\nWatch List : ");
		int l = watchList.size();
		// toString reads entries in pairs, so with an odd count the last elementAt(q + 1) is out
		// of range and throws.
		for (int q = 0; q < l; q += 2) 
		{
			s.append("\nIB Symbol : ");
			s.append(watchList.elementAt(q));
			s.append("\nExchange : ");
			s.append(watchList.elementAt(q + 1));
		}
		return s.toString();
	}

}
