/*
 * Runs on QuotePollingThread's timer and turns each HTTP reply into order-book depth. A run
 * fetches the owner's host and query and splits the reply at "^B^" and "^S^" into a header, buy
 * entries and sell entries. It stores the scrip, the last-update time and both lists in the
 * owner's fields, then pushes a new OrderBookPacket to AppConfig.orderBookScreen. A reply of null
 * or one character skips all of this. QuotePollingThread.done becomes 1 after a run whose fetch
 * and screen update do not throw.
 */
package unnamed;

import java.util.TimerTask;

final class QuoteParseTask extends TimerTask {
	private final QuotePollingThread owner;

	QuoteParseTask(QuotePollingThread owner) {
		this.owner = owner;
	}

	public final void run() {
		// Does nothing while enabled is not 1, so the timer keeps running but skips polling.
		if (QuotePollingThread.enabled == 1) {
			try {
				owner.response = HttpClient.fetch(QuotePollingThread
						.getHost(owner), owner.query);
				// A parse error is swallowed by the inner catch, so the packet is still built from
				// whatever the fields hold.
				if (owner.response != null && owner.response.length() > 1) {
				    String response = owner.response;
					String tradeInfo="", orderInfo ;
					int start, count = 0;
					try {
						// Non-NSE responses are cut at the first '#'
						if (!QuotePollingThread.isNse(owner)
								&& (start = response.indexOf("#")) != -1){
							response = response.substring(0, start);
						}
						// The header runs up to firstIndex. Buy entries lie between the two
						// markers, and sell entries run from secondIndex to the end.
						int firstIndex = response.indexOf("^B^");
						int secondIndex = response.indexOf("^S^");
						if (firstIndex != -1) {

							orderInfo = response.substring(0,
									firstIndex);

							
							int firstCaretIndex = 0;
							int nextCaretIndex = 0;
							int n = 0;
							// Each pass drops everything through the next '^' and reads the field
							// that now starts the string. For header "x^ABC^10:30^..." pass 0
							// reads "ABC" and pass 1 reads "10:30"; text before the first '^' is
							// never read. If a field to be read has no '^' after it, indexOf gives
							// -1 and substring throws, which ends the parse.
							while (orderInfo.indexOf('^') != -1) {
								orderInfo = orderInfo.substring(orderInfo
										.indexOf('^') + 1, orderInfo.length());
								
								nextCaretIndex = firstCaretIndex;
								// The first field read is the scrip; the time is the second for
								// NSE and the third otherwise.
								if (n == 0) {
									owner.scrip = orderInfo
											.substring(
													nextCaretIndex,
													orderInfo
															.indexOf('^', nextCaretIndex--));
									
								}
								if (QuotePollingThread.isNse(owner)) {
									if (n == 1) {
										owner.lastUpdate = orderInfo
												.substring(
														nextCaretIndex,
														orderInfo
																.indexOf(
																		'^',
																		nextCaretIndex--));
										
									}
								} else {
									if (n == 2) {
										owner.lastUpdate = orderInfo
												.substring(
														nextCaretIndex,
														orderInfo
																.indexOf(
																		'^',
																		nextCaretIndex--));
										
									}
								}

								n++;

							}
						}

						// Both markers must be present for the buy list to be cleared and
						// refilled; otherwise the previous poll's buy entries stay.
						if (firstIndex != -1 && secondIndex != -1) {
							orderInfo = response.substring(firstIndex + 2,
									secondIndex);
							owner.buyEntries.removeAllElements();
							int firstCaretIndex = 0;
							int nextCaretIndex = 0;
							count = 1;
							// Tokens come in threes: the first is skipped, the second is a price
							// divided by 100, and the third is kept as it is. For tokens
							// "1","12345","50","2","12300","75" the list becomes
							// "123.45","50","123.0","75". An empty price token is kept empty.
							while (orderInfo.indexOf("^") != -1) {
								orderInfo = orderInfo.substring(orderInfo
										.indexOf("^") + 1, orderInfo.length());

								firstCaretIndex = 0;
								nextCaretIndex = orderInfo.indexOf("^");
								if (nextCaretIndex == -1) {
									nextCaretIndex = orderInfo.length();
								}

								if (count > 1) {

									tradeInfo = orderInfo.substring(
											firstCaretIndex, nextCaretIndex);
									if (count == 2) {
										if (tradeInfo.length() > 0) {
											float temp = Float
													.parseFloat(tradeInfo);
											tradeInfo = String.valueOf(temp
													/ (float) 100.00);
										}
									}

									owner.buyEntries.addElement(tradeInfo);

									if (count > 2) {
										count = 0;
									}
								}

								count += 1;
							}

						}

						// Needs only the sell marker. Without it, the previous sell entries stay.
						if (secondIndex != -1) {
							orderInfo = response.substring(secondIndex + 2,
									response.length());
							owner.sellEntries.removeAllElements();
							int firstCaretIndex = 0;
							int nextCaretIndex = 0;
							count = 1;

							while (orderInfo.indexOf("^") != -1) {
								orderInfo = orderInfo.substring(orderInfo
										.indexOf("^") + 1, orderInfo.length());

								firstCaretIndex = 0;
								nextCaretIndex = orderInfo.indexOf("^");
								if (nextCaretIndex == -1) {
									nextCaretIndex = orderInfo.length();
								}

								if (count > 1) {

									tradeInfo = orderInfo.substring(
											firstCaretIndex, nextCaretIndex);
									if (count == 2) {
										if (tradeInfo.length() > 0) {
											float temp = Float
													.parseFloat(tradeInfo);
											tradeInfo = String.valueOf(temp
													/ (float) 100.00);
										}
									}
									// NSE replies are not cut at '#' above, so each sell token
									// drops any '#' tail here.
									if (tradeInfo.indexOf("#") != -1){
										tradeInfo = tradeInfo.substring(0,
												tradeInfo.indexOf("#"));
										
									}
									owner.sellEntries
											.addElement(tradeInfo);

									if (count > 2) {
										count = 0;
									}
								}

								count += 1;
							}
						}

					} catch (Exception exception) {

					}

					// Built even when a marker is missing or parsing failed. The packet may then
					// mix this reply's values with earlier ones.
					OrderBookPacket orderBook = new OrderBookPacket(owner.lastUpdate,
							owner.scrip, QuotePollingThread.isNse(owner),
							owner.buyEntries, owner.sellEntries);
					AppConfig.orderBookScreen.updateData(orderBook);
				}
				QuotePollingThread.done = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
