/*
 * Builds a type 0x16 request naming a scrip and its exchange. write sends the scrip as a modified
 * UTF-8 string, then the NSE flag as one boolean byte, and flushes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class CloseOrderBookRequestPacket extends Packet {

  private String scrip;

  private boolean nse;

  public CloseOrderBookRequestPacket(String scrip, boolean nse) {
    super((byte) 0x16);
    this.scrip = scrip;
    this.nse = nse;

  }

  /**
   * The NSE flag is one byte, read back as a boolean.
   */
  public final void write(DataOutputStream dos) throws IOException {
    dos.writeUTF(scrip);
    dos.writeBoolean(nse);
    dos.flush();
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PKT_CLOSE_ORDER_BOOK_REQUEST");

    sb.append("\nScrip : ");
    sb.append(scrip);
    sb.append("\nbNSE : ");
    sb.append(nse);

    return sb.toString();
  }

}
