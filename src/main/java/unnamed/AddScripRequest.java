/*
 * Builds an outgoing request of type 8 that carries a scrip symbol and an exchange flag. write
 * serialises the body after PacketChannel has sent the type byte, and toString gives a labelled
 * dump.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class AddScripRequest extends Packet{

    private String scrip;
    private boolean nse;

    public AddScripRequest(String scrip, boolean nse) {
        super((byte) 8);
        this.scrip = scrip;
        this.nse = nse;
    }

    /**
     * Writes the symbol in modified UTF-8 and then the flag. The type byte is not written here,
     * because PacketChannel.exchange writes it before calling this method.
     */
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(scrip);
        dos.writeBoolean(nse);
        dos.flush();
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PKT_ADD_SCRIP_REQUEST");
        sb.append("\nScrip : ");
        sb.append(scrip);
        sb.append("\nbNSE : ");
        sb.append(nse);
        return sb.toString();
    }
}
