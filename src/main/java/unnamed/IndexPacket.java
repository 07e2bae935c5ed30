/*
 * Holds one index quote record, built either from a DataInputStream or from given values. Both
 * constructors pass the same type code 15 to Packet. toString renders every field as a labelled
 * line.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IndexPacket extends Packet {
    public String lastUpdate;
    public String indexName;
    public String value;
    public String change;
    public byte color;
    public boolean nse;

    /**
     * Fields must arrive in exactly this order: four modified-UTF strings, each with a two-byte
     * length prefix, then one byte and one boolean. A stream that ends early throws an
     * EOFException out of the constructor.
     */
    public IndexPacket(DataInputStream in) throws IOException {
        super((byte) 15);
        lastUpdate = in.readUTF();
        indexName = in.readUTF();
        value = in.readUTF();
        change = in.readUTF();
        color = in.readByte();
        nse = in.readBoolean();
    }

    public IndexPacket( String lastUpdate,
            String indexName,
            String value,
            String change,
            byte color,
            boolean nse) {
        super((byte) 15);
        this.lastUpdate = lastUpdate;
        this.indexName = indexName;
        this.value = value;
        this.change = change;
        this.color = color;
        this.nse = nse;
    }

    public final void write(DataOutputStream out) {
        // do nothing
    }

    /**
     * A null string field prints as "null", and color prints as a decimal number because the byte
     * widens to int.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("PKT_INDEX");
        buf.append("\nLastUpdate : ");
        buf.append(lastUpdate);
        buf.append("\nIndexName : ");
        buf.append(indexName);
        buf.append("\n%Value : ");
        buf.append(value);
        buf.append("\nChange : ");
        buf.append(change);
        buf.append("\nColor : ");
        buf.append(color);
        buf.append("\nNSE : ");
        buf.append(nse);

        return buf.toString();
    }
}
