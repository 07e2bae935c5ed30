/*
 * Incoming futures-contract row. The stream constructor reads six UTF strings and then a colour
 * byte, in the order of the field constructor's parameters. write sends nothing, and toString
 * lists every field under a label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FutContractsPacket extends Packet {

	public String lastUpdate;
	public String scrip;
	public String instrument;
	public String expiryDate;
	public String ltp;
	public String percentChange;
	public byte color;

	public FutContractsPacket(String lastUpdate, String scrip,
			String instrument, String expiryDate, String ltp,
			String percentChange, byte color) {
		super((byte) 37);
		this.lastUpdate = lastUpdate;
		this.scrip = scrip;
		this.instrument = instrument;
		this.expiryDate = expiryDate;
		this.ltp = ltp;
		this.percentChange = percentChange;
		this.color = color;
	}

	public FutContractsPacket(DataInputStream i) throws IOException {

		// Arguments are evaluated left to right, so reordering the constructor's parameters
		// changes which wire field lands in each member.
		this(i.readUTF(), i.readUTF(), i.readUTF(), i.readUTF(), i
				.readUTF(), i.readUTF(), i.readByte());
	}

	// Receive-only packet: nothing is written
	public final void write(DataOutputStream o) {

	}

	public final String toString() {
		StringBuffer s = new StringBuffer();
		s.append("PKT_FUT_CONTRACTS");
		s.append("\nLAST UPDATE: ");
		s.append(lastUpdate);
		s.append("\nSCRIP : ");
		s.append(scrip);
		s.append("\nINSTRUMENT : ");
		s.append(instrument);
		s.append("\nEXP DATE : ");
		s.append(expiryDate);
		s.append("\nLTP : ");
		s.append(ltp);
		s.append("\n% CHANGE : ");
		s.append(percentChange);
		s.append("\nColor : ");
		s.append(color);
		return s.toString();

	}

}
