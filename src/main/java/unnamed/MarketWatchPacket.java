package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This packet contains the quote of a scrip that is to be shown on the client
 *  market watch page.
*/
public final class MarketWatchPacket extends Packet {
	/** The time of the last update. */
    public String lastUpdate = null;
    /** The Scrip for which data is being sent here. */
    public String scrip = null;
    /**
     * Whether the scrip is traded on NSE.
     */
    public boolean nse = false;
    /** The price of the scrip. */
    public String price = null;
    /** The percentage change of the price. */
    public String change = null;
    /** The color code which is to be set as the background of the corresponding
     *  value.
     */
    public byte color = 0;

	/**
	 * Constructs a market watch packet by parsing the input stream that is
	 * given to it.
	 * @param inputStream the input stream that contains
	 *                    serialized bytes data of market watch packet
	 * @throws IOException when the reading from the input stream fails.
	 */
    public MarketWatchPacket(DataInputStream inputStream) throws IOException {
        // Fields are read in the order of the wire layout, so this order must match the sender's.
        super((byte) 5);
        lastUpdate = inputStream.readUTF();
        scrip = inputStream.readUTF();
        nse = inputStream.readBoolean();
        price = inputStream.readUTF();
        change = inputStream.readUTF();
        color = inputStream.readByte();
    }

    /**
     *
     * @param lastUpdate the time of the last update
     * @param scrip The Scrip for which data is being sent here.
     * @param nse whether the scrip is traded on NSE
     * @param price the price of the scrip
     * @param change the percentage change of the price
     * @param color the color code which is to be set as the background of the corresponding value
     */
    public MarketWatchPacket(String lastUpdate, String scrip, boolean nse, String price, String change, byte color) {
        // Type 5 is the same tag that SocketReceiver dispatches to this class.
        super((byte) 5);
        this.lastUpdate = lastUpdate;
        this.scrip = scrip;
        this.nse = nse;
        this.price = price;
        this.change = change;
        this.color = color;
    }

	/**
     * Not implemented.
     */
    public final void write(DataOutputStream outputStream) {
    	//Stub method
    }

    /** Returns an easily understandable string characterizing the symbol data. */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nPKT_MARKET_WATCH");
        buffer.append("\nLastUpdate : ");
        buffer.append(lastUpdate);
        buffer.append("\nScrip : ");
        buffer.append(scrip);
        buffer.append("\nNSE : ");
        buffer.append(nse);
        buffer.append("\nPrice : ");
        buffer.append(price);
        buffer.append("\n(%)Change : ");
        buffer.append(change);
        buffer.append("\nColor : ");
        buffer.append(color);

        return buffer.toString();
    }
}
