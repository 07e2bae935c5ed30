/*
 * Builds an outgoing request of type 36 that carries a scrip symbol and a stock flag. write emits
 * the body after PacketChannel has sent the type byte, and toString gives a labelled dump.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class FutContractsRequest extends Packet {

    private String scrip;
    private boolean isStock;

    public FutContractsRequest(String scrip, boolean isStock) {
        super((byte) 36);
        this.scrip = scrip;
        this.isStock = isStock;
    }

    /**
     * The field order is a UTF symbol followed by a boolean, and the reader on the other end must
     * consume them in that order.
     */
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(scrip);
        dos.writeBoolean(isStock);
        dos.flush();
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PKT_FUT_CONTRACTS_REQUEST");
        sb.append("\nScrip : ");
        sb.append(scrip);
        sb.append("\nbSTK : ");
        sb.append(isStock);
        return sb.toString();
    }
}
