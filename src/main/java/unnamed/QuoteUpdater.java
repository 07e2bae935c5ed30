package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Class to control the periodic refresh of the quotes.
 */
public final class QuoteUpdater extends Thread implements CommandListener {
	 MobileMIDlet midlet = null;
	 private static final Command selectCommand = new Command("Select", Command.OK, 2);
	 private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	 public static boolean running;
	 public static Timer timer;
	 private static int nseCount = 0;
	 private static int bseCount = 0;
	 private static MarketWatchUpdateTask quoteTask;
	 /**
	  * We Assume maximum 20 Quotes.
	  */
	 private static float lastPrices[] = new float[20];
	 private float prevPrices[] = new float[20];
	 public static int activeFlag = 1;

	 /**
	  * Vector which holds the scrip for which quotes are being
	  * refreshed
	  */
	 public static Vector quotes=null;

	 /**
	  * Indicator for the state of the Updater.
	  * 1 - Update in progress
	  * 0 - The application has been paused.
	  */
	 public static int state = 1;

	 /**
	  * Parsing assumes at most 20 rows per exchange; NSE rows have up to 30 columns and BSE rows
	  * up to 20. Longer feeds overflow these arrays.
	  */
	 private String nse_content[][] = new String[20][30];
	 private String bse_content[][] = new String[20][20];

	 /**
	  * Creates a QuoteUpdate object which will execute at the configured interval to refresh the quotes
	  * @param midlet the current instance of the mobile midlet
	  * @param title not used
	  */
	 public QuoteUpdater(MobileMIDlet midlet, String title){

		 this.midlet = midlet;
		 // These fields are static, so a new instance resets state shared by every QuoteUpdater.
		 state = 1;
		 quotes=new Vector();

		 Ticker showTicker = new Ticker(" BSE: 14507.50, -138.16, -0.94%   NSE: 4355.05, -38.00, -0.87%  ");

		 quoteTask = new MarketWatchUpdateTask(this);

		 running = true;

		 /**
		  * Assume the last prices to be zero.
		  */
		 for(int i =0; i< 20; i++) {
			 // With a last price of zero, the first quote of each row compares as a rise.
			 lastPrices[i] = 0;
			 prevPrices[i] = 0;
		 }
		 startTimer();
	 }

	 /**
	  * Process the select command.
	  */
	 public final void commandAction (Command c, Displayable d) {
		 // A used task can't be scheduled again, so the timer gets a new one.
		 if (c == selectCommand && ((List) d).getSelectedIndex() == 0) {
			 quoteTask = new MarketWatchUpdateTask(this);
			 startTimer();
		 }
	 }

	 /**
	  * This method starts the timer which keeps updating market watch data at regular intervals.
	  */
	 private static void startTimer() {
		 // A TimerTask can be scheduled only once, so starting again with the same quoteTask
		 // throws IllegalStateException.
		 timer = new Timer();
            // Schedule function
           timer.schedule(quoteTask, 0, AppConfig.refreshSeconds * 1000);
	 }

	 /**
	  * This method is used to parse the feed and to pass the relevant
	  * market feed data on to the market watch view.
	  * @param feedString
	  */
	 public final void parseFeed(String feedString) {
		 int sourceIndex = 0;
		 int sourceIndex1 = 0;
		 int sourceIndex2 = 0;
		 int count = 0;

		 String dataRow[] = new String[40];
		 nseCount = 0;
		 bseCount = 0;

		 String tempString;
		 // Keeps the text from just after the first '#' up to and including the last '#', so each
		 // row ends in '#'.
		 tempString = feedString.substring(feedString.indexOf('#') + 1, feedString.lastIndexOf('#') + 1);

		 while (true) {
			 sourceIndex = tempString.indexOf('#');
			 if(sourceIndex == 0) {
				 tempString = tempString.substring(1, tempString.lastIndexOf('#') + 1);
				 sourceIndex = tempString.indexOf('#');
			 }
			 if ( sourceIndex == -1) {
				 break;
			 }
			 // Get the first row
			 dataRow[count] = tempString.substring(0, sourceIndex);

			 // The row prefix chooses the exchange: 7207 is parsed as BSE columns and 7208 as NSE
			 // columns. Other rows are skipped without advancing count.
			 if(dataRow[count].startsWith("7207") || dataRow[count].startsWith("#7207")) {
				 //BSE feed
				 int colcount=0;
				 while((sourceIndex1 = dataRow[count].indexOf('^')) != -1) {
					 bse_content[bseCount][colcount]=dataRow[count].substring(0, sourceIndex1);
					 dataRow[count] = dataRow[count].substring(sourceIndex1+1,dataRow[count].length());
					 colcount++;
				  }
				  bse_content[bseCount][colcount]= dataRow[count];
				 // Columns: 1 scrip, 2 last price, 4 last update, 8 previous close, 9 exchange.
				 byte color = 0;
				 float lastPriceFloat = 0;
				 float previousEod = 0;
				 float percentChange = 0;

				 // As for NSE rows, a parse failure skips the row's update and bseCount still advances.
				 try {
				 if(bse_content[bseCount][2]!=null && bse_content[bseCount][8]!=null) {
					 // Feed prices are in hundredths; for example, "12345" becomes 123.45.
					 lastPriceFloat = Float.parseFloat(bse_content[bseCount][2])/100;
					 previousEod = (Float.parseFloat(bse_content[bseCount][8]))/100;
					 // Percent change is (last - prev) / prev * 100; for example, last 110 and
					 // prev 100 give 10.0. A previous close of zero makes the result infinite or
					 // NaN.
					 percentChange = ( (lastPriceFloat-previousEod)*10000)/previousEod/100;

					 // BSE rows are compared with lastPrices and NSE rows with prevPrices, each
					 // indexed by the row's position within its exchange.
					 color = changeCode(lastPriceFloat, percentChange, lastPrices[bseCount]);
					 lastPrices[bseCount] = lastPriceFloat;
					 IndexPacket indexPacket = new IndexPacket(bse_content[bseCount][4], bse_content[bseCount][1].toUpperCase(), lastPriceFloat + "",
							 formatPrice(percentChange) ,color, "NSE".equals(bse_content[bseCount][9]));

					 AppConfig.mainScreen.updateIndexQuote(indexPacket);
				 }
				 }
				 catch (Exception e) {
				 }
				 ++bseCount;
			 }
			 else if(dataRow[count].startsWith("7208") || dataRow[count].startsWith("#7208")) {
				 //NSE feed
				 int colcount=0;
				 while((sourceIndex2 = dataRow[count].indexOf('^')) != -1) {
					 nse_content[nseCount][colcount]=dataRow[count].substring(0, sourceIndex2);
					 dataRow[count] = dataRow[count].substring(sourceIndex2+1,dataRow[count].length());
					 colcount++;
				  }
				 nse_content[nseCount][colcount]= dataRow[count];
				 // A parse failure skips the row's update, but nseCount still advances.
				 try {
					// Columns: 6 last price, 13 previous close, 17 last update, 21 scrip, 22 exchange.
					byte color = 0;
					float lastPriceFloat = 0;
					float previousEod = 0;
					float percentChange = 0;
					if(nse_content[nseCount][6]!=null && nse_content[nseCount][13]!=null) {
						lastPriceFloat = Float.parseFloat(nse_content[nseCount][6])/100;
						previousEod = (Float.parseFloat(nse_content[nseCount][13]))/100;
						percentChange = ( (lastPriceFloat-previousEod)*10000)/previousEod/100;
						color = changeCode(lastPriceFloat, percentChange, prevPrices[nseCount]);
						prevPrices[nseCount] = lastPriceFloat;
						MarketWatchPacket wp = new MarketWatchPacket(nse_content[nseCount][17], nse_content[nseCount][21], "NSE".equals(nse_content[nseCount][22]),"" + lastPriceFloat, formatPrice(percentChange) , color);
						AppConfig.mainScreen.updateScripQuote(wp);
					}
				 }
				 catch (Exception e) {
					 //Nothing to do here;
				}
				++nseCount;
			 }
			 else {
				 tempString = tempString.substring(sourceIndex + 1, tempString.length());
				 continue;
			 }
			 ++count;
			 tempString = tempString.substring(sourceIndex + 1, tempString.length());
		 }
	 }

	 /**
	  * Method urlEncode(String) This methos encodes the string passed in to a
	  * HTML representation.
	  * Characters such as ' '(Space), '%', '&', '+' and '?' are converted to the equivalent
	  * codes so that the plus will not get transfered as a symbol
	  * @param str The string to be encoded
	  * @return Encoded string
	  */
	 public static synchronized String urlEncode(final String str) {
		 String encoded = new String();
		 for (int i = 0; i < str.length(); ++i) {
			 switch (str.charAt(i)) {
				 case ' ':
					 encoded += "%20";
					 break;
				 case '%':
					 encoded += "%25";
					 break;
				 case '+':
					 encoded += "%2b";
					 break;
				 case '&':
					 encoded += "%26";
					 break;
				 case '?':
					 encoded += "%3F";
					 break;
				 default:
					 encoded += str.charAt(i);
					 break;
			 }
		 }
		 return encoded;
	 }

	 /**
	  * Truncates to at most two decimals without rounding; for example, 1.239 becomes "1.23" and
	  * 5.0 stays "5.0".
	  */
	 public static String formatPrice(float price) {
		 String priceStr = Float.toString(price);
		 // Sizes below 0.001 print with an exponent, such as "5.0E-4"; to two decimals they are 0.
		 if(priceStr.indexOf("E-") != -1)
			 priceStr = "0.0";
		 if(priceStr.indexOf('.')!= -1) {
			int digCnt = priceStr.substring(priceStr.indexOf('.')+1, priceStr.length()).length();

			if(digCnt>1)
				priceStr = priceStr.substring(0, priceStr.indexOf('.')+3);
			else
				priceStr = priceStr.substring(0, priceStr.indexOf('.')+2);
		 }
  	   	 return priceStr;
	 }

	 /**
	  * Returns 0 to 8: the price against its previous value picks the group (equal 0-2, higher
	  * 3-5, lower 6-8), and the sign of the percent change picks the position within the group
	  * (zero, up, down).
	  */
	 private static byte changeCode(float lastPriceFloat, float percentChange, float lastPrice) {
		 byte color = 0;
		 if (lastPriceFloat == lastPrice) {
			 if (percentChange == 0) {
				 color = 0;
			 }
			 else if (percentChange > 0) {
				 color = 1;
			 }
			 else {
				 color = 2;
			 }
		}
		else if (lastPriceFloat > lastPrice) {
			if (percentChange == 0) {
				color = 3;
			}
			else if (percentChange > 0) {
				color = 4;
			}
			else {
				color = 5;
			}
		}
		else {
			if (percentChange == 0) {
				color = 6;
			}
			else if (percentChange > 0) {
				color = 7;
			}
			else {
				color = 8;
			}
		}
		return color;
	 }
}
