/*
 * Drains AppConfig.packetQueue on its own thread, started by the constructor, while
 * AppConfig.loggedIn is true. Each packet is cast according to its type byte and passed to the
 * screen object kept in AppConfig, but only when currentScreen names that screen. Unknown types
 * are ignored. An empty queue is checked again after a 100 ms sleep. An exception from one packet
 * is printed and does not stop the loop.
 */
package unnamed;

public final class PacketDispatcherThread extends Thread {
	
	public PacketDispatcherThread() {
		start();
	}
	
	public final void run() {
		while (AppConfig.loggedIn) {
			if (AppConfig.packetQueue.size() != 0) {
				Packet packet = (Packet) AppConfig.packetQueue.dequeue();
				try {
					// The casts below expect each type byte to match one packet class. A mismatch
					// throws ClassCastException, which the catch prints.
					byte packetType=packet.type;
					OrderBookPacket orderBook;
					IndexPacket indexPacket;
					MarketWatchPacket topPacket;
					GetDetailsResponse response;
					FutContractsPacket futResponse;
						switch (packetType) {
						// Refresh market watch scrips
						case 0x5:
							// A market-watch quote can update either the watch or the futures
							// screen's stock quote, whichever is current.
							topPacket = (MarketWatchPacket) packet;
							// Each packet type is applied only when AppConfig.currentScreen names
							// its screen; otherwise it is dropped.
							if (AppConfig.currentScreen.equals("MktWatch")){
								AppConfig.mainScreen.updateScripQuote(topPacket);
	        				}
							if (AppConfig.currentScreen.equals("futContracts")){
								
								AppConfig.futuresScreen.putStockQuote(topPacket);
	        				}

							break;
							/* Refresh GetDetails Screen */
						case 0xb:
							response = (GetDetailsResponse) packet;
							if(AppConfig.currentScreen.equals("GetDetail")){
								AppConfig.detailsScreen.updateData(response);
	        				}
							break;
							
						case 0xf:
							indexPacket = (IndexPacket) packet;
							if (AppConfig.currentScreen.equals("MktWatch")) {
								AppConfig.mainScreen.updateIndexQuote(indexPacket);
							}
							// The contract screen takes the quote of its underlying index.
							if (AppConfig.currentScreen.equals("futContracts")) {
								AppConfig.futuresScreen.updateIndexQuote(indexPacket);
							}
							break;
							
						case 0x7:
							orderBook = (OrderBookPacket) packet;
							if (AppConfig.currentScreen.equals("OrdBook")) {
		        						AppConfig.orderBookScreen.updateData(orderBook);
		        				}
							break;
						// Type 0x25 packets on this queue are handled as single FutContractsPacket
						// records.
						case 0x25:

							futResponse = (FutContractsPacket)packet;
							if (AppConfig.currentScreen.equals("futContracts")){
								
								AppConfig.futuresScreen.putContract(futResponse);
		    				}
							break;
						

					}	
				} catch (Exception exception) {
					exception.printStackTrace();
		
				}
			} else {
				// Once loggedIn turns false, the loop exits after at most this sleep.
				try {
					sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

	}
}
