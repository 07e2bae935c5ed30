/*
 * Builds the login, connection-settings and extra-settings forms and fills them from two record
 * stores: the saved client ID and key, and the saved connection mode with its hosts or ports. It
 * then handles every command on those three forms. Choosing OK on the login form in polling mode
 * (connectionState 0) shows a splash screen and runs this object's run on a new thread. run posts
 * the HTTP login, fills the shared nseSymbols and bseSymbols vectors, saves the session record and
 * hands over to QuoteUpdater; streaming mode (1) hands over to LoginThread instead. When
 * AppConfig.reconnecting is set, the constructor skips building the forms and restores the screen
 * named by AppConfig.currentScreen.
 */
package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/********************************************************************************* 
-----------------------------------------------------------------------------------
 * Manages initial user login screen. Here user enters client ID and its corresponding Key.
 * Apart from this , reconnection to the server is also managed here.
----------------------------------------------------------------------------------*/


public final class LoginController extends Thread implements CommandListener {

    /**
     * Owning MIDlet, passed on to the splash screen, message canvases and LoginThread and
     * QuoteUpdater, and used to exit.
     */
    MobileMIDlet midlet;

    private static final Command okCommand = new Command("Ok", Command.OK, 2);
    private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private static final Command cancelCommand = new Command("Cancel", Command.BACK, 1);
    private static final Command connectionSettingsCommand = new Command("Connection Settings", Command.OK, 3);
    private static final Command reRegisterCommand = new Command("ReRegister", Command.OK, 4);
    private static final Command moreCommand = new Command("More", Command.ITEM, 2);
    /**
     * The forms are static so that an instance created during reconnection, which skips building
     * them, can still show the forms that an earlier instance built.
     */
    public static Form loginForm;
    private static Form settingsForm;
    private static Form moreForm;
    private HttpClient fetcher;
    private TextField userKeyField;
    private TextField clientIdField;
    public static TextField broadcastIpField;
    public static TextField interactiveIpField;
    /**
     * Shared helper used for every read and write of the login and detail record stores.
     */
    public static RecordStoreHelper recordHelper = new RecordStoreHelper();
    public static ResponseParser dataRequest;
    /**
     * Filled from the login fields on OK and read by run, which sends them in the login request
     * and saves them.
     */
    public static String clientId = "";
    public static String userKey = "";
    /**
     * Sent as isReg=Y or isReg=N in the login request; it is set only while the saved login record
     * is restored.
     */
    private boolean registering = false;
    /**
     * Result of the port character check in saveConnectionSettings, read right after that check.
     */
    private boolean portsNumeric;
    /**
     * Filled by collectSymbols after a successful polling login, and read by MarketWatchUpdateTask
     * to build each quote request.
     */
    public static Vector nseSymbols;
    public static Vector bseSymbols;
    private ChoiceGroup broadcastModeGroup;
    private String ipAddress;
    private String interactivePort;
    private String broadcastPort;
    /**
     * Fields for streaming mode, shown only on the extra-settings form and filled from AppConfig
     * each time before they are shown or saved.
     */
    private TextField ipField = new TextField("IP  Address         : ", AppConfig.serverHost, 25, TextField.ANY);
    private TextField interactivePortField = new TextField("Interactive PORT : ", AppConfig.serverPort, 5, TextField.NUMERIC);
    private TextField broadcastPortField = new TextField("Broadcast  PORT : ", AppConfig.broadcastPort, 5, TextField.NUMERIC);

    public LoginController(MobileMIDlet mid) {

        midlet = mid;

        // On a first start, build all the forms and restore the saved values. While reconnecting,
        // keep the existing forms and only return the user to the screen they were on.
        if (!AppConfig.reconnecting) {

            nseSymbols = new Vector();
            bseSymbols = new Vector();
            loginForm = new Form("");
            settingsForm = new Form("");
            loginForm.setTitle(null);
            settingsForm.setTitle(null);
            moreForm = new Form("");

            // The login record has the form clientId;userKey;..., as written by run after a
            // successful login.
            RecordStoreHelper.openLoginStore();

            if (RecordStoreHelper.hasRecords(AppConfig.loginStore)) {

                registering = true;
                String data = "";

                try {
                    data = recordHelper.readLastRecord(AppConfig.loginStore);
                } catch (Exception ex) {
                }

                int pos;
                // Example: the record "C1;42;NSE..." gives cID "C1", then data becomes "42;NSE..."
                // and uKey becomes "42".
                if ((pos = data.indexOf(";")) != -1) {
                    String cID = data.substring(0, pos);
                    data = data.substring(pos + 1, data.length());
                    pos = data.indexOf(";");
                    String uKey = data.substring(0, pos);

                    // A saved record that parses marks the user as registered for LoginThread,
                    // whatever the two values hold.
                    LoginThread.registered = true;
                    clientIdField = new TextField("Client ID   :", cID, 15, TextField.UNEDITABLE);
                    userKeyField = new TextField("User Key :", uKey, 15, TextField.UNEDITABLE | TextField.SENSITIVE);

                    // The fields made just above are replaced here. A non-empty saved value gets a
                    // locked field, and an empty one gets an editable field and clears
                    // registering. The key check runs last, so its result is the one that decides
                    // registering.
                    if (cID.length() > 0) {
                        clientIdField = new TextField("Client ID   :", cID, 15, TextField.UNEDITABLE);
                        registering = true;
                    } else {
                        clientIdField = new TextField("Client ID   :", "", 15, TextField.ANY);
                        registering = false;
                    }

                    if (uKey.length() > 0) {
                        userKeyField = new TextField("User Key :", uKey, 15, TextField.UNEDITABLE | TextField.SENSITIVE);
                        registering = true;
                    } else {
                        userKeyField = new TextField("User Key :", "", 15, TextField.SENSITIVE | TextField.NUMERIC);
                        registering = false;
                    }

                    // ReRegister is offered only when a saved login record could be parsed.
                    loginForm.addCommand(reRegisterCommand);
                } else {
                    clientIdField = new TextField("Client ID   :", "", 15, TextField.ANY);
                    userKeyField = new TextField("User Key :", "", 15, TextField.SENSITIVE | TextField.NUMERIC);
                }
            } else {
                clientIdField = new TextField("Client ID   :", "", 15, TextField.ANY);
                userKeyField = new TextField("User Key :", "", 15, TextField.SENSITIVE | TextField.NUMERIC);
            }

            // The login store is closed before the detail store is opened. Close errors are
            // ignored, so a missing or unopened store does not stop the form from being built.
            try {
                AppConfig.loginStore.closeRecordStore();
            } catch (Exception ex) {
            }

            RecordStoreHelper.openDetailStore();

            // The detail record is either Delay;interactiveUrl;broadcastUrl or
            // Live;host;interactivePort;broadcastPort, as written by commandAction and
            // saveConnectionSettings.
            if (RecordStoreHelper.hasRecords(AppConfig.detailStore)) {

                String data = "";

                try {
                    data = recordHelper.readLastRecord(AppConfig.detailStore);
                } catch (Exception ex) {
                }

                int position = data.indexOf(";");
                String mode = data.substring(0, position);
                data = data.substring(position + 1, data.length());
                position = data.indexOf(";");
                String interactive = data.substring(0, position);
                // In the Live form, broadcast still holds both ports. For example, "Live;h;80;81"
                // gives interactive "h" and broadcast "80;81", which is split further below.
                String broadcast = data.substring(position + 1, data.length());

                // "Delay" selects polling (state 0) and restores the two URLs. Any other mode
                // selects streaming (state 1): it uses one host for both the interactive and
                // broadcast connections and leaves the URL fields at their default value.
                if ("Delay".equals(mode)) {
                    AppConfig.connectionState = 0;
                    interactiveIpField = new TextField("Interactive IP :", interactive, 50, TextField.ANY);
                    broadcastIpField = new TextField("Broadcast IP   :", broadcast, 70, TextField.ANY);
                } else {
                    AppConfig.connectionState = 1;
                    AppConfig.serverHost = interactive;
                    AppConfig.broadcastHost = interactive;
                    position = broadcast.indexOf(";");
                    // Continuing the example, "80;81" sets serverPort to "80" and broadcastPort to
                    // "81".
                    AppConfig.serverPort = broadcast.substring(0, position);
                    AppConfig.broadcastPort = broadcast.substring(position + 1, broadcast.length());
                    interactiveIpField = new TextField("Interactive IP :", "http://mobile.tradeapp.example", 50, TextField.ANY);
                    broadcastIpField = new TextField("Broadcast IP   :", "http://mobile.tradeapp.example", 70, TextField.ANY);
                }
            } else {
                interactiveIpField = new TextField("Interactive IP :", "http://mobile.tradeapp.example", 50, TextField.ANY);
                broadcastIpField = new TextField("Broadcast IP   :", "http://mobile.tradeapp.example", 70, TextField.ANY);
            }

            try {
                AppConfig.detailStore.closeRecordStore();
            } catch (Exception ex) {
            }
            // The login form is rebuilt in a fixed order: a version item, a mode item, the client
            // ID, the key and a closing mode item.
            loginForm.deleteAll();
            loginForm.append(new VersionItem(""));
            loginForm.append(new BroadcastModeItem("", 40));
            loginForm.append(clientIdField);
            loginForm.append(userKeyField);
            loginForm.append(new BroadcastModeItem("", 1));
            // Puts focus on the client ID field when the form is shown.
            MobileMIDlet.display.setCurrentItem(clientIdField);
            loginForm.addCommand(okCommand);
            loginForm.addCommand(exitCommand);
            loginForm.addCommand(connectionSettingsCommand);
            // This one listener serves all three forms; commandAction tells them apart by
            // comparing the Displayable passed in.
            loginForm.setCommandListener(this);
            MobileMIDlet.display.setCurrent(loginForm);
        } else if (AppConfig.connectionState == 1) {
            AppConfig.loggedIn = true;
            AppConfig.reconnecting = false;
            new PacketDispatcherThread();
            if (AppConfig.currentScreen.equals("LoginScreen")) {
                MobileMIDlet.display.setCurrent(loginForm);
            } else if (AppConfig.currentScreen.equals("MsgScreen")) {
                MobileMIDlet.display.setCurrent(new MessageCanvas(MobileMIDlet.display, AppConfig.disconnectedMessage));
            } else if (AppConfig.currentScreen.equals("MktWatch")) {
                MarketWatchCanvas.openMarketWatch();
                MobileMIDlet.display.setCurrent(AppConfig.mainScreen);
            } else if (AppConfig.currentScreen.equals("GetDetail")) {
                AppConfig.detailsScreen.requestDetails();
                MobileMIDlet.display.setCurrent(AppConfig.detailsScreen);
            } else if (AppConfig.currentScreen.equals("OrdBook")) {
                AppConfig.orderBookScreen.requestOrderBook();
                MobileMIDlet.display.setCurrent(AppConfig.orderBookScreen);
            } else if (AppConfig.currentScreen.equals("Delete")) {
                MarketWatchCanvas.openMarketWatch();
                MobileMIDlet.display.setCurrent(AppConfig.mainScreen);
            } else if (AppConfig.currentScreen.equals("SrhForm")) {
                new SearchItem("", AppConfig.mainScreen, MobileMIDlet.display);
            } else if (AppConfig.currentScreen.equals("futContracts")) {
                AppConfig.futuresScreen.requestFutContracts();
                MobileMIDlet.display.setCurrent(AppConfig.futuresScreen);
            }
        } else if (AppConfig.connectionState == 0) {
            AppConfig.reconnecting = false;

            if (AppConfig.currentScreen.equals("LoginScreen")) {
                MobileMIDlet.display.setCurrent(loginForm);
            } else if (AppConfig.currentScreen.equals("MsgScreen")) {
                MobileMIDlet.display.setCurrent(new MessageCanvas(MobileMIDlet.display, AppConfig.disconnectedMessage));
            } else if (AppConfig.currentScreen.equals("MktWatch")) {
                QuoteUpdater.activeFlag = 1;
                MobileMIDlet.display.setCurrent(AppConfig.mainScreen);
            } else if (AppConfig.currentScreen.equals("GetDetail")) {
                QuoteFetcher.enabled = 1;
                MobileMIDlet.display.setCurrent(AppConfig.detailsScreen);
            } else if (AppConfig.currentScreen.equals("OrdBook")) {
                QuotePollingThread.enabled = 1;
                MobileMIDlet.display.setCurrent(AppConfig.orderBookScreen);
            } else if (AppConfig.currentScreen.equals("Delete")) {
                MobileMIDlet.display.setCurrent(AppConfig.mainScreen);
            } else if (AppConfig.currentScreen.equals("SrhForm")) {
                new SearchItem("", AppConfig.mainScreen, MobileMIDlet.display);
            } else if (AppConfig.currentScreen.equals("futContracts")) {
                ConnectionManager.enabled = 1;
                MobileMIDlet.display.setCurrent(AppConfig.futuresScreen);
            }
        }

        // The settings form is rebuilt on every construction, including during reconnection, so
        // its choice matches the current connectionState.
        settingsForm.deleteAll();
        settingsForm.append(new VersionItem(""));
        settingsForm.append(new BroadcastModeItem("Connection Settings", 30));
        String[] modes = new String[]{"Polling", "Streaming"};
        broadcastModeGroup = new ChoiceGroup("Broadcast mode", Choice.EXCLUSIVE, modes, null);
        // The choice index equals the connectionState value (0 for Polling, 1 for Streaming), so
        // the selection is set straight from the state and later read back into it.
        broadcastModeGroup.setSelectedIndex(1, true);

        if (AppConfig.connectionState == 0) {
            broadcastModeGroup.setSelectedIndex(0, true);
        } else {
            broadcastModeGroup.setSelectedIndex(1, true);
        }
        settingsForm.append(broadcastModeGroup);
        settingsForm.addCommand(okCommand);
        settingsForm.addCommand(cancelCommand);
        settingsForm.addCommand(moreCommand);
        settingsForm.setCommandListener(this);
    }

    /****************************************************************************
     * Handles commands on the login and connection settings screens
     ***************************************************************************/

    public final void commandAction(Command c, Displayable s) {

        // The login OK checks that both values are present, then branches on the mode chosen on
        // the settings form, not on the mode restored from the store.
        if (c == okCommand && s == loginForm) {

            clientId = clientIdField.getString().trim();
            userKey = userKeyField.getString().trim();

            if (clientId.equals("")) {
                showError("Kindly enter Client ID.");
                return;
            }

            if (userKey.equals("")) {
                showError("Kindly enter User Key.");
                return;
            }

            // Selecting a mode on the settings form takes effect only here or on the settings OK;
            // merely changing the choice does nothing.
            AppConfig.connectionState = broadcastModeGroup.getSelectedIndex();

            if (AppConfig.connectionState == 0) {
                // The request is built from the polling interactive URL, operation=8 and the
                // URL-encoded client ID.
                dataRequest = new ResponseParser(new StringBuffer().append(interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString(), new StringBuffer().append("operation=8&sClientID=").append(QuoteUpdater.urlEncode(clientId)).toString());
                SplashCanvas splashCanvas = new SplashCanvas(midlet);
                MobileMIDlet.display.setCurrent(splashCanvas);
                // The HTTP login runs on a separate thread so that commandAction returns and the
                // splash screen can be shown while the request is in progress.
                Thread newdata = new Thread(this);
                newdata.start();
            } else if (AppConfig.connectionState == 1) {                

                try {
                    SplashCanvas splashCanvas = new SplashCanvas(midlet);
                    MobileMIDlet.display.setCurrent(splashCanvas);
                    // Constructing LoginThread is the only step taken here, and no reference to it
                    // is kept.
                    LoginThread login = new LoginThread(midlet);                    
                } catch (Exception e) {
                    // Any exception raised while starting the streaming login replaces the splash
                    // with a message showing the exception and its text.
                    MobileMIDlet.display.setCurrent(new MessageCanvas(MobileMIDlet.display,"Error : "+e+" : "+e.getMessage()));
                }
            }
        } else if (c == exitCommand && s == loginForm) {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } else if (c == connectionSettingsCommand && s == loginForm) {
            MobileMIDlet.display.setCurrentItem(broadcastModeGroup);
            MobileMIDlet.display.setCurrent(settingsForm);
        } else if (c == reRegisterCommand && s == loginForm) {
            // Each ReRegister command appends another ReRegisterItem to the end of the login form.
            ReRegisterItem reRegisterItem = new ReRegisterItem(this, MobileMIDlet.display, recordHelper);
            loginForm.append(reRegisterItem);
        } else if (c == okCommand && s == settingsForm) {
            AppConfig.connectionState = broadcastModeGroup.getSelectedIndex();
            if (AppConfig.connectionState == 0) {
                String interactive = interactiveIpField.getString().trim();
                if (!interactive.startsWith("http://") && !interactive.startsWith("https://")) {
                    interactive = new StringBuffer().append("http://").append(interactive).toString();
                }

                String broadcast = broadcastIpField.getString().trim();
                if (!broadcast.startsWith("http://") && !broadcast.startsWith("https://")) {
                    broadcast = new StringBuffer().append("http://").append(broadcast).toString();
                }
                interactiveIpField.setString(interactive);
                broadcastIpField.setString(broadcast);

                try {
                    // The store is deleted and recreated so that it holds only this one record,
                    // which the constructor reads back as the last record on the next start.
                    // Errors are ignored, and the login form is shown either way.
                    RecordStore.deleteRecordStore("clientDetail");
                    RecordStoreHelper.openDetailStore();
                    recordHelper.appendRecord(AppConfig.detailStore, new StringBuffer().append("Delay;").append(interactive).append(";").append(broadcast).toString());
                    AppConfig.detailStore.closeRecordStore();
                } catch (Exception exce) {
                }
                MobileMIDlet.display.setCurrent(loginForm);
            } else if (AppConfig.connectionState == 1) {
                // In streaming mode the fields are reloaded from AppConfig before saving, so this
                // saves the current configuration and not edits, since those fields are not on
                // this form. The boolean result is ignored here.
                ipField.setString(AppConfig.serverHost);
                interactivePortField.setString(AppConfig.serverPort);
                broadcastPortField.setString(AppConfig.broadcastPort);
                saveConnectionSettings();
                MobileMIDlet.display.setCurrent(loginForm);
            }
        } else if (c == cancelCommand && s == settingsForm) {
            MobileMIDlet.display.setCurrent(loginForm);
        } else if (c == moreCommand && s == settingsForm) {
            // The mode chosen on the settings form is applied as soon as More is pressed, and it
            // decides which fields the extra-settings form shows.
            AppConfig.connectionState = broadcastModeGroup.getSelectedIndex();

            moreForm.deleteAll();
            moreForm.setTitle(null);
            moreForm.append(new VersionItem(""));
            moreForm.append(new BroadcastModeItem("Connection Settings", 31));

            // Polling mode shows the shared URL fields. Streaming mode shows the IP and two port
            // fields followed by an empty string item at index 5 (version 0, mode item 1, IP 2,
            // ports 3 and 4). saveConnectionSettings replaces that item with its error text.
            if (AppConfig.connectionState == 0) {
                moreForm.append(LoginController.interactiveIpField);
                moreForm.append(LoginController.broadcastIpField);
                MobileMIDlet.display.setCurrentItem(LoginController.interactiveIpField);
            } else if (AppConfig.connectionState == 1) {
                ipField.setString(AppConfig.serverHost);
                interactivePortField.setString(AppConfig.serverPort);
                broadcastPortField.setString(AppConfig.broadcastPort);
                moreForm.append(ipField);
                moreForm.append(interactivePortField);
                moreForm.append(broadcastPortField);
                moreForm.append("");
                MobileMIDlet.display.setCurrentItem(ipField);
            }
            moreForm.addCommand(okCommand);
            moreForm.addCommand(cancelCommand);
            moreForm.setCommandListener(this);
            MobileMIDlet.display.setCurrent(moreForm);
        } else if (c == okCommand && s == moreForm) {
            // The mode used here is the connectionState that was set when More was pressed.
            if (AppConfig.connectionState == 0) {
                String interactive = interactiveIpField.getString().trim();
                if (!interactive.startsWith("http://") && !interactive.startsWith("https://")) {
                    interactive = new StringBuffer().append("http://").append(interactive).toString();
                }

                String broadcast = broadcastIpField.getString().trim();
                if (!broadcast.startsWith("http://") && !broadcast.startsWith("https://")) {
                    broadcast = new StringBuffer().append("http://").append(broadcast).toString();
                }
                interactiveIpField.setString(interactive);
                broadcastIpField.setString(broadcast);

                try {
                    RecordStore.deleteRecordStore("clientDetail");
                    RecordStoreHelper.openDetailStore();
                    recordHelper.appendRecord(AppConfig.detailStore, new StringBuffer().append("Delay;").append(interactive).append(";").append(broadcast).toString());
                    AppConfig.detailStore.closeRecordStore();
                } catch (Exception exce) {
                }
            } else if (AppConfig.connectionState == 1 && !saveConnectionSettings()) {
                return;
            }
            MobileMIDlet.display.setCurrent(loginForm);
        } else if (c == cancelCommand && s == moreForm) {
            MobileMIDlet.display.setCurrent(loginForm);
        }
    }

    /**************************************************************************
     * Logs in and fetches user symbols info from the server
     **************************************************************************/

    public final void run() {
        try {

            String host = "";
            fetcher = new HttpClient();
            host = interactiveIpField.getString().trim();
            if (!host.startsWith("http://") && !host.startsWith("https://")) {
                host = new StringBuffer().append("http://").append(host).toString();
            }
            // The login request is operation=5. The client ID is sent as userKey, the user key as
            // password (both URL-encoded), and isReg says whether saved credentials were loaded.
            String response = HttpClient.fetch(new StringBuffer().append(host).append("/MPIB/mpibRequest.jsp?").toString(), new StringBuffer().append("operation=5&userKey=").append(QuoteUpdater.urlEncode(clientId)).append("&password=").append(QuoteUpdater.urlEncode(userKey)).append("&isReg=").append(registering ? "Y" : "N").toString());


            // The response is read by its prefix: "S^" carries the symbol list, "F^" carries a
            // message from the server to show, a blank response is treated as a connection
            // failure, and anything else gets a generic retry message.
            if (response.trim().startsWith("S^")) {
                // Only the effect on the shared symbol vectors is used; the combined string that
                // is returned is discarded.
                collectSymbols(response.substring(2));
                AppConfig.currentScreen = "MktWatch";
                // The saved record is clientId;userKey;payload. The constructor reads back its
                // first two fields on the next start.
                String sessionData = new StringBuffer().append(clientId).append(";").append(userKey).append(";").append(response.substring(2)).toString();
                AppConfig.clientKey = clientId;
                AppConfig.userKey = userKey;
                try {
                    // Deleting the store first leaves a single current login record for
                    // readLastRecord to find.
                    RecordStore.deleteRecordStore("clientLogin");
                    RecordStoreHelper.openLoginStore();
                    recordHelper.appendRecord(AppConfig.loginStore, sessionData);
                    AppConfig.loginStore.closeRecordStore();
                } catch (Exception exce) {
                }
                AppConfig.currentScreen = "MktWatch";
                // QuoteUpdater takes over polling with the saved session data. The market watch
                // screen is then replaced by MarketWatchUpdateTask on its first response.
                QuoteUpdater login = new QuoteUpdater(midlet, sessionData);

            } else if (response.trim().startsWith("F^")) {
                MobileMIDlet.display.setCurrent(new MessageCanvas(midlet, MobileMIDlet.display, response.substring(2)));
            } else if (response.trim().equalsIgnoreCase("")) {
                MobileMIDlet.display.setCurrent(new MessageCanvas(midlet, MobileMIDlet.display, "Unable to login, Check your GPRS connection"));
                return;
            } else {
                MobileMIDlet.display.setCurrent(new MessageCanvas(midlet, MobileMIDlet.display, "Unable to login, Please try again."));
                return;
            }
        } catch (Exception e) {
            // Any failure in the request or in parsing it is shown to the user as the exception's
            // text.
            e.printStackTrace();
            MobileMIDlet.display.setCurrent(new MessageCanvas(midlet, MobileMIDlet.display, e.toString()));
        }
    }

    /**************************************************************************
     * Parses user information / symbols obtained from server
     **************************************************************************/
    private static String collectSymbols(String str) {

        // Splits the payload on '^' into a fixed array of 20 entries, and any text after the last
        // '^' is dropped. For example, "ABC,NSE^XYZ,BSE^" adds ABC to nseSymbols and XYZ to
        // bseSymbols and returns "NSE^ABC^BSE^XYZ^".
        int position, i = 0;
        String[] userSymbols = new String[20];
        String nSymbol = "NSE^";
        String bSymbol = "BSE^";
        String combinedSymbol;

        while ((position = str.indexOf('^')) != -1) {
            userSymbols[i] = str.substring(0, position);
            str = str.substring(position + 1, str.length());
            i++;
        }

        for (int j = 0; j < i; j++) {
            // ",NSE" is tested before ",BSE", and an entry that contains neither is skipped.
            if ((position = userSymbols[j].indexOf(",NSE")) != -1) {
                nSymbol = new StringBuffer().append(nSymbol).append(userSymbols[j].substring(0, position).trim()).append("^").toString();
                // The vectors are only appended to here; they are created empty by the constructor
                // when it is not reconnecting.
                nseSymbols.addElement(userSymbols[j].substring(0, position).trim());
            } else if ((position = userSymbols[j].indexOf(",BSE")) != -1) {
                bSymbol = new StringBuffer().append(bSymbol).append(userSymbols[j].substring(0, position).trim()).append("^").toString();
                bseSymbols.addElement(userSymbols[j].substring(0, position).trim());
            }
        }

        combinedSymbol = new StringBuffer().append(nSymbol).append(bSymbol).toString();

        return combinedSymbol;
    }

    /**************************************************************************
     * Shows an error alert that stays until dismissed
     **************************************************************************/
    private void showError(String e) {
        // An alert with a FOREVER timeout stays until the user dismisses it, after which the
        // display returns to the screen that was current, the login form.
        Alert error = new Alert("Alert", e, null, AlertType.ERROR);
        error.setTimeout(Alert.FOREVER);
        MobileMIDlet.display.setCurrent(error);
    }

    /**************************************************************************
     * Validates and stores the streaming IP and ports
     **************************************************************************/
    private boolean saveConnectionSettings() {
        // Reads the streaming IP and ports, checks them, and on success stores them in AppConfig
        // and in the detail store. It returns false and places an error message at index 5 of the
        // extra-settings form when a field is empty or a port holds a listed symbol.
        ipAddress = ipField.getString().trim();
        interactivePort = interactivePortField.getString().trim();
        broadcastPort = broadcastPortField.getString().trim();
        // Only these symbols are rejected by the check below; the port fields are also NUMERIC
        // text fields.
        String nonNumeric = "~!@#$%^&*()-_+|";

        // The loop stops at the first listed symbol found in either port. For example, "80#" makes
        // portsNumeric false, while "80" and "81" leave it true.
        for (int i = 0; i < nonNumeric.length(); i++) {
            if (interactivePort.indexOf(nonNumeric.charAt(i)) != -1
                    || broadcastPort.indexOf(nonNumeric.charAt(i)) != -1) {
                portsNumeric = false;
                break;
            } else {
                portsNumeric = true;
            }
        }
        // All three values must be non-empty before the port check result is used at all.
        if (ipAddress.length() != 0
                && interactivePort.length() != 0
                && broadcastPort.length() != 0) {
            if (!portsNumeric) {
                // Index 5 is the empty item that More appends in streaming mode, so the message
                // takes its place.
                moreForm.set(5, new MessageItem("", "Kindly enter numeric values.", 2));
                return false;
            }
            AppConfig.serverHost = ipAddress;
            AppConfig.broadcastHost = ipAddress;
            AppConfig.serverPort = interactivePort;
            AppConfig.broadcastPort = broadcastPort;
            try {
                RecordStore.deleteRecordStore("clientDetail");
                RecordStoreHelper.openDetailStore();
                // The record has the form Live;host;interactivePort;broadcastPort, which the
                // constructor splits back into host and ports. Storage errors are ignored, and the
                // method still returns true.
                recordHelper.appendRecord(AppConfig.detailStore, new StringBuffer().append("Live;").append(AppConfig.serverHost).append(";").append(AppConfig.serverPort).append(";").append(AppConfig.broadcastPort).toString());
                AppConfig.detailStore.closeRecordStore();
            } catch (Exception e) {
            }
        } else {
            moreForm.set(5, new MessageItem("", "Kindly enter IP, PORT & Display Error.", 3));
            return false;
        }
        return true;
    }
}
