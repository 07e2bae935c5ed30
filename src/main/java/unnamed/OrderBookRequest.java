package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

	/** This packet is sent from the client to the server to request the order book.
	*/

public final class OrderBookRequest extends Packet {
	/**
	 * The symbol for which the order book is being requested.
	 */
	private String symbol;
	/**
	 * The exchange on which the scrip is being traded.
	 */
	private boolean nse;
	/** Constructs an order book request packet using the
	*  values that are provided to it
	* @param symbol The symbol
	* @param nse the exchange on which the script is beign traded
	*/
	public OrderBookRequest(String symbol,boolean nse) {
		// Type 6 is the request tag; SocketReceiver reads order book replies under tag 7.
		super((byte) 6);
		this.symbol = symbol;
		this.nse = nse;
	}
	/** Writes the byte representation of the packet to
	*   the output stream which is given to it.
	* @param outputStream the stream to which the serialized bytes are to be written
	* @throws IOException when writing to the stream fails
	*/
	public final void write(DataOutputStream outputStream) throws IOException{
		// The symbol is written before the exchange flag; the server must read them in this order.
		outputStream.writeUTF(symbol);
		outputStream.writeBoolean(nse);
		outputStream.flush();
	}

	/** Returns a string characterizing the order book request. */
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PKT_ORDER_BOOK_REQUEST");
		buffer.append("\nIB Symbol : ");
		buffer.append(symbol);
		buffer.append("\nbNSE : ");
		buffer.append(nse);
		return buffer.toString();
   }
}
