package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host against the stand-in server of stubs/, and uses
 * its screens the way a user does: commands, keys, text fields, pause and resume.
 */
final class Phone {
    static final int INTERACTIVE = 42599, BROADCAST = 42598, HTTP = 42580;
    static final String URL = "http://127.0.0.1:" + HTTP;
    private static Process server;

    private Phone() {
    }

    /** Starts the stand-in as a user does, on test ports, with a keep-alive of 2 seconds. */
    static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/TradeServer.java", "" + INTERACTIVE, "" + BROADCAST, "" + HTTP, "2")
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        await("the stand-in server listens", () -> {
            try (Socket probe = new Socket("127.0.0.1", HTTP)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    static void start() {
        Headless.main(new String[]{"--appclassloader", "system", MobileMIDlet.class.getName()});
        await("the login form", () -> current() == LoginController.loginForm);
    }

    /** Starts the MIDlet again in the same host, with the record stores it left behind. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        await("the login form", () -> current() == LoginController.loginForm);
    }

    static void pause() {
        MIDletBridge.getMIDletAccess().pauseApp();
    }

    static void resume() throws Exception {
        MIDletBridge.getMIDletAccess().startApp();
    }

    static boolean destroyed() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof MobileMIDlet);
    }

    static Displayable current() {
        return MobileMIDlet.display.getCurrent();
    }

    static void await(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 25000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("waited in vain for " + what + "; showing " + current());
    }

    static void awaitScreen(Class<?> screen) {
        await(screen.getSimpleName(), () -> screen.isInstance(current()));
    }

    static void command(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    static void dismiss() throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(current())).commandAction(Alert.DISMISS_COMMAND, current());
        await("the alert to go", () -> !(current() instanceof Alert));
    }

    /** Paints the current canvas as the screen would; the canvases work out their selection there. */
    static void look() throws Exception {
        Canvas canvas = (Canvas) current();
        onEventThread(canvas.getClass().getDeclaredMethod("paint", Graphics.class), canvas,
                Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    static void key(int keyCode) throws Exception {
        onEventThread(Canvas.class.getDeclaredMethod("keyPressed", int.class), current(), keyCode);
    }

    /** Runs a key press or paint on the phone's event thread, as the phone does, so that it never overlaps the phone's own paints. */
    private static void onEventThread(Method method, Object canvas, Object argument) throws Exception {
        method.setAccessible(true);
        CompletableFuture<Object> done = new CompletableFuture<>();
        MobileMIDlet.display.callSerially(() -> {
            try {
                done.complete(method.invoke(canvas, argument));
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(25, TimeUnit.SECONDS);
    }

    static void gameKey(int gameAction) throws Exception {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    static String alertText() {
        awaitScreen(Alert.class);
        return ((Alert) current()).getString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(int item, String text) {
        ((TextField) ((Form) current()).get(item)).setString(text);
    }

    /** Connection Settings, the mode, then More: streaming takes IP and ports, polling two URLs. */
    static void settings(int mode, String... values) throws Exception {
        command("Connection Settings");
        await("the settings form", () -> ((Form) current()).get(2) instanceof ChoiceGroup);
        ((ChoiceGroup) ((Form) current()).get(2)).setSelectedIndex(mode, true);
        command("More");
        await("the More form", () -> current() != null && ((Form) current()).get(2) instanceof TextField);
        for (int i = 0; i < values.length; i++) {
            type(2 + i, values[i]);
        }
        command("Ok");
        await("the login form", () -> current() == LoginController.loginForm);
    }

    /** The form shown takes typed keys: once its events have run, one of its fields has the focus. */
    static void assertFocused(Form form) throws Exception {
        Thread.sleep(500);
        assertTrue("no focused item", (Integer) field(form, "focusItemIndex") >= 0);
    }

    static void logIn(String clientId, String userKey) throws Exception {
        type(2, clientId);
        type(3, userKey);
        command("Ok");
    }

    static void logInStreaming() throws Exception {
        settings(1, "127.0.0.1", "" + INTERACTIVE, "" + BROADCAST);
        logIn("DEMO", "1234");
        awaitScreen(MarketWatchCanvas.class);
    }

    static void logInPolling() throws Exception {
        settings(0, URL, URL);
        logIn("DEMO", "1234");
        awaitScreen(MarketWatchCanvas.class);
    }

    /** The prices and update times shown for these watch-list rows ("SCRIP^N" or "SCRIP^B"), or null while one has none. */
    static String prices(String... rows) {
        java.util.Hashtable<?, ?> shown = field(AppConfig.mainScreen, "scripMap");
        StringBuilder all = new StringBuilder();
        for (String row : rows) {
            MarketWatchPacket quote = (MarketWatchPacket) shown.get(row);
            if (quote == null || "".equals(quote.price)) {
                return null;
            }
            all.append(quote.price).append(' ').append(quote.lastUpdate).append(' ');
        }
        return all.toString();
    }

    /** Waits until one of these rows shows another price than it does now. */
    static void awaitNewPrices(String what, String... rows) {
        String before = prices(rows);
        await(what, () -> !java.util.Objects.equals(before, prices(rows)));
    }

    /** Moves the market watch selection to the row of this scrip (or index). */
    static void select(String scrip) throws Exception {
        for (int i = 0; i < 10; i++) {
            gameKey(Canvas.UP);
        }
        look();
        for (int i = 0; i < 10 && !scrip.equals(AppConfig.mainScreen.selectedSymbol); i++) {
            gameKey(Canvas.DOWN);
            look();
        }
        assertEquals(scrip, AppConfig.mainScreen.selectedSymbol);
    }

    /** Opens the futures screen of this watch-list scrip and selects the contract of this expiry. */
    static void openContract(String scrip, String expiry) throws Exception {
        select(scrip);
        command("View Future Contracts");
        awaitScreen(FuturesWatchCanvas.class);
        await("the contracts", () -> ((java.util.Hashtable<?, ?>) field(current(), "contractsByKey")).size() == 3);
        look();
        for (int i = 0; i < 5; i++) {
            gameKey(Canvas.UP);
        }
        for (int i = 0; i < 3 && !expiry.equals(((String[][]) field(current(), "contractCells"))[FuturesWatchCanvas.selectedRow][0]); i++) {
            gameKey(Canvas.DOWN);
        }
        assertEquals(expiry, ((String[][]) field(current(), "contractCells"))[FuturesWatchCanvas.selectedRow][0]);
    }

    /** From a contract row: its details, then its order book, then the market watch; each must keep up to date. */
    static void viewContractDetailsThenOrderBookThenMarketWatch(String scrip, String expiry, String firstBuyQuantity) throws Exception {
        openContract(scrip, expiry);
        command("Get Details");
        awaitScreen(MarketDetailCanvas.class);
        String[] values = field(current(), "values");
        await("the contract's details", () -> Float.parseFloat(values[1]) > 2000);
        String first = values[1] + values[3];
        await("new details", () -> !first.equals(values[1] + values[3]));
        command("View Order Book");
        awaitScreen(QuoteCanvas.class);
        QuoteCanvas book = (QuoteCanvas) current();
        await("the contract's order book", () -> ((java.util.Vector<?>) field(book, "buyEntries")).size() == 10);
        assertEquals(firstBuyQuantity, ((java.util.Vector<?>) field(book, "buyEntries")).elementAt(1));
        String time = field(book, "lastUpdateTime");
        await("a new order book", () -> !time.equals(field(book, "lastUpdateTime")));
        command("Market Watch");
        awaitScreen(MarketWatchCanvas.class);
        awaitNewPrices("quotes after the contract's screens", scrip + "^N");
    }

    /** Searches from the search form; gives the result rows as "EXCH SCRIP", or the alert's text. */
    static String search(String by, String text) throws Exception {
        if (current() instanceof ResultsScreen) {
            command("Back");
        }
        await("the search form", Phone::showsSearch);
        type(3, text);
        command(by);
        await("the results", () -> current() instanceof ResultsScreen || current() instanceof Alert);
        if (current() instanceof Alert) {
            String message = alertText();
            dismiss();
            return message;
        }
        look();
        List<String> rows = new ArrayList<>();
        for (String[] row : (String[][]) field(current(), "watchRows")) {
            rows.add(row[0] + " " + row[row.length - 1]);
        }
        return rows.toString();
    }

    static boolean showsSearch() {
        return current() instanceof Form && ((Form) current()).size() == 5 && "     Search : ".equals(((Form) current()).get(3).getLabel());
    }

    /** The user's watch list as the stand-in holds it, read with a polling login. */
    static String serverWatchList(String clientId, String userKey) throws Exception {
        try (InputStream in = new java.net.URL(URL + "/MPIB/mpibRequest.jsp?operation=5&userKey=" + clientId + "&password=" + userKey + "&isReg=Y").openStream()) {
            return new String(in.readAllBytes());
        }
    }

    static void assertShowing(Class<?> screen) {
        assertTrue("showing " + current(), screen.isInstance(current()));
    }
}
