package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** This packet is sent from the client to the server to get details of a scrip.
*/

public final class GetDetailsRequest extends Packet {
	/**
	 * The name of the scrip for which details are being requested.
	 */
	private String scrip;
	/**
	 * The exchange on which the scrip is being traded.
	 */
	private boolean nse;
	/** Constructs an get details request packet using the
	*  values that are provided to it
	* @param scrip The name of the scrip
	* @param nse the exchange on which the script is beign traded
	*/
	public GetDetailsRequest(String scrip,boolean nse) {
		// Type 10 is the request tag; SocketReceiver reads the matching replies under tag 11.
		super((byte) 10);
		this.scrip = scrip;
		this.nse = nse;
	}

	/** Writes the byte representation of the packet to
	*   the output stream which is given to it.
	* @param outputStream the stream to which the serialized bytes are to be written
	* @throws IOException when writing to the stream fails
	*/
	public final void write(DataOutputStream outputStream) throws IOException{
		// The scrip is written before the exchange flag; the server must read them in this order.
		outputStream.writeUTF(scrip);
		outputStream.writeBoolean(nse);
		outputStream.flush();
	}

	/** Returns a string characterizing the get details request. */
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PKT_GET_DETAILS_REQUEST");
		buffer.append("\nScrip : ");
		buffer.append(scrip);
		buffer.append("\nbNSE : ");
		buffer.append(nse);
		return buffer.toString();
   }
}
