/*
 * Holds the server's one-flag reply to a broadcast connection request, type 0x11. The stream
 * constructor reads the flag as one boolean byte, and write sends it back the same way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BroadcastConnectionResponsePacket extends Packet {
    public boolean success;
    
    private BroadcastConnectionResponsePacket(boolean success) {
        super((byte)0x11);
        this.success = success;
    }
    
    public BroadcastConnectionResponsePacket(DataInputStream dis) throws IOException {
        // Reads one byte only; the stream constructor does not read the type byte.
        this(dis.readBoolean());
    }
    
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(success);
        dos.flush();
    }
    
    public final String toString() {
        StringBuffer buff = new StringBuffer();
        
        buff.append("PKT_BROADCAST_CONNECTION_RESPONSE");
        buff.append("\nSuccess : ");
        buff.append(success);
        
        return buff.toString();        
    }
}
