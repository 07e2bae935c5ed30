/*
 * Builds a type 0x22 request naming a scrip. write sends the scrip as a modified UTF-8 string,
 * then the stk flag as one boolean byte, then flushes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class CloseFutContractsRequestPacket extends Packet {

  private String scrip;

  private boolean stk;

  public CloseFutContractsRequestPacket(String scrip, boolean stk) {
      super((byte) 0x22);
      this.scrip = scrip;
      this.stk = true;

  }

  /**
   * The order of these writes is the order on the wire.
   */
  public final void write(DataOutputStream dos) throws IOException {
    dos.writeUTF(scrip);
    dos.writeBoolean(stk);
    dos.flush();
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PKT_CLOSE_FUT_CONTRACTS_REQUEST");
    sb.append("\nScrip : ");
    sb.append(scrip);
    sb.append("\nbSTK : ");
    sb.append(stk);
    return sb.toString();
  }

}
