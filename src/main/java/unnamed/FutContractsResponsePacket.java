package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Futures-contract list reply. On success the items are contract records followed by one index or
 * market-watch quote; on failure they are reason strings.
 */
public final class FutContractsResponsePacket extends Packet {
    public boolean success;
    public Vector  items = new Vector(30);
    public String reason;
    
    public FutContractsResponsePacket(boolean success, Vector items, String reason) {
        super((byte)0x25);
        
        // success is always true here, whatever argument is passed.
        this.success = true;
        this.items = items;
        this.reason = reason;
    }
    
    public FutContractsResponsePacket(DataInputStream dis) throws IOException {
        super((byte)0x25);
        success = dis.readBoolean();
        if(success) {
            reason = dis.readUTF();
            byte noOfRecord = dis.readByte();
            items = new Vector (noOfRecord);
            FutContractsPacket futPacket = null;
            // Reads count - 1 contract records; the last record slot is filled by the quote read
            // below.
            for(int i=0;i<noOfRecord-1; i++) {

            	
            	futPacket = new FutContractsPacket(dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readUTF(),dis.readByte());
                items.addElement(futPacket);
                
            }
            // Needs at least one contract read first: with a count of 1 or less futPacket is still
            // null here.
            if(!futPacket.instrument.equals("FUTSTK")) {
        		  // The kind of the final quote depends on the last contract: FUTSTK gives a stock
        		  // market-watch quote, anything else an index quote.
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
            
            for(int i=0;i<noOfRecord; i++) {
                items.addElement("No Element Found."+dis.readUTF());                
            }            
        }
        

    }
    
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(success);
        // Writes items in groups of three strings, so it expects a String list whose size is a
        // multiple of 3.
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
            // Prints groups of four items, so it expects the size to be a multiple of 4.
            for(int i = 0; i < size; i += 4) {
                buff.append("\n Packet 1 : ");
                buff.append(items.elementAt(i));
                
                buff.append("\n Packet 2 : ");
                buff.append(items.elementAt(i+1));
                
                buff.append("\n Packet 3: ");
                buff.append(items.elementAt(i+2));  
               
                buff.append("\n Market Watch : ");
                buff.append(items.elementAt(i+3));  
            }
        }else{
	        buff.append("\n Reason : ");
	        buff.append(items.elementAt(0));

        }
        return buff.toString();
    }
}
