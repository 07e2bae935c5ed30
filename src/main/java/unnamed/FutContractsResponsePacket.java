/*
 * Decodes the server's futures-contracts reply, type 0x25, into a Vector of items. On success the
 * stream holds a reason string, then a record count, then count minus one contract records, then
 * one last quote. The layout of that quote depends on the last contract's instrument. On failure
 * the count is followed by that many strings, each stored with a "No Element Found." prefix.
 * toString prints either the numbered packets or the first item as the reason.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class FutContractsResponsePacket extends Packet {
    public boolean success;
    /**
     * Both constructors replace this vector.
     */
    public Vector  items = new Vector(30);
    public String reason;
    
    public FutContractsResponsePacket(boolean success, Vector items, String reason) {
        super((byte)0x25);
        this.success = success;
        this.items = items;
        this.reason = reason;
    }
    
    public FutContractsResponsePacket(DataInputStream dis) throws IOException {
        super((byte)0x25);
        success = dis.readBoolean();
        if(success) {
            reason = dis.readUTF();
            // The count includes the trailing quote. With 4, three contract records are read, then
            // one quote.
            byte noOfRecord = dis.readByte();
            items = new Vector (noOfRecord);
            FutContractsPacket futPacket = null;
            // A contract record is six UTF strings followed by one byte, read in the order of the
            // FutContractsPacket constructor arguments.
            for(int i=0;i<noOfRecord-1; i++) {

            	
            	futPacket = new FutContractsPacket(dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readByte());
                items.addElement(futPacket);
                
            }
            // futPacket holds the last contract read. Unless its instrument is "FUTSTK", the last
            // record is an index quote: four strings, a byte and a boolean. For "FUTSTK" it is a
            // market-watch quote: two strings, a boolean, two strings and a byte.
            if(!futPacket.instrument.equals("FUTSTK")) {
        		  IndexPacket indexPacket = new IndexPacket(dis.readUTF(),
        		      dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readByte(),
        		      dis.readBoolean());
        		  items.addElement(indexPacket);
            }	else {
        		MarketWatchPacket marketWatchPacket = new MarketWatchPacket(
        		    dis.readUTF(), dis.readUTF(), dis.readBoolean(), dis.readUTF(),
        		    dis.readUTF(), dis.readByte());
        		items.addElement(marketWatchPacket);
          }
        }
        else {
            byte noOfRecord = dis.readByte();
            items = new Vector (noOfRecord);
            
            // Each string is prefixed so it can be shown as a message. toString prints only the
            // first one.
            for(int i=0;i<noOfRecord; i++) {
                items.addElement("No Element Found."+dis.readUTF());                
            }            
        }
        

    }
    
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(success);
        byte size = (byte)items.size();
        dos.writeByte(size);
        for(int i = 0; i < size; i+=3 ) {
            dos.writeUTF((String)items.elementAt(i));
            dos.writeUTF((String)items.elementAt(i+1));
            dos.writeUTF((String)items.elementAt(i+2));            
        }
        dos.flush();
    }
    
    public final String toString() {
        StringBuffer buff = new StringBuffer();
        
        buff.append("PKT_FUT_CONTRACTS_RESPONSE");
        buff.append("\nSuccessfull: ");
        buff.append(success);
       if(success) {
            int size = items.size();
            // Each contract is printed as a numbered packet; the last item is the underlying's quote.
            for(int i = 0; i < size; i++) {
                buff.append(i < size - 1 ? "\n Packet " + (i + 1) + " : " : "\n Market Watch : ");
                buff.append(items.elementAt(i));
            }
        }else{
	        buff.append("\n Reason : ");
	        buff.append(items.elementAt(0));

        }
        return buff.toString();
    }
}
