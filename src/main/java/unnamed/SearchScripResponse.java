package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 *  This packet is sent from the server to the client in response to a search scrip request
 *  sent from client to server.
 */
public final class SearchScripResponse extends Packet {

    private boolean successful;

    private Vector entries = new Vector(30);

	/** Constructs a search scrip response packet by parsing the input
	 *  stream which is
	 *  given to it.
	 *
	 * @param inputStream input data input stream containing
	 *                    serialized bytes data of search scrip response packet
	 * @throws IOException when the reading from input stream fails
	 */
    public SearchScripResponse(DataInputStream inputStream) throws IOException {
        super((byte) 13);
        successful = inputStream.readBoolean();
        // The count is one unsigned byte, so up to 255 entries.
        int temp = inputStream.readUnsignedByte();
        entries = new Vector(temp);
        for(int i = 0; i < temp; ++i) {
           entries.addElement(inputStream.readUTF());
        }
    }

	/** Writes the bytes representation of this packet to a
	 *  OutputStream which is passed to it.
	 * @param outputStream the outputStream to which the serialized bytes
	 *                    are to be written
	 * @throws IOException when writing to the stream fails
	 */
    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeBoolean(successful);
        // The count is written as one unsigned byte, so at most 255 entries.
        int size = entries.size();
        outputStream.writeByte(size);
        for(int i = 0;i < size;++i) {
            outputStream.writeUTF((String)entries.elementAt(i));
        }
        outputStream.flush();
    }

    /** Returns a string characterizing the server response. */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PKT_SEARCH_SCRIP_RESPONSE");
        buffer.append("\nSuccessfull: ");
        buffer.append(successful);
        if(successful) {
        	int size = entries.size();
        	// Entries are read as triples: exchange, exchange symbol, scrip.
        	for(int i = 0;i < size;i+=3) {
				buffer.append("\n Exchange : ");
            	buffer.append(entries.elementAt(i));
	            buffer.append("\t Exch Symbol : ");
	            buffer.append(entries.elementAt(i+1));
				buffer.append("\t Scrip : ");
		        buffer.append(entries.elementAt(i+2));
        	}
        }
        else {
	        buffer.append("\n Reason : ");
	        // On failure the first entry holds the reason; with no entries this throws.
	        buffer.append(entries.elementAt(0));

        }
        return buffer.toString();
    }
}
