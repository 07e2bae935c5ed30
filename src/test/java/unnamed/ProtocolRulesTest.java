package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wire and text formats the jobs rest on, each against literal server replies: the packet
 * types PacketChannel builds, the login list, search records, the CAP feed with its trend colours,
 * a polled details record and the order-book text.
 */
public class ProtocolRulesTest {
    /**
     * Written by the test thread and read by the server thread, hence volatile; each request gets
     * whatever value is current.
     */
    private static volatile String httpReply = "";
    private static int httpPort;

    @BeforeClass
    public static void startThePhoneAndAFakeHttpServer() throws Exception {
        start();
        // Port 0 takes a free loopback port, read back into httpPort.
        ServerSocket http = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        httpPort = http.getLocalPort();
        Thread server = new Thread(() -> {
            while (true) {
                try (Socket s = http.accept()) {
                    // Reads one chunk of the request and ignores it. Content-Length counts
                    // characters, which equals bytes for the ASCII replies used here.
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + httpReply.length() + "\r\n\r\n" + httpReply).getBytes());
                    out.flush();
                } catch (Exception e) {
                    // Any failure ends the loop; as a daemon the thread never holds the JVM open.
                    return;
                }
            }
        });
        server.setDaemon(true);
        server.start();
        LoginController.interactiveIpField = new TextField("", "http://127.0.0.1:" + httpPort, 50, 0);
        QuoteUpdater.activeFlag = 0;
        // Symbol and exchange alternate in the vector; this one row is keyed "AAA^N" in scripMap.
        Vector<String> watch = new Vector<>();
        watch.addElement("AAA");
        watch.addElement("NSE");
        AppConfig.mainScreen = new MarketWatchCanvas((MobileMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet(), MobileMIDlet.display, watch);
    }

    @Test
    public void replyTypesBuildTheirOwnPackets() throws Exception {
        // Four canned replies, each a type byte and a body: 4, 9, 11 and 13; the casts below show
        // the packet class each type must build.
        ByteArrayOutputStream[] replies = new ByteArrayOutputStream[4];
        DataOutputStream[] out = new DataOutputStream[4];
        for (int i = 0; i < 4; i++) {
            out[i] = new DataOutputStream(replies[i] = new ByteArrayOutputStream());
        }
        out[0].writeByte(4);
        out[0].writeBoolean(true);
        out[1].writeByte(9);
        out[1].writeBoolean(false);
        out[1].writeUTF("Scrip already in Market Watch");
        out[2].writeByte(11);
        new GetDetailsResponse("10:00:00", "110.5", "1.5", 123456789L, 25, "109.9", "108", "111", "107", "109", "18-12-2026", "10:00:00").write(out[2]);
        out[3].writeByte(13);
        out[3].writeBoolean(true);
        // 129 goes out as one byte that a signed read takes as -127, so the 129 entries asserted
        // below need the count read unsigned.
        out[3].writeByte(129);
        for (int i = 0; i < 129; i++) {
            out[3].writeUTF("AAA");
        }
        ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = fake.accept()) {
                for (ByteArrayOutputStream reply : replies) {
                    // Waits for one byte of each request before sending the next reply, so replies
                    // go out in exchange order; the last read holds the socket until the client
                    // disconnects.
                    s.getInputStream().read();
                    s.getOutputStream().write(reply.toByteArray());
                }
                s.getInputStream().read();
            } catch (Exception e) {
                // the test ends the connection
            }
        }).start();
        AppConfig.serverHost = "127.0.0.1";
        AppConfig.serverPort = "" + fake.getLocalPort();
        PacketChannel.connect();
        // The fake answers any request, so the reply's own type byte alone picks the class.
        ControlPacket ping = new ControlPacket((byte) 26);
        assertTrue(((DeleteScripResponse) PacketChannel.exchange(ping)).success);
        assertEquals("Scrip already in Market Watch", ((AddScripResponsePacket) PacketChannel.exchange(ping)).message);
        GetDetailsResponse details = (GetDetailsResponse) PacketChannel.exchange(ping);
        assertEquals(123456789L, details.volume);
        assertEquals("18-12-2026 10:00:00", details.lastTradeDate + " " + details.lastTradeTime);
        assertEquals(129, ((Vector<?>) field(PacketChannel.exchange(ping), "entries")).size());
        PacketChannel.disconnect();
        fake.close();
    }

    @Test
    public void loginListSplitsIntoExchanges() throws Exception {
        // Records are SYMBOL,EXCH^. The result groups NSE then BSE, each tag and symbol followed
        // by ^, keeping each exchange's order. The symbols also go into nseSymbols, cleared first
        // so only this call counts.
        Method collect = LoginController.class.getDeclaredMethod("collectSymbols", String.class);
        collect.setAccessible(true);
        LoginController.nseSymbols.removeAllElements();
        assertEquals("NSE^AAA^CCC^BSE^BBB^", collect.invoke(null, "AAA,NSE^BBB,BSE^CCC,NSE^"));
        assertEquals("[AAA, CCC] [BBB]", LoginController.nseSymbols + " " + LoginController.bseSymbols);
    }

    @Test
    public void searchRecordsBecomeResultRows() throws Exception {
        new SearchItem("", AppConfig.mainScreen, MobileMIDlet.display);
        // Records are EXCH,X,SYMBOL| after S^. Each row shows the first and last field, a repeated
        // record gives one row, and a reply without records becomes the alert text.
        httpReply = "S^NSE,AAAX,AAA|BSE,BBBX,BBB|";
        assertEquals("[NSE AAA, BSE BBB]", search("By Exch Symbol", "x"));
        httpReply = "S^NSE,AAAX,AAA|NSE,AAAX,AAA|BSE,BBBX,BBB|";
        assertEquals("[NSE AAA, BSE BBB]", search("By Exch Symbol", "x"));
        httpReply = "Refine your search";
        assertEquals("Refine your search", search("By Company", "a"));
    }

    @Test
    public void capFeedGivesPricesChangesAndTrendColours() throws Exception {
        QuoteUpdater updater = new QuoteUpdater(null, "");
        String[] colours = new String[4];
        int[] prices = {11000, 11000, 10500, 9000};
        for (int i = 0; i < prices.length; i++) {
            // Prices are in hundredths and the change is a percentage of 100.00, so 9000 shows
            // 90.0 and -10.0. Colours go 4 on the first quote, 1 unchanged, then 7 and 8 on the
            // two falls. NIFTY's 9000 * 40 = 360000 shows 3600.0, down 10 percent from 400000.
            String index = "7207^S&P CNX NIFTY^" + (prices[i] * 40) + "^0^10:00:0" + i + "^0^0^0^400000^NSE^#";
            String scrip = "7208^A^1^EQ^A^0^" + prices[i] + "^5^900^0^0^0^0^10000^0^0^0^10:00:0" + i + "^0^10:00:00^10000^AAA^NSE^#";
            updater.parseFeed(index + index + scrip);
            MarketWatchPacket row = (MarketWatchPacket) ((Hashtable<?, ?>) field(AppConfig.mainScreen, "scripMap")).get("AAA^N");
            colours[i] = row.price + " " + row.change + " " + row.color;
        }
        assertEquals("[110.0 10.0 4, 110.0 10.0 1, 105.0 5.0 7, 90.0 -10.0 8]", java.util.Arrays.toString(colours));
        IndexPacket nifty = (IndexPacket) ((Hashtable<?, ?>) field(AppConfig.mainScreen, "indexMap")).get("S&P CNX NIFTY");
        assertEquals("3600.0 -10.0 8 10:00:03", nifty.value + " " + nifty.change + " " + nifty.color + " " + nifty.lastUpdate);
        // An empty index price must not stop the scrip record after it from being read.
        String noPrice = "7207^SENSEX^^0^10:00:04^0^0^0^1400000^BSE^#";
        updater.parseFeed(noPrice + noPrice + "7208^A^1^EQ^A^0^10500^5^900^0^0^0^0^10000^0^0^0^10:00:04^0^10:00:00^10000^AAA^NSE^#");
        assertEquals("105.0", ((MarketWatchPacket) ((Hashtable<?, ?>) field(AppConfig.mainScreen, "scripMap")).get("AAA^N")).price);
        QuoteUpdater.timer.cancel();
    }

    @Test
    public void polledDetailsRecordFillsTheDetailsScreen() throws Exception {
        GetDetailsResponse empty = new GetDetailsResponse("00:00:00", "0", "0", 0L, 0, "0", "0", "0", "0", "0", "0", "0");
        MarketDetailCanvas details = new MarketDetailCanvas(AppConfig.mainScreen, MobileMIDlet.display, "AAA", true, empty, 1);
        // Split on ^: 11000 shows 110.0, 10050# still gives 100.5, and 10200, 11100, 10100 and
        // 10000 fill open, high, low and close.
        String record = "7208^A^1^EQ^A^0^11000^5^900^0^10200^11100^10100^10000^0^0^0^10:00:01^0^09:59:58^10050#^AAA^NSE";
        QuoteFetcher.results = record.split("\\^");
        details.updateQuote();
        String[] values = field(details, "values");
        assertEquals("110.0 10.0 900 5 100.5 102.0 111.0 101.0 100.0 09:59:58",
                String.join(" ", java.util.Arrays.copyOfRange(values, 1, 10)) + " " + values[11]);
    }

    @Test
    public void orderBookTextGivesBothSidesForEitherExchange() throws Exception {
        OrderBookPacket empty = new OrderBookPacket("00:00:00", "AAA", true, new Vector(), new Vector());
        AppConfig.orderBookScreen = new QuoteCanvas(AppConfig.mainScreen, MobileMIDlet.display, "AAA", empty, 1);
        String url = "http://127.0.0.1:" + httpPort + "/";
        // NSE text: OB, symbol, time, then B and S blocks of numbered levels, each a price in
        // hundredths and a quantity, so 10995 and 40 become 109.95 and 40.
        httpReply = "OB^AAA^10:00:05^X^B^1^10995^40^2^10990^70^S^1^11005^30";
        new QuotePollingThread(url, "", true);
        await("the NSE book", () -> "10:00:05".equals(field(AppConfig.orderBookScreen, "lastUpdateTime")));
        assertEquals("[109.95, 40, 109.9, 70] [110.05, 30]", field(AppConfig.orderBookScreen, "buyEntries") + " " + field(AppConfig.orderBookScreen, "sellEntries"));
        // Cancels the static poll timer before the next poll starts with a new reply.
        QuotePollingThread.pollTimer.cancel();
        // BSE text carries a field more before the time; what follows # is not part of the book.
        httpReply = "OB^BBB^X^10:00:06^X^B^1^5000^10^S^1^5010^20#7208^more";
        new QuotePollingThread(url, "", false);
        await("the BSE book", () -> "10:00:06".equals(field(AppConfig.orderBookScreen, "lastUpdateTime")));
        assertEquals("[50.0, 10] [50.1, 20]", field(AppConfig.orderBookScreen, "buyEntries") + " " + field(AppConfig.orderBookScreen, "sellEntries"));
        QuotePollingThread.pollTimer.cancel();
    }
}
