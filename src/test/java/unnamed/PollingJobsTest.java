/*
 * Drives one polling session through its steps in name order, so each test starts where the
 * previous one left off: on the market watch, logged in as TRADER, with the rows earlier steps
 * added. step07 adds three rows that later steps select, step15 deletes back to one, and step16
 * logs off and starts again from the saved login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every job in Polling mode, in the order a user meets them. A poll runs at once, then every
 * AppConfig.refreshSeconds, so a test that waits for new values waits one period.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PollingJobsTest {

    @BeforeClass
    public static void startTheServerAndThePhone() throws Exception {
        startServer();
        start();
        settings(0, URL, URL);
    }

    @Test
    public void step01_logInShowsTheServersRefusalThenTheWatchList() throws Exception {
        // The test expects key 1111 to be refused. Reconnect must bring back the login form with a
        // field focused so typed keys land in it, and key 5678 must then get through.
        logIn("TRADER", "1111");
        awaitScreen(MessageCanvas.class);
        assertEquals("Invalid Client ID or User Key.", field(current(), "message"));
        command("Reconnect");
        await("the login form", () -> current() == LoginController.loginForm);
        assertFocused(LoginController.loginForm);
        logIn("TRADER", "5678");
        awaitScreen(MarketWatchCanvas.class);
        // prices gives null until every named row has a non-empty price, so this waits for the
        // first poll to fill one NSE and one BSE row.
        await("quotes", () -> prices("DELTAPOWER^N", "GANGATEX^B") != null);
    }

    @Test
    public void step05_marketWatchUpdatesEveryPoll() throws Exception {
        // Phone.await gives up after 25 seconds, so the refresh period must be shorter than that
        // for this wait to pass.
        awaitNewPrices("the next poll", "DELTAPOWER^N", "GANGATEX^B");
        Hashtable<?, ?> indices = field(AppConfig.mainScreen, "indexMap");
        assertTrue(Float.parseFloat(((IndexPacket) indices.get("SENSEX")).value) > 10000);
    }

    @Test
    public void step07_addFromTheResults() throws Exception {
        command("Insert");
        search("By Scrip", "alphaind");
        command("Add to Market Watch");
        assertEquals("Scrip added", alertText());
        dismiss();
        awaitScreen(MarketWatchCanvas.class);
        // The server's list must already hold the new row once the alert is gone, so the add
        // reaches the server before "Scrip added" shows.
        assertTrue(serverWatchList("TRADER", "5678").contains("ALPHAIND,NSE"));
        await("the new row's quote", () -> prices("ALPHAIND^N") != null);
        command("Insert");
        search("By Index", "nifty");
        command("Add to Market Watch");
        assertEquals("Scrip added", alertText());
        dismiss();
        awaitScreen(MarketWatchCanvas.class);
        command("Insert");
        // A scrip with an ampersand in its name; steps 11 and 15 select it again.
        search("By Scrip", "r&d");
        command("Add to Market Watch");
        assertEquals("Scrip added", alertText());
        dismiss();
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step09_detailsKeepUpToDate() throws Exception {
        select("ALPHAIND");
        command("Get Details");
        awaitScreen(MarketDetailCanvas.class);
        String[] values = field(current(), "values");
        // values[1] holds "0" until the first polled record lands, and values[3] must then change
        // on a later poll.
        await("the details", () -> !"0".equals(values[1]));
        String first = values[3];
        await("the next poll", () -> !first.equals(values[3]));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step10_orderBookKeepsUpToDateButNotForIndices() throws Exception {
        // No select here: the book is for ALPHAIND, still selected from step09.
        command("View Order Book");
        awaitScreen(QuoteCanvas.class);
        QuoteCanvas book = (QuoteCanvas) current();
        await("the order book", () -> ((java.util.Vector<?>) field(book, "buyEntries")).size() == 10);
        // buyEntries alternates price and quantity, so ten entries are five levels and element 1
        // is the best bid's quantity.
        assertEquals("500", ((java.util.Vector<?>) field(book, "buyEntries")).elementAt(1));
        String first = field(book, "lastUpdateTime");
        await("the next poll", () -> !first.equals(field(book, "lastUpdateTime")));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        select("S&P CNX NIFTY");
        command("View Order Book");
        assertEquals("Order Book not avialable", alertText());
        dismiss();
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step11_scripDetailsButNotForIndices() throws Exception {
        // Still on the NIFTY row from step10, an index, so the alert comes first.
        command("View Scrip Details");
        assertEquals("Scrip Information not avialable", alertText());
        dismiss();
        select("GANGATEX");
        command("View Scrip Details");
        awaitScreen(ScripInfoCanvas.class);
        assertEquals("GANGATX 500171 B B Ganga Textiles Ltd", String.join(" ", (String[]) field(current(), "values")));
        command("Back");
        awaitScreen(MarketWatchCanvas.class);
        // Back from ScripInfoCanvas in polling mode sets the updater's flag to 1.
        assertEquals(1, QuoteUpdater.activeFlag);
        select("R&DPHARMA");
        command("View Scrip Details");
        awaitScreen(ScripInfoCanvas.class);
        assertEquals("RDPHARMA 10113 EQ A R&D Pharma Ltd", String.join(" ", (String[]) field(current(), "values")));
        command("Back");
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step12_futuresForStocksAndIndicesNotForBse() throws Exception {
        select("GANGATEX");
        command("View Future Contracts");
        awaitScreen(MessageCanvas.class);
        // A BSE scrip gets a message screen instead of contracts, and Ok must leave currentScreen
        // on "MktWatch".
        assertEquals(" Futures not available", field(current(), "message"));
        command("Ok");
        awaitScreen(MarketWatchCanvas.class);
        assertEquals("MktWatch", AppConfig.currentScreen);
        select("ALPHAIND");
        command("View Future Contracts");
        awaitScreen(FuturesWatchCanvas.class);
        Hashtable<?, ?> contracts = field(current(), "contractsByKey");
        await("the contracts", () -> contracts.size() == 3);
        FutContractsPacket first = (FutContractsPacket) contracts.get("FUTSTK-ALPHAIND-25MAR2027");
        assertTrue(Float.parseFloat(first.ltp) > 2000);
        // A new packet object under the same key marks the next poll.
        await("the next poll", () -> contracts.get("FUTSTK-ALPHAIND-25MAR2027") != first);
        Thread.sleep(1000);
        Hashtable<Object, Object> before = new Hashtable<>(contracts);
        // Waits until no packet of the snapshot is left in the table, so every contract has a
        // fresh quote to compare.
        await("a poll after that", () -> before.values().stream().noneMatch(contracts::containsValue));
        for (Object key : before.keySet()) {
            FutContractsPacket was = (FutContractsPacket) before.get(key), now = (FutContractsPacket) contracts.get(key);
            int trend = Integer.signum(Float.compare(Float.parseFloat(now.ltp), Float.parseFloat(was.ltp)));
            // Colours 0 to 2 mean flat, 3 to 5 up, 6 and above down. A rise from 2100.0 to 2105.5
            // gives signum 1, so the colour must be 3, 4 or 5.
            assertEquals("colour of " + key, trend, now.color < 3 ? 0 : now.color < 6 ? 1 : -1);
        }
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        select("S&P CNX NIFTY");
        command("View Future Contracts");
        awaitScreen(FuturesWatchCanvas.class);
        Hashtable<?, ?> index = field(current(), "contractsByKey");
        await("the index contracts", () -> index.containsKey("FUTIDX-NIFTY-29JAN2027"));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step12b_contractDetailsAndOrderBookKeepUpToDate() throws Exception {
        viewContractDetailsThenOrderBookThenMarketWatch("ALPHAIND", "26FEB2027", "300");
    }

    @Test
    public void step14_switchApplicationStopsAndRestartsThePoll() throws Exception {
        pause();
        // pause must clear the flag at once, and resume must restart polling with fresh prices.
        assertEquals(0, QuoteUpdater.activeFlag);
        resume();
        awaitScreen(MarketWatchCanvas.class);
        awaitNewPrices("the next poll", "ALPHAIND^N", "DELTAPOWER^N");
    }

    @Test
    public void step15_deleteRemovesTheRowButNotTheLast() throws Exception {
        for (String scrip : new String[]{"ALPHAIND", "S&P CNX NIFTY", "R&DPHARMA", "DELTAPOWER"}) {
            select(scrip);
            command("Delete");
            awaitScreen(DeleteConfirmCanvas.class);
            command("Ok");
            assertEquals("Scrip deleted", alertText());
            dismiss();
            awaitScreen(MarketWatchCanvas.class);
        }
        // After four deletes only the BSE row is left, in the server's "S^SYMBOL,EXCH^" list
        // format.
        assertEquals("S^GANGATEX,BSE^", serverWatchList("TRADER", "5678"));
        // Deleting the last row is refused with a message, and polling goes on afterwards.
        command("Delete");
        awaitScreen(MessageCanvas.class);
        assertEquals("You cannot delete last scrip.", field(current(), "message"));
        command("Ok");
        awaitScreen(MarketWatchCanvas.class);
        awaitNewPrices("the next poll", "GANGATEX^B");
    }

    @Test
    public void step16_logOffSavesTheLoginForTheNextStart() throws Exception {
        command("Log-Off");
        await("the MIDlet to end", Phone::destroyed);
        // restart reuses the host and its record stores, so the saved user key comes back
        // prefilled and uneditable, the mode comes back as state 0, and Ok alone logs in.
        restart();
        TextField userKey = (TextField) LoginController.loginForm.get(3);
        assertEquals("5678", userKey.getString());
        assertTrue((userKey.getConstraints() & TextField.UNEDITABLE) != 0);
        assertEquals(0, AppConfig.connectionState);
        command("Ok");
        awaitScreen(MarketWatchCanvas.class);
        assertFalse(((Hashtable<?, ?>) field(AppConfig.mainScreen, "scripMap")).isEmpty());
    }
}
