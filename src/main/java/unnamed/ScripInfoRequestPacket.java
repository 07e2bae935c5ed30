/*
 * Builds a type 0x1f request for one scrip's details. write sends the scrip as a modified UTF-8
 * string, then the NSE flag as one boolean byte, and flushes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ScripInfoRequestPacket extends Packet {

  private String scrip;

  private boolean nse;

  public ScripInfoRequestPacket(String scrip, boolean nse) {
    super((byte) 0x1f);
    this.scrip = scrip;
    this.nse = nse;

  }

  /**
   * The order of these writes is the order the fields go on the wire.
   */
  public final void write(DataOutputStream dos) throws IOException {
    dos.writeUTF(scrip);
    dos.writeBoolean(nse);

    dos.flush();
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PKT_SCRIP_INFO_REQUEST");

    sb.append("\nScrip : ");
    sb.append(scrip);
    sb.append("\nbNSE : ");
    sb.append(nse);

    return sb.toString();
  }

}
