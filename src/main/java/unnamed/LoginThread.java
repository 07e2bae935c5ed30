/*
 * Runs the login handshake on a background thread, using credentials copied from LoginController.
 * The thread opens the shared socket through PacketChannel and exchanges a login packet. On
 * success it stores the credentials and the keep-alive interval in AppConfig, and sends device
 * properties when not registered. It then saves the credentials and the watch list, starts the
 * receiver, dispatcher and keep-alive threads, and shows the market watch screen. Every outcome
 * cancels the splash timer. A failure shows an error alert over the login form.
 */
package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class LoginThread extends Thread implements Runnable {

    private MobileMIDlet midlet;
    private Display display;
    private String userId = "";
    private String password = "";
    /**
     * Static flag sent in the login request that also decides whether device details are reported.
     * Nothing in this class sets it to true.
     */
    protected static boolean registered = false;
    private String systemPropertyKeys[] = {
        "microedition.platform",
        "microedition.profiles",
        "microedition.configuration"
    };

    public LoginThread(MobileMIDlet midlet) {
        this.midlet = midlet;
        this.display = MobileMIDlet.display;
        userId = LoginController.clientId;
        password = LoginController.userKey;
        // A separate Thread wrapping this object is started, instead of start being called on this
        // object, so run executes once on that new thread.
        Thread t = new Thread(this);
        t.start();
    }

    public final void run() {
        try {
            PacketChannel.connect();
            LoginRequestPacket request = new LoginRequestPacket(userId, password, AppConfig.majorVersion, AppConfig.minorVersion, registered);
            // exchange returns null when the server is unreachable or the reply type is unknown.
            // Either that null or a reply of another type throws on the next lines, which lands in
            // the outer catch and shows the connection-error alert.
            LoginResponsePacket response = (LoginResponsePacket) PacketChannel.exchange(request);
            if (!response.valid) {
                showAlert(response.message);
                if (SplashCanvas.timer != null) {
                    SplashCanvas.timer.cancel();
                }
                return;
            }
            AppConfig.clientKey = userId;
            AppConfig.userKey = password;
            AppConfig.keepAliveSeconds = response.pinger;
            if (!registered) {
                String platform = System.getProperty(systemPropertyKeys[0]);
                String profiles = System.getProperty(systemPropertyKeys[1]);
                String configuration = System.getProperty(systemPropertyKeys[2]);
                MobileDetailsPacket detailsPacket = new MobileDetailsPacket(platform, profiles, configuration);
                PacketChannel.exchange(detailsPacket);
            }
            try {
                String tempList = "";
                for (int i = 0; i < response.watchList.size(); i++) {
                    // Each entry is followed by a ^ separator. For example, entries A and B give
                    // "A^B^".
                    tempList = tempList + response.watchList.elementAt(i) + "^";
                }
                // The old store is deleted before reopening, so the store keeps only the latest
                // "userId;password;list" record. Any record-store failure is ignored and login
                // continues.
                RecordStore.deleteRecordStore("clientLogin");
                RecordStoreHelper.openLoginStore();
                LoginController.recordHelper.appendRecord(AppConfig.loginStore, userId + ";" + password + ";" + tempList);
                AppConfig.loginStore.closeRecordStore();
            } catch (Exception e) {
            }
            AppConfig.currentScreen = "MktWatch";
            new SocketReceiver().start();
            AppConfig.loggedIn = true;
            new PacketDispatcherThread();
            // The keep-alive thread is stored in AppConfig, where PacketChannel.exchange clears
            // its running flag whenever a reply comes back null.
            AppConfig.keepAlive = new KeepAliveThread();
            AppConfig.mainScreen = new MarketWatchCanvas(midlet, MobileMIDlet.display, response.watchList);
            MobileMIDlet.display.setCurrent(AppConfig.mainScreen);
            if (SplashCanvas.timer != null) {
                SplashCanvas.timer.cancel();
            }
        } catch (Exception e) {
            showAlert("Connection error, check your connection settings or you can try polling option.");
            if (SplashCanvas.timer != null) {
                SplashCanvas.timer.cancel();
            }
        }
    }

    // shows an alert with the given message string
    private void showAlert(String message) {
        Alert alert = new Alert("Alert", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // The alert stays until the user dismisses it, and the login form is shown afterwards.
        display.setCurrent(alert, LoginController.loginForm);
    }
}
