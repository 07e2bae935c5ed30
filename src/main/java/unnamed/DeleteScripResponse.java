/*
 * Holds one success flag and passes code 4 to Packet; the stream constructor reads one boolean,
 * write emits that same boolean and flushes, and toString gives a labelled text form.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DeleteScripResponse extends Packet {

    public boolean success;

    private DeleteScripResponse(boolean success) {
        super((byte) 4);
        this.success = success;
    }

    public DeleteScripResponse(DataInputStream dis) throws IOException {
        this(dis.readBoolean());
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(success);
        // Flushing sends the one-byte body at once rather than leaving it in the stream's buffer.
        dos.flush();
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PKT_DELETE_SCRIP_RESPONSE");
        sb.append("\nbSuccess : ");
        sb.append(success);

        return sb.toString();
    }
}
