/*
 * Runs one polling cycle of the market watch whenever QuoteUpdater.activeFlag is 1 and no other
 * cycle is in progress. It builds a '^'-separated symbol list from LoginController's NSE and BSE
 * vectors, posts it to the broadcast URL, and passes the response to QuoteUpdater.parseFeed.
 * QuoteUpdater.state works as a busy flag: it is 0 while a request runs and is set back to 1
 * afterwards, even when a request fails. On the first response after login, it also replaces the
 * splash screen with a new MarketWatchCanvas.
 */
package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.util.TimerTask;
import java.util.Vector;

/**************************************************************************
 * Represents periodic market watch updates that occur when Live Streaming is off                       
 **************************************************************************
 */

public final class MarketWatchUpdateTask extends TimerTask {

    /* Reference to QuoteUpdater */
    private final QuoteUpdater poller;

    /**************************************************************************
     * Constructor
     *************************************************************************/
    public MarketWatchUpdateTask(QuoteUpdater parser) {
        poller = parser;
    }

    /**************************************************************************
     * Polls the broadcast server for the user's symbols and refreshes the market watch
     *************************************************************************/
    public final void run() {
        if (QuoteUpdater.activeFlag == 1 && QuoteUpdater.state == 1) {
            try {
                // quotes is rebuilt on each run as pairs of symbol and exchange, in the same order
                // as the request list.
                QuoteUpdater.quotes = new Vector();
                QuoteUpdater.state = 0;
                int size;
                String nseSymbol;
                String bseSymbol;
                // Each vector is walked from its last element to its first. For example, NSE [A,
                // B] and BSE [C] give "NSE^S&P CNX NIFTY^B^A^BSE^SENSEX^C" and quotes
                // B,NSE,A,NSE,C,BSE. The two index names are sent but are not added to quotes.
                String symbols = "NSE^S&P CNX NIFTY";
                if (LoginController.nseSymbols.size() > 0) {
                    size = LoginController.nseSymbols.size();
                    while (size > 0) {
                        nseSymbol = (String) LoginController.nseSymbols.elementAt(size - 1);
                        QuoteUpdater.quotes.addElement(nseSymbol);
                        QuoteUpdater.quotes.addElement("NSE");
                        symbols = new StringBuffer().append(symbols).append("^").append(nseSymbol).toString();
                        size--;
                    }
                }

                symbols = new StringBuffer().append(symbols).append("^BSE^SENSEX").toString();
                if (LoginController.bseSymbols.size() > 0) {
                    size = LoginController.bseSymbols.size();
                    while (size > 0) {
                        bseSymbol = (String) LoginController.bseSymbols.elementAt(size - 1);
                        QuoteUpdater.quotes.addElement(bseSymbol);
                        QuoteUpdater.quotes.addElement("BSE");
                        symbols = new StringBuffer().append(symbols).append("^").append(bseSymbol).toString();
                        size--;
                    }
                }

                // The whole list is URL-encoded at once, so the '^', '&' and space characters are
                // encoded as well.
                symbols = QuoteUpdater.urlEncode(symbols);
                String host = LoginController.broadcastIpField.getString().trim();
                host = new StringBuffer().append(host).append(AppConfig.requestPath).toString();
                String data = new StringBuffer().append("symbolList=").append(symbols).append("&userid=").append(AppConfig.clientKey).append("&mktType=CAP&first=false").toString();

                String response = HttpClient.fetch(host, data);

                // running is true only until the first response is handled. That response creates
                // the market watch screen, shows it and stops the splash timer.
                if (QuoteUpdater.running) {
                    AppConfig.mainScreen = new MarketWatchCanvas(poller.midlet, MobileMIDlet.display, QuoteUpdater.quotes);
                    MobileMIDlet.display.setCurrent(AppConfig.mainScreen);
                    if (SplashCanvas.timer != null) {
                        SplashCanvas.timer.cancel();
                    }
                    QuoteUpdater.running = false;
                }
                if (response.trim() != null) {
                    poller.parseFeed(response);
                }
                // The screen is repainted after each parse so it shows the latest quotes.
                AppConfig.mainScreen.repaint();
                QuoteUpdater.state = 1;

            } catch (Exception e) {
                e.printStackTrace();
                // Resetting the flag on failure lets the next timer run try again instead of
                // staying blocked.
                QuoteUpdater.state = 1;
            }
        }
    }
}
