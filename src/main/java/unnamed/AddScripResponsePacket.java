/*
 * Carries a success flag and a message. The stream constructor reads them as a boolean and then a
 * UTF string, and write emits them in the same order, so the two must stay in step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AddScripResponsePacket extends Packet
{

	public boolean success;

	
	public String message;

	
	private AddScripResponsePacket(boolean s, String m)
	{
		super((byte) 9);
		success = s;
		message = m;
	}

	
	public AddScripResponsePacket(DataInputStream i) throws IOException
	{
		// Arguments are evaluated left to right, so the boolean is read before the string.
		this(i.readBoolean(), i.readUTF());
	}

	
	public final void write(DataOutputStream o) throws IOException
	{
		o.writeBoolean(success);
		o.writeUTF(message);
		o.flush();
	}


	public final String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("PKT_ADD_SCRIP_RESPONSE");
		s.append("\nSuccess : ");
		s.append(success);
		s.append("\nMessage : ");
		s.append(message);
		return s.toString();
	}

}
