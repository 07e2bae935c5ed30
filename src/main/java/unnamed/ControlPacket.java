/*
 * Describes a packet that carries only its type byte and no body. write only flushes the stream it
 * is given, and toString maps a small set of type codes to readable names.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ControlPacket extends Packet {

    public ControlPacket(byte type) {
        super(type);
    }

    public final void write(DataOutputStream o) throws IOException {
        // No payload bytes are written here; the call only pushes out whatever is already buffered
        // in the stream.
        o.flush();
    }

    public final String toString() {
        StringBuffer s = new StringBuffer();

        // Any type code not listed below appends nothing, so toString returns an empty string for
        // it.
        switch (type) {

            case 26:
                s.append("PKT_PINGER_REQUEST");
                break;

            case 27:
                s.append("PKT_PINGER_RESPONSE");
                break;

            case 25:
                s.append("PKT_MOBILE_DETAILS_ACK");
                break;

            case 18:
                s.append("PKT_OPEN_MARKET_WATCH_REQUEST");
                break;

            case 19:
                s.append("PKT_OPEN_MARKET_WATCH_RESPONSE");
                break;

            case 20:
                s.append("PKT_CLOSE_MARKET_WATCH_REQUEST");
                break;

            case 21:
                s.append("PKT_CLOSE_MARKET_WATCH_RESPONSE");
                break;

            case 23:
                s.append("PKT_CLOSE_ORDER_BOOK_RESPONSE");
                break;

            case 29:
                s.append("PKT_CLOSE_GET_DETAILS_RESPONSE");
                break;

            case 35:
                s.append("PKT_CLOSE_FUT_CONTRACTS_RESPONSE");
                break;

            case 33:
                s.append("PKT_CLOSE_SCRIP_INFO_RESPONSE");
                break;
        }

        return s.toString();
    }

}
