/*
 * Outgoing request built from a scrip name and a flag. write sends the scrip as a UTF string, then
 * the flag as a boolean, and flushes. toString gives a labelled text dump of both values.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class CloseGetDetailsRequestPacket extends Packet
{

	private String scrip;
	
	private boolean nseFlag;

	
	public CloseGetDetailsRequestPacket(String s, boolean b)
	{
		super((byte) 28);
		scrip = s;
		nseFlag = b;
	}

	
	public final void write(DataOutputStream o) throws IOException
	{
		o.writeUTF(scrip);
		o.writeBoolean(nseFlag);
		o.flush();
	}

	
	public final String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("PKT_CLOSE_GET_DETAILS_REQUEST");
		s.append("\nScrip : ");
		s.append(scrip);
		s.append("\nbNSE : ");
		s.append(nseFlag);
		return s.toString();
	}

}
