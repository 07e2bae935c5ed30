/*
 * Runs one client session against a local trade server through every screen a streaming user
 * reaches. JUnit's NAME_ASCENDING order turns the steps into one sequence that shares the watch
 * list, the selected row and the current screen, so a step often relies on the one before. For
 * example, step12_ sorts before step12b_ because '_' comes before 'b', and step16 presses
 * ReRegister for step17 to answer. Quotes are pushed over time, so most checks wait for a value to
 * change rather than assert it at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Every job in Streaming mode, in the order a user meets them, on one stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StreamingJobsTest {

    @BeforeClass
    public static void startTheServerAndThePhone() throws Exception {
        // The server is up before the phone starts, so the logins below have something to reach.
        startServer();
        start();
        // Search runs over HTTP in both modes, so the user also sets the polling URLs.
        settings(0, URL, URL);
        settings(1, "127.0.0.1", "" + INTERACTIVE, "" + BROADCAST);
    }

    @Test
    public void step01_logInShowsTheServersRefusalThenTheWatchList() throws Exception {
        logIn("DEMO", "9999");
        // A wrong key makes the client show the server's refusal text as an alert; after
        // dismissing it, the login Form must be back before the second attempt.
        assertEquals("Invalid Client ID or User Key.", alertText());
        dismiss();
        awaitScreen(Form.class);
        logIn("DEMO", "1234");
        awaitScreen(MarketWatchCanvas.class);
        // A trailing ^B marks a BSE row, as INDUSMOT^B shows when selecting it leaves
        // selectedIsNse false.
        Hashtable<?, ?> rows = field(AppConfig.mainScreen, "scripMap");
        assertEquals(5, rows.size());
        assertTrue(rows.containsKey("EASTBANK^B"));
    }

    @Test
    public void step05_marketWatchUpdatesAndSelects() throws Exception {
        // Waiting first for any quote on both exchanges, then for new ones, shows that the feed
        // both starts and keeps moving.
        await("quotes", () -> prices("ALPHAIND^N", "INDUSMOT^B") != null);
        awaitNewPrices("a new price", "ALPHAIND^N", "BHARATSTL^N", "CORALSOFT^N");
        Hashtable<?, ?> indices = field(AppConfig.mainScreen, "indexMap");
        assertNotEquals("", ((IndexPacket) indices.get("SENSEX")).value);
        assertNotEquals("", ((IndexPacket) indices.get("S&P CNX NIFTY")).value);
        select("INDUSMOT");
        assertFalse(AppConfig.mainScreen.selectedIsNse);
        command("Full View");
        assertTrue(AppConfig.fullScreen);
        command("Normal View");
        assertFalse(AppConfig.fullScreen);
    }

    @Test
    public void step06_searchFindsByEveryKind() throws Exception {
        command("Insert");
        await("the search form", Phone::showsSearch);
        command("By Scrip");
        // With no text entered, the search is refused in the form's fifth item instead of being
        // sent.
        assertEquals("Kindly enter search string.", field(((Form) current()).get(4), "text"));
        // Each search kind matches part of a field regardless of case, and results read "[EXCH
        // NAME]"; a miss gives "No data found".
        assertEquals("[NSE JEWELCO]", search("By Company", "jewel"));
        assertEquals("[BSE INDUSMOT]", search("By Scrip Code", "500184"));
        assertEquals("[NSE LOTUSOIL]", search("By Exch Symbol", "lotusoil"));
        assertEquals("No data found", search("By Scrip", "nothing"));
        assertEquals("[NSE S&P CNX NIFTY]", search("By Index", "nifty"));
    }

    @Test
    public void step07_addFromTheResults() throws Exception {
        search("By Scrip", "jewelco");
        command("Add to Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        await("the new row's quote", () -> prices("JEWELCO^N") != null);
        // The server's copy of the watch list must gain the row as well as the screen, written as
        // "SCRIP,EXCH".
        assertTrue(serverWatchList("DEMO", "1234").contains("JEWELCO,NSE"));
        command("Insert");
        search("By Index", "nifty");
        command("Add to Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        assertTrue(serverWatchList("DEMO", "1234").contains("S&P CNX NIFTY,NSE"));
    }

    @Test
    public void step08_deleteRemovesTheRow() throws Exception {
        select("JEWELCO");
        command("Delete");
        awaitScreen(DeleteConfirmCanvas.class);
        command("Ok");
        awaitScreen(MarketWatchCanvas.class);
        assertEquals(null, ((Hashtable<?, ?>) field(AppConfig.mainScreen, "scripMap")).get("JEWELCO^N"));
        assertFalse(serverWatchList("DEMO", "1234").contains("JEWELCO"));
        // Quotes must keep arriving for the remaining rows after the delete.
        awaitNewPrices("quotes after the delete", "ALPHAIND^N", "CORALSOFT^N");
    }

    @Test
    public void step09_detailsKeepUpToDate() throws Exception {
        select("ALPHAIND");
        command("Get Details");
        awaitScreen(MarketDetailCanvas.class);
        // values is read once, and the wait below compares that same array, so it only ends if new
        // details are written into this array.
        String[] values = field(current(), "values");
        String first = values[1] + values[5] + values[3];
        assertTrue(Float.parseFloat(values[1]) > 2000);
        await("new details", () -> !first.equals(values[1] + values[5] + values[3]));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        assertEquals("MktWatch", AppConfig.currentScreen);
    }

    @Test
    public void step10_orderBookKeepsUpToDateButNotForIndices() throws Exception {
        select("BHARATSTL");
        command("View Order Book");
        awaitScreen(QuoteCanvas.class);
        QuoteCanvas book = (QuoteCanvas) current();
        // Unlike the details check, this wait compares references: a new book must replace the
        // buyEntries object.
        Object first = field(book, "buyEntries");
        assertEquals("2500", ((java.util.Vector<?>) first).elementAt(1));
        await("a new order book", () -> field(book, "buyEntries") != first);
        assertEquals(5, (int) field(book, "dataRowCount"));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        select("S&P CNX NIFTY");
        command("View Order Book");
        // An index has no order book, so no screen opens; with nothing to wait for, a fixed pause
        // comes before the check that the market watch still shows.
        Thread.sleep(500);
        assertShowing(MarketWatchCanvas.class);
    }

    @Test
    public void step11_scripDetailsButNotForIndices() throws Exception {
        // S&P CNX NIFTY is still selected from step10, so the scrip details are refused.
        command("View Scrip Details");
        assertEquals("Scrip Information not avialable", alertText());
        dismiss();
        awaitScreen(MarketWatchCanvas.class);
        select("CORALSOFT");
        command("View Scrip Details");
        awaitScreen(ScripInfoCanvas.class);
        String[] values = field(current(), "values");
        assertEquals("CORAL 10037 EQ A Coral Software Ltd", String.join(" ", values));
        command("Back");
        awaitScreen(MarketWatchCanvas.class);
        awaitNewPrices("quotes after scrip details", "CORALSOFT^N");
    }

    @Test
    public void step12_futuresForStocksAndIndicesNotForBse() throws Exception {
        select("EASTBANK");
        // EASTBANK trades on BSE, and its futures are refused with a message screen instead of the
        // futures watch.
        command("View Future Contracts");
        awaitScreen(MessageCanvas.class);
        assertEquals(" Futures not available", field(current(), "message"));
        command("Ok");
        awaitScreen(MarketWatchCanvas.class);
        awaitNewPrices("quotes after the refusal", "EASTBANK^B", "ALPHAIND^N");
        select("ALPHAIND");
        command("View Future Contracts");
        awaitScreen(FuturesWatchCanvas.class);
        Hashtable<?, ?> contracts = field(current(), "contractsByKey");
        assertEquals(3, contracts.size());
        FutContractsPacket first = (FutContractsPacket) contracts.get("FUTSTK-ALPHAIND-29JAN2027");
        // Waits until a pushed contract replaces this key's entry in the map, showing that the
        // futures screen keeps updating.
        await("a pushed contract", () -> contracts.get("FUTSTK-ALPHAIND-29JAN2027") != first);
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        select("S&P CNX NIFTY");
        command("View Future Contracts");
        awaitScreen(FuturesWatchCanvas.class);
        // For an index, the screen lists index futures and keeps the index's own quote under S&P
        // CNX NIFTY^N, which pushes must also replace.
        assertTrue(((Hashtable<?, ?>) field(current(), "contractsByKey")).containsKey("FUTIDX-NIFTY-26FEB2027"));
        Hashtable<?, ?> index = field(current(), "quotesByKey");
        Object shown = index.get("S&P CNX NIFTY^N");
        await("a pushed index quote", () -> index.get("S&P CNX NIFTY^N") != shown);
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step12b_contractDetailsAndOrderBookKeepUpToDate() throws Exception {
        viewContractDetailsThenOrderBookThenMarketWatch("ALPHAIND", "26FEB2027", "300");
    }

    @Test
    public void step13_aboutAndBack() throws Exception {
        command("About");
        awaitScreen(AboutCanvas.class);
        command("Back");
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step14_switchApplicationClosesAndReopensTheFeed() throws Exception {
        // After pausing, 1.5 s lets pushes already on the way land; the prices must then stay the
        // same for 2.5 s, showing the feed is closed, and change again after resume.
        pause();
        Thread.sleep(1500);
        String paused = prices("ALPHAIND^N", "BHARATSTL^N", "CORALSOFT^N");
        Thread.sleep(2500);
        assertEquals(paused, prices("ALPHAIND^N", "BHARATSTL^N", "CORALSOFT^N"));
        resume();
        awaitScreen(MarketWatchCanvas.class);
        await("quotes after resume", () -> !java.util.Objects.equals(paused, prices("ALPHAIND^N", "BHARATSTL^N", "CORALSOFT^N")));
        select("ALPHAIND");
        command("Get Details");
        awaitScreen(MarketDetailCanvas.class);
        // Pausing on the details screen must bring back the same screen with its updates running
        // again.
        pause();
        resume();
        awaitScreen(MarketDetailCanvas.class);
        String[] values = field(current(), "values");
        String resumed = values[1] + values[5] + values[3];
        await("details after resume", () -> !resumed.equals(values[1] + values[5] + values[3]));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
    }

    @Test
    public void step16_logOffSavesTheLoginAndSettingsForTheNextStart() throws Exception {
        command("Log-Off");
        await("the MIDlet to end", Phone::destroyed);
        // Log-Off also has to stop the keep-alive thread, not only end the MIDlet.
        await("the keep-alive to stop", () -> !AppConfig.keepAlive.isAlive());
        AppConfig.serverHost = "trade.example"; // a new start begins with the built-in host
        restart();
        TextField clientId = (TextField) LoginController.loginForm.get(2);
        assertEquals("DEMO", clientId.getString());
        // The saved Client ID comes back filled in and uneditable.
        assertTrue((clientId.getConstraints() & TextField.UNEDITABLE) != 0);
        command("Connection Settings");
        await("the settings form", () -> current() != LoginController.loginForm);
        command("Ok");
        await("the login form", () -> current() == LoginController.loginForm);
        RecordStoreHelper.openDetailStore();
        assertEquals("Live;127.0.0.1;" + INTERACTIVE + ";" + BROADCAST,
                LoginController.recordHelper.readLastRecord(AppConfig.detailStore));
        AppConfig.detailStore.closeRecordStore();
        // The confirm form this opens is answered by step17.
        command("ReRegister");
    }

    @Test
    public void step17_reRegisterForgetsTheSavedLogin() throws Exception {
        await("the confirm form", () -> current() instanceof Form && current() != LoginController.loginForm);
        command("Ok");
        await("an empty login form", () -> current() == LoginController.loginForm
                && ((TextField) LoginController.loginForm.get(2)).getString().equals(""));
        // Confirming clears the saved Client ID and hands focus to the login form.
        assertFocused(LoginController.loginForm);
    }

    @Test
    public void step18_keepAliveNoticesTheServerGoingAway() throws Exception {
        logIn("DEMO", "1234");
        awaitScreen(MarketWatchCanvas.class);
        // With the server gone, the disconnect message appears without any user action; Reconnect
        // leads back to the login form, and a restarted server accepts a new login.
        stopServer();
        awaitScreen(MessageCanvas.class);
        assertEquals(AppConfig.disconnectedMessage, field(current(), "message"));
        command("Reconnect");
        await("the login form", () -> current() == LoginController.loginForm);
        startServer();
        logIn("DEMO", "1234");
        awaitScreen(MarketWatchCanvas.class);
        // Log-Off comes last so the MIDlet has ended when the class finishes.
        command("Log-Off");
        await("the MIDlet to end", Phone::destroyed);
    }
}
