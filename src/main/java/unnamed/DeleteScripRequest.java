/*
 * Builds an outgoing packet, tagged with type byte 3, that carries a scrip symbol and its NSE
 * flag. write serialises the two fields and toString renders them for display.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class DeleteScripRequest extends Packet
{
	// Packet fields
	private String scripSymbol;		// Symbol of the scrip
	private boolean bNSE;			// Whether the symbol is an NSE symbol or not

	
 	/////////////////////////////////
 	// Constructor function: Creates a new instance of DeleteScripRequest and loads it with packet fields
  	// Parameters:
	// scripSymbol - the symbol of the scrip
	// bNSE - whether the exchange is NSE or not
	
	public DeleteScripRequest(String scripSymbol, boolean bNSE)
	{			
		super((byte) 3);
		this.scripSymbol = scripSymbol;
		this.bNSE = bNSE;
	}

	
	/////////////////////////////////
	// write function: Writes the data packet out to the specified stream
	// Parameters: os - stream to attach
	// Returns: None
	
	public final void write(DataOutputStream os)
		throws IOException
	{
		// writeUTF writes a two-byte length followed by modified UTF-8 bytes, and writeBoolean
		// writes one byte, so any reader must take the symbol first and then the flag.
		os.writeUTF(scripSymbol);
		os.writeBoolean(bNSE);
		os.flush();
	}
	

	/////////////////////////////////
	// toString function: Converts specified DeleteScripRequest data into String
	// Parameters: None
	// Returns: String formatted DeleteScripRequest 
	
	public final String toString()
	{
		StringBuffer outParam = new StringBuffer();
		outParam.append("PKT_DELETE_SCRIP_REQUEST");
		outParam.append("\nIB Symbol : ");
		outParam.append(scripSymbol);
		outParam.append("\nbNSE : ");
		outParam.append(bNSE);
		return(outParam.toString());
	}
}
