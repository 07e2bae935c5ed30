/*
 * Scrip details received as five UTF strings. The stream constructor reads them in parameter
 * order: exchange symbol, scrip code, group or series, category, company name. write emits them in
 * the same order, and toString labels each one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScripInfoResponsePacket extends Packet
{

	public String exchangeSymbol;

	
	public String scripCode;

	
	public String groupSeries;

	
	public String category;

	
	public String companyName;

	
	public ScripInfoResponsePacket(String e, String s, String g, String c, String c1)
	{
		super((byte) 30);
		exchangeSymbol = e;
		scripCode = s;
		groupSeries = g;
		category = c;
		companyName = c1;
	}

	
	public ScripInfoResponsePacket(DataInputStream i) throws IOException
	{
		// The readUTF calls run left to right, so the first string on the stream becomes
		// exchangeSymbol and the fifth becomes companyName.
		this(i.readUTF(), i.readUTF(), i.readUTF(), i.readUTF(), i.readUTF());
	}

	
	public final void write(DataOutputStream o) throws IOException
	{
		o.writeUTF(exchangeSymbol);
		o.writeUTF(scripCode);
		o.writeUTF(groupSeries);
		o.writeUTF(category);
		o.writeUTF(companyName);
		o.flush();
	}

	
	public final String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("PKT_SCRIP_INFO_RESPONSE");
		s.append("\nExch. Symbol : ");
		s.append(exchangeSymbol);
		s.append("\nScrip Code : ");
		s.append(scripCode);
		s.append("\nGroup//Series : ");
		s.append(groupSeries);
		s.append("\nCategory : ");
		s.append(category);
		s.append("\nComapny Name : ");
		s.append(companyName);
		return s.toString();
	}

}
