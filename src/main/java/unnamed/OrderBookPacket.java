/*
 * Represents an order book message of type 7 for one scrip: an update string, the symbol, an
 * exchange flag, and buy and sell lists of strings. It can be built from values, or read from a
 * stream by PacketChannel's readPacket. write emits fields in the same order the reading
 * constructor consumes them. toString treats each list as alternating price and quantity entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class OrderBookPacket extends Packet {

    public String lastUpdate;
    public String scrip;
    public boolean nse;
    public Vector buyEntries;
    public Vector sellEntries;

    public OrderBookPacket(String lastUpdate, String scrip, boolean nse, Vector buyEntries, Vector sellEntries) {
        super((byte) 7);
        this.lastUpdate = lastUpdate;
        this.scrip = scrip;
        this.nse = nse;
        this.buyEntries = buyEntries;
        this.sellEntries = sellEntries;
    }

    public OrderBookPacket(DataInputStream dis) throws IOException {
        super((byte) 7);
        lastUpdate = dis.readUTF();
        scrip = dis.readUTF();
        nse = dis.readBoolean();
        // Each list is prefixed by one signed byte count. A count byte of 200 reads as -56, which
        // produces an empty list.
        int size = dis.readByte();
        buyEntries = new Vector(size);
        for (int i = 0; i < size; i++) {
            buyEntries.addElement(dis.readUTF());
        }
        size = dis.readByte();
        sellEntries = new Vector(size);
        for (int i = 0; i < size; i++) {
            sellEntries.addElement(dis.readUTF());
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(lastUpdate);
        dos.writeUTF(scrip);
        dos.writeBoolean(nse);
        int size = buyEntries.size();
        // writeByte keeps only the low 8 bits, so a list reads back unchanged only with 0 to 127
        // entries. For example, 130 entries would read back as a count of -126.
        dos.writeByte(size);
        for (int i = 0; i < size; i++) {
            dos.writeUTF((String) buyEntries.elementAt(i));
        }
        size = sellEntries.size();
        dos.writeByte(size);
        for (int i = 0; i < size; i++) {
            dos.writeUTF((String) sellEntries.elementAt(i));
        }
        dos.flush();
    }

    public final String toString() {
        int size = buyEntries.size();
        StringBuffer sb = new StringBuffer();
        sb.append("PKT_ORDER_BOOK");
        sb.append("\nLastUpdate : ");
        sb.append(lastUpdate);
        sb.append("\nScrip : ");
        sb.append(scrip);
        sb.append("\nNSE : ");
        sb.append(nse);
        sb.append("\nBuy Order: ");
        // Entries are taken in pairs: index i is the price and i+1 is the quantity. A list of odd
        // length makes elementAt(i + 1) throw.
        for (int i = 0; i < size; i = i + 2) {
            sb.append("\nBuy Price: ");
            sb.append(buyEntries.elementAt(i));
            sb.append(" Buy quantity: ");
            sb.append(buyEntries.elementAt(i + 1));
        }
        sb.append("\nSell Order: ");
        size = sellEntries.size();
        for (int i = 0; i < size; i = i + 2) {
            sb.append("\nSell Price: ");
            sb.append(sellEntries.elementAt(i));
            sb.append("  Sell quantity: ");
            sb.append(sellEntries.elementAt(i + 1));
        }
        return sb.toString();
    }
}
