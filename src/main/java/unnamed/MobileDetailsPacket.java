/*
 * Outgoing packet describing the device. write sends the platform, profiles and configuration
 * strings as three UTF fields in that order and flushes; toString labels each field.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class MobileDetailsPacket extends Packet
{

	private String platform;

	
	private String profiles;

	
	private String configuration;

	
	public MobileDetailsPacket(String p, String pr, String c)
	{
		super((byte) 24);
		platform = p;
		profiles = pr;
		configuration = c;
	}

	
	public final void write(DataOutputStream o) throws IOException
	{
		o.writeUTF(platform);
		o.writeUTF(profiles);
		o.writeUTF(configuration);
		o.flush();
	}

	
	public final String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("PKT_MOBILE_DETAILS");
		s.append("\nPlatform : ");
		s.append(platform);
		s.append("\nProfiles : ");
		s.append(profiles);
		s.append("\nConfiguration : ");
		s.append(configuration);
		return s.toString();
	}

}
