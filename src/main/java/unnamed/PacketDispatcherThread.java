package unnamed;

/**
 * Hands queued broadcast packets to the screen that is showing, until logout.
 */
public final class PacketDispatcherThread extends Thread {
	
	public PacketDispatcherThread() {
		start();
	}
	
	public final void run() {
		while (Globals.loggedIn) {
			// Polls the queue every 100 ms rather than blocking, so clearing loggedIn ends the
			// thread within about one pause.
			if (Globals.packetQueue.size() != 0) {
				Packet packet = (Packet) Globals.packetQueue.dequeue();
				try {
					byte packetType=packet.type;
					OrderBookPacket orderBook;
					IndexPacket indexPacket;
					MarketWatchPacket topPacket;
					GetDetailsResponse response;
					FutContractsPacket futResponse;
						switch (packetType) {
						// Refresh market watch scrips
						case 0x5:
							topPacket = (MarketWatchPacket) packet;
							// Each packet type is applied only when Globals.currentScreen names
							// its screen; otherwise it is dropped.
							if (Globals.currentScreen.equals("MktWatch")){
								Globals.mainScreen.updateScripQuote(topPacket);
	        				}
							if (Globals.currentScreen.equals("futContracts")){
								
								Globals.responseHandler.updateQuote(topPacket);
	        				}

							break;
							/* Refresh GetDetails Screen */
						case 0xb:
							response = (GetDetailsResponse) packet;
							if(Globals.currentScreen.equals("GetDetail")){
								Globals.quoteRefresher.updateDetails(response);
	        				}
							break;
							
						case 0xf:
							indexPacket = (IndexPacket) packet;
							if (Globals.currentScreen.equals("MktWatch")) {
								Globals.mainScreen.updateIndexQuote(indexPacket);
								// Updates the contract screen's index only when the response
								// handler exists.
								if(Globals.responseHandler!=null)
								Globals.responseHandler.updateIndex(indexPacket);
							}
							break;
							
						case 0x7:
							orderBook = (OrderBookPacket) packet;
							if (Globals.currentScreen.equals("OrdBook")) {
		        						Globals.navigator.updateOrderBook(orderBook);
		        				}
							break;
						case 0x25:

							futResponse = (FutContractsPacket)packet;
							if (Globals.currentScreen.equals("futContracts")){
								
								Globals.responseHandler.addContract(futResponse);
		    				}
							break;
						

					}	
				} catch (Exception exception) {
					exception.printStackTrace();
		
				}
			} else {
				try {
					sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

	}
}
