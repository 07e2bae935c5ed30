package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * First packet on the broadcast socket: the client key that the server pushes quotes for. Type
 * code 16; the reply is a BroadcastConnectionResponsePacket (17). SocketReceiver writes only the
 * body, with no type byte in front.
 */
public final class BroadcastConnectionRequest extends Packet {

    private String clientKey;

    public BroadcastConnectionRequest(String clientKey) {
        super((byte) 16);
        this.clientKey = clientKey;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(clientKey);
        dos.flush();
    }
}
