package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Details of one scrip, sent by the server as the reply to a get details request and then pushed
 * on the broadcast socket while the details screen is open. Type code 11.
 */
public final class GetDetailsResponse extends Packet {
    public String lastUpdate;
    public String price;
    public String changePercent;
    public long volume;
    public int lastTradedQuantity;
    public String avgTradePrice;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String closePrice;
    public String lastTradeDate;
    public String lastTradeTime;

    public GetDetailsResponse(String lastUpdate, String price, String changePercent, long volume,
            int lastTradedQuantity, String avgTradePrice, String openPrice, String highPrice,
            String lowPrice, String closePrice, String lastTradeDate, String lastTradeTime) {
        super((byte) 11);
        this.lastUpdate = lastUpdate;
        this.price = price;
        this.changePercent = changePercent;
        this.volume = volume;
        this.lastTradedQuantity = lastTradedQuantity;
        this.avgTradePrice = avgTradePrice;
        this.openPrice = openPrice;
        this.highPrice = highPrice;
        this.lowPrice = lowPrice;
        this.closePrice = closePrice;
        this.lastTradeDate = lastTradeDate;
        this.lastTradeTime = lastTradeTime;
    }

    public GetDetailsResponse(DataInputStream in) throws IOException {
        // Arguments are evaluated left to right, so the fields are read in wire order.
        this(in.readUTF(), in.readUTF(), in.readUTF(), in.readLong(), in.readInt(), in.readUTF(),
                in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(lastUpdate);
        out.writeUTF(price);
        out.writeUTF(changePercent);
        out.writeLong(volume);
        out.writeInt(lastTradedQuantity);
        out.writeUTF(avgTradePrice);
        out.writeUTF(openPrice);
        out.writeUTF(highPrice);
        out.writeUTF(lowPrice);
        out.writeUTF(closePrice);
        out.writeUTF(lastTradeDate);
        out.writeUTF(lastTradeTime);
        out.flush();
    }
}
