package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;

/**
 * Refreshes market quotes (futures and capital market)
 * and passes them on to the futures screen.
 */
final class QuoteRefreshTask extends TimerTask {

	/** Owning ConnectionManager: exposes recordCount, price/change/trend and the static quote state. */
	private final ConnectionManager owner;

	QuoteRefreshTask(ConnectionManager owner) {
		this.owner = owner;
	}

	public final void run() {
		// Runs only while ConnectionManager.enabled is 1; any other state makes the tick a no-op,
		// and any exception from the body is swallowed so the timer keeps firing.
		if(ConnectionManager.enabled == 1) {
			try {
				int trend = 0;
				float formatPrice = 0;
				float formatChange = 0;
				float change = 0;
				float price = 0;

				// Multi-record mode: fetch all requested symbols in one query
				if(ConnectionManager.multiRecord) {
					ConnectionManager.setResponse(owner, HttpClient.fetch(ConnectionManager.getUrl(owner), ConnectionManager.getParams(owner)));
					if(ConnectionManager.getResponse(owner) != null) {
						parseRecords();
						for(int i = 0; i < owner.recordCount; i++) {
							formatPrice = 0;
							// Field 4 is optional: when absent the price is sent as 0.0. The raw
							// value is in hundredths, e.g. "12345" becomes 123.45.
							if(ConnectionManager.getRecords(owner) [i][4] != null) {
								formatPrice = Float.parseFloat(ConnectionManager.getRecords(owner) [i][4]);
								formatPrice = (formatPrice / 100);
							}
							FutContractsPacket packet = null;
							// A record is only usable if all required fields are present
							if(ConnectionManager.getRecords(owner) [i][0] == null || ConnectionManager.getRecords(owner) [i][1] == null || ConnectionManager.getRecords(owner) [i][2] == null || ConnectionManager.getRecords(owner) [i][3] == null || ConnectionManager.getRecords(owner) [i][5] == null) {
								continue;
							}
							// The third field is cut at its first '-', so a value without '-'
							// throws StringIndexOutOfBoundsException and abandons the rest of this
							// tick.
							packet = new FutContractsPacket(ConnectionManager.getRecords(owner) [i][0], ConnectionManager.getRecords(owner) [i][1], ConnectionManager.getRecords(owner) [i][2].substring(0, ConnectionManager.getRecords(owner) [i][2].indexOf('-')), ConnectionManager.getRecords(owner) [i][3], String.valueOf(formatPrice), ConnectionManager.getRecords(owner) [i][5], (byte) 0);
							AppConfig.futuresScreen.putContract(packet);
						}
					}
				} else {
					// Single-symbol mode: fetch each symbol separately
					ConnectionManager.setUrl(owner, LoginController.broadcastIpField.getString().trim() + AppConfig.requestPath);
					// The price history is made on the first tick of each poll and kept, so each
					// price is compared with the one before.
					if(ConnectionManager.getLastPrices() == null) {
						ConnectionManager.setLastPrices(new float [owner.recordCount]);
					}
					for(int i = 0; i < owner.recordCount; i++) {
						// A record without field 2 keeps the previous symbol's params, so that
						// symbol is fetched again.
						if(ConnectionManager.getRecords(owner) [i][2] != null) {
							ConnectionManager.setParams(owner, "symbolList=" + QuoteUpdater.urlEncode(ConnectionManager.getRecords(owner) [i][2]) + "&userid=" + AppConfig.clientKey + "&mktType=FUT&first=false");
						}
						ConnectionManager.setResponse(owner, HttpClient.fetch(ConnectionManager.getUrl(owner), ConnectionManager.getParams(owner)));
						price = 0;
						change = 0;
						formatChange = 0;
						if(ConnectionManager.getResponse(owner) != null) {
							parseRecords();
							if((ConnectionManager.getQuoteFields(owner) [6] != null) && (ConnectionManager.getQuoteFields(owner) [13] != null)) {
								price = (Float.parseFloat(ConnectionManager.getQuoteFields(owner) [6]) / 100);
								change = (Float.parseFloat(ConnectionManager.getQuoteFields(owner) [13]) / 100);
								// Percent change times 100: with price 110 and base 100,
								// (110-100)*10000/100 = 1000, and formatChange below becomes 10.0.
								change = ((price - change) * 10000) / change;
								formatChange = change / 100;
							}
							// The trend code, worked out by trendOf as for the CAP quote below
							trend = trendOf(price, formatChange, ConnectionManager.getLastPrices() [i]);
							// Stored only when a response arrived; a failed fetch leaves the slot
							// as it was.
							ConnectionManager.getLastPrices() [i] = price;
							// Truncated to at most two decimals, as the CAP quotes below are.
							String priceChange = QuoteUpdater.formatPrice(formatChange);
							FutContractsPacket packet = null;
							// Skips the symbol, but only after its price is already stored in the
							// history above.
							if(ConnectionManager.getQuoteFields(owner) [17] == null || ConnectionManager.getSymbolParts(owner) [0] == null || ConnectionManager.getSymbolParts(owner) [1] == null || ConnectionManager.getSymbolParts(owner) [2] == null) {
								continue;
							}
							packet = new FutContractsPacket(ConnectionManager.getQuoteFields(owner) [17], ConnectionManager.getSymbolParts(owner) [1], ConnectionManager.getSymbolParts(owner) [0], ConnectionManager.getSymbolParts(owner) [2], String.valueOf(price), priceChange, (byte) trend);
							AppConfig.futuresScreen.putContract(packet);
						}
					}
				}
				// Set even when fetches or parsing failed, since both exceptions are caught.
				ConnectionManager.done = 1;
				// Fetch the latest respective market quotes
				// Also update the CAP market pkts
				String url = LoginController.broadcastIpField.getString().trim() + AppConfig.requestPath;
				// Falls back to the description in record 1 when no resultMap entry matches it. If
				// several match, the last key enumerated wins.
				String name = ConnectionManager.getRecords(owner) [1] [1];

				// Try to convert the description into symbol
				try {
					Enumeration e = ResponseParser.resultMap.keys();
					while(e.hasMoreElements()) {
						String key = (String) e.nextElement();
						if(((String) ResponseParser.resultMap.get(key)).equalsIgnoreCase(ConnectionManager.getRecords(owner) [1] [1])) {
							name = key;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				String symbol = QuoteUpdater.urlEncode(name);
				String params = "symbolList=" + symbol + "&userid=" + AppConfig.clientKey + "&mktType=CAP&first=false";
				owner.capResponse = HttpClient.fetch(url, params);
				// Parse the message from the servers
				parseMessage(owner.capResponse);
				if(ConnectionManager.indexMode) {
					// Pass this information onto the futures screen
					IndexPacket packet = new IndexPacket(ConnectionManager.getLastUpdate(owner), name, String.valueOf(owner.price), QuoteUpdater.formatPrice(owner.change), owner.trend, true);
					AppConfig.futuresScreen.updateIndexQuote(packet);
				} else {
					// Pass this information onto the futures screen
					MarketWatchPacket packet = new MarketWatchPacket(ConnectionManager.getLastUpdate(owner), name, true, String.valueOf(owner.price), QuoteUpdater.formatPrice(owner.change), owner.trend);
					AppConfig.futuresScreen.putStockQuote(packet);
				}
			} catch(Exception e) {
			}
		}
	}

	/**
	 * After a multi-record parse the mode is switched off, so the next tick runs in single-symbol
	 * mode.
	 */
	private void parseRecords() {
		// Parse the BSE response received from the servers
		try {
			int strLen = 0;
			int sPos = 0;
			int fNo = 0;
			String strR = null;
			String csvStr = null;
			if(ConnectionManager.multiRecord) {
				owner.recordCount = 0;
				// Only records ending in '|' are read; text after the last '|' is dropped. More
				// records or fields than the arrays hold throw, and the exception is swallowed.
				while(ConnectionManager.getResponse(owner).indexOf("|") != -1) {
					fNo = 0;
					strLen = ConnectionManager.getResponse(owner).indexOf("|");
					csvStr = ConnectionManager.getResponse(owner).substring(0, strLen);
					while(csvStr.indexOf(",") != -1) {
						sPos = csvStr.indexOf(",");
						strR = csvStr.substring(0, sPos);
						ConnectionManager.getRecords(owner) [owner.recordCount] [fNo++] = strR;
						csvStr = csvStr.substring(sPos + 1);
					}
					ConnectionManager.getRecords(owner) [owner.recordCount] [fNo] = csvStr;
					ConnectionManager.setResponse(owner, ConnectionManager.getResponse(owner).substring(strLen + 1));
					owner.recordCount++;
				}
				ConnectionManager.multiRecord = false;
			} else {
				fNo = 0;
				while(ConnectionManager.getResponse(owner).indexOf("^") != -1) {
					strLen = ConnectionManager.getResponse(owner).indexOf("^");
					strR = ConnectionManager.getResponse(owner).substring(0, strLen);
					ConnectionManager.getQuoteFields(owner) [fNo++] = strR;
					ConnectionManager.setResponse(owner, ConnectionManager.getResponse(owner).substring(strLen + 1));
				}
				// The text after the last '^' becomes the final field. Fields not overwritten keep
				// values from the previous response.
				ConnectionManager.getQuoteFields(owner) [fNo] = ConnectionManager.getResponse(owner);
				fNo = 0;
				// Field 1 is split on '-' into the symbol parts used for the packet.
				csvStr = ConnectionManager.getQuoteFields(owner) [1];
				while(csvStr.indexOf("-") != -1) {
					strLen = csvStr.indexOf("-");
					strR = csvStr.substring(0, strLen);
					ConnectionManager.getSymbolParts(owner) [fNo++] = strR;
					csvStr = csvStr.substring(strLen + 1);
				}
				ConnectionManager.getSymbolParts(owner) [fNo] = csvStr;
			}
		} catch(Exception e) {
		}
	}

	private void parseMessage(String message) {
		// Parse the BSE response received from the servers
		int length = 0;
		int pos = 0;
		int fNo = 0;
		int i = 0;
		// Counts only the 7208 records, indexing prevPrices
		int quoteNo = 0;
		String[] records = new String [40];
		try {
			String response = null;
			pos = message.indexOf('#');
			// With two or more '#', keeps the text from after the first '#' through the last one,
			// so every record ends in '#'.
			if((length = message.lastIndexOf('#')) != pos) {
				message = message.substring(pos + 1, length + 1);
			}
			// A null message throws before the length test. The loop ends only when no '#'
			// remains, or through an exception.
			while(message != null || message.length() > 0) {
				pos = message.indexOf('#');
				if(pos == 0) {
					message = message.substring(1, message.lastIndexOf('#') + 1);
					pos = message.indexOf('#');
				}
				// Records of any type other than 7207 or 7208 are skipped.
				if(pos != -1) {
					records [i] = message.substring(0, pos);
					if(records [i].startsWith("7207") || records [i].startsWith("#7207")) {
						ConnectionManager.indexMode = true;
						fNo = 0;
						while((length = records [i].indexOf('^')) != -1) {
							response = records [i].substring(0, length);
							ConnectionManager.fields [fNo++] = response;
							records [i] = records [i].substring(length + 1, records [i].length());
						}
						ConnectionManager.fields [fNo] = records [i];
						owner.price = 0;
						owner.change = 0;
						// Fields keep old values across records, so this null check only catches
						// fields never set since startup.
						if(ConnectionManager.fields [2] == null || ConnectionManager.fields [8] == null) {
							i++;
							message = message.substring(pos + 1, message.length());
							continue;
						}
						ConnectionManager.setLastUpdate(owner, ConnectionManager.fields [4]);
						owner.price = Float.parseFloat(ConnectionManager.fields [2]);
						owner.price = owner.price / 100;
						float base = Float.parseFloat(ConnectionManager.fields [8]);
						base = base / 100;
						// Percent change with two-decimal scaling: price 105, base 100 gives 500 /
						// 100 / 100 = 5.0.
						owner.change = (owner.price - base) * 10000;
						owner.change = owner.change / base;
						owner.change = owner.change / 100;
						owner.trend = trendOf(owner.price, owner.change, ConnectionManager.lastPrice);
						ConnectionManager.lastPrice = owner.price;
						i++;
						message = message.substring(pos + 1, message.length());
					} else if(records [i].startsWith("7208") || records [i].startsWith("#7208")) {
						ConnectionManager.indexMode = false;
						fNo = 0;
						while((length = records [i].indexOf('^')) != -1) {
							response = records [i].substring(0, length);
							ConnectionManager.fields [fNo++] = response;
							records [i] = records [i].substring(length + 1, records [i].length());
						}
						ConnectionManager.fields [fNo] = records [i];
						try {
							owner.price = 0;
							owner.change = 0;
							if(ConnectionManager.fields [6] == null || ConnectionManager.fields [13] == null) {
								// Incremented even when the record is skipped, so prevPrices stays
								// aligned with the record's position among 7208 records.
								quoteNo++;
								i++;
								message = message.substring(pos + 1, message.length());
								continue;
							}
							ConnectionManager.setLastUpdate(owner, ConnectionManager.fields [17]);
							owner.price = Float.parseFloat(ConnectionManager.fields [6]);
							owner.price = owner.price / 100;
							float base = Float.parseFloat(ConnectionManager.fields [13]);
							base = base / 100;
							owner.change = (owner.price - base) * 10000;
							owner.change = owner.change / base;
							owner.change = owner.change / 100;
							owner.trend = trendOf(owner.price, owner.change, owner.prevPrices [quoteNo]);
							owner.prevPrices [quoteNo] = owner.price;
						} catch(Exception e) {
							e.printStackTrace();
						}
						quoteNo++;
						i++;
						message = message.substring(pos + 1, message.length());
					} else {
						message = message.substring(pos + 1, message.length());
					}
				} else {
					return;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// Trend code: 0-2 price unchanged, 3-5 price up, 6-8 price down;
	// within each group the change is zero, positive or negative
	private static byte trendOf(float price, float change, float previous) {
		int trend;
		if(price == previous) {
			if(change == 0) {
				trend = 0;
			}

			else if(change > 0) {
				trend = 1;
			} else {
				trend = 2;
			}

		} else if(price > previous) {
			if(change == 0) {
				trend = 3;
			}

			else if(change > 0) {
				trend = 4;
			} else {
				trend = 5;
			}
		} else {
			if(change == 0) {
				trend = 6;
			}

			else if(change > 0) {
				trend = 7;
			} else {
				trend = 8;
			}
		}
		return (byte) trend;
	}
}
