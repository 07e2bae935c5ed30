/*
 * Outgoing login request. write sends, in this order, the client id and user key as UTF strings,
 * the major and minor versions as single bytes and the registered flag as a boolean, then flushes.
 * toString shows the version as major.minor, for example 2.1.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginRequestPacket extends Packet {

	private String clientId;
	
	private String userKey;
	
	private byte majorVersion;
	
	private byte minorVersion;
	
	private boolean registered;

	public LoginRequestPacket(String c, String u, byte maj, byte min,
			boolean reg) {
		super((byte) 1);
		clientId = c;
		userKey = u;
		majorVersion = maj;
		minorVersion = min;
		registered = reg;
	}

	public final void write(DataOutputStream o) throws IOException {
		// writeUTF throws NullPointerException on a null string, so both strings must be set
		// before write is called.
		o.writeUTF(clientId);
		o.writeUTF(userKey);
		o.writeByte(majorVersion);
		o.writeByte(minorVersion);
		o.writeBoolean(registered);

		o.flush();
	}

	public final String toString() {
		StringBuffer s = new StringBuffer();
		s.append("PKT_LOGIN_REQUEST");
		s.append("\nClient Id : ");
		s.append(clientId);
		s.append("\nUser Key : ");
		s.append(userKey);
		s.append("\nVersion : ");
		s.append(majorVersion);
		s.append('.');
		s.append(minorVersion);
		s.append("\nRegistered : ");
		s.append(registered);
		return s.toString();
	}
}
