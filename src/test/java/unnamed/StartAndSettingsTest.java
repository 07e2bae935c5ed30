/*
 * Drives one run of the MIDlet through steps that share its state: NAME_ASCENDING makes step01 to
 * step05 run in that order, so each starts on the screen the one before left. Before checking
 * settings, the steps null the config fields or restart the phone, so the values asserted can only
 * come from what an earlier step saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, login form checks, Connection Settings saved and read back at the next start, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndSettingsTest {

    @BeforeClass
    public static void startThePhone() {
        start();
    }

    @Test
    public void step01_loginFormAsksForBothFields() throws Exception {
        // The first item is a VersionItem; the Client ID that the next lines type into sits at
        // index 2.
        assertTrue(LoginController.loginForm.get(0) instanceof VersionItem);
        // With both fields empty the Client ID check runs first, so its alert shows before the
        // User Key one.
        command("Ok");
        assertEquals("Kindly enter Client ID.", alertText());
        dismiss();
        type(2, "DEMO");
        command("Ok");
        assertEquals("Kindly enter User Key.", alertText());
        dismiss();
        java.util.List<Object> lines = new java.util.ArrayList<>();
        // A wrap width of one letter plus two pixels is expected to leave no room for "a b" on one
        // line, so each word comes out alone.
        for (WordWrapEnumeration wrap = new WordWrapEnumeration(AppConfig.smallFont, "a b", AppConfig.smallFont.stringWidth("a") + 2); wrap.hasMoreElements(); ) {
            lines.add(wrap.nextElement());
        }
        assertEquals("[a, b]", lines.toString());
    }

    @Test
    public void step02_streamingSettingsRefuseANonNumericPort() throws Exception {
        command("Connection Settings");
        await("the settings form", () -> current() != LoginController.loginForm);
        command("More");
        await("the More form", () -> ((Form) current()).size() == 6);
        type(2, "127.0.0.2");
        type(3, "-4");
        command("Ok");
        // The refused Ok shows its warning as the More form's sixth item and leaves serverPort at
        // 41599, so nothing was saved.
        assertEquals("Kindly enter numeric values.", field(((Form) current()).get(5), "text"));
        assertEquals("41599", AppConfig.serverPort);
        type(3, "4100");
        type(4, "4200");
        command("Ok");
        await("the login form", () -> current() == LoginController.loginForm);
    }

    @Test
    public void step03_streamingSettingsAreReadBackAtTheNextStart() throws Exception {
        // Clearing all three fields first means the values asserted after restart must have been
        // read back from storage.
        AppConfig.serverHost = AppConfig.serverPort = AppConfig.broadcastPort = null;
        restart();
        assertEquals("127.0.0.2 4100 4200", AppConfig.serverHost + " " + AppConfig.serverPort + " " + AppConfig.broadcastPort);
        assertEquals(1, AppConfig.connectionState);
    }

    @Test
    public void step04_pollingSettingsAreReadBackAtTheNextStart() throws Exception {
        settings(0, "127.0.0.3:81", "http://127.0.0.3:82");
        assertEquals("the polls read the saved URL", "http://127.0.0.3:81", LoginController.interactiveIpField.getString());
        // Opening the settings and cancelling must keep the polling values, which the restart
        // below reads back with connectionState 0.
        command("Connection Settings");
        await("the settings form", () -> current() != LoginController.loginForm);
        command("Cancel");
        await("the login form", () -> current() == LoginController.loginForm);
        restart();
        assertEquals(0, AppConfig.connectionState);
        assertEquals("http://127.0.0.3:81", LoginController.interactiveIpField.getString());
        assertEquals("http://127.0.0.3:82", LoginController.broadcastIpField.getString());
    }

    @Test
    public void step05_exitEndsTheMidlet() throws Exception {
        command("Exit");
        await("the MIDlet to end", Phone::destroyed);
    }
}
