package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** This class defines the basic packet performing socket communication between
*  application server and the client.
*/
public abstract class Packet {
	/**
	 * The type of packet
	 */
    public byte type = 0;

	/**
	 * Returns a textual representation for this packet.
	 */
    public String toString() {
        return "Base Packet";
    }

    /**
	 * The constructor which constructs a packet.
	 * The derived classes usually pass the type of the packet to the
	 * parent classes constructors.
	 * @param type the type of the packet
	 */
    protected Packet(byte type) {
        this.type = type;
    }

	/**
	 * The implementation of this function is to write a serialized bytes of
	 * the packet to the outputstream which is given to it as a parameter.
	 * @param outputStream The DataOutputStream to which the serialized bytes
	 *                     of the packet are written
	 * @throws IOException
	 */
    public abstract void write(DataOutputStream outputStream) throws IOException;
}
