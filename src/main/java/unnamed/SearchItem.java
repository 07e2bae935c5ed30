/*
 * A CustomItem that draws nothing itself but builds and owns a search Form, shows that form when
 * constructed, and handles the form's commands. Each "By ..." command stores a server search key
 * and a numeric type, then startSearch starts a thread that runs run(). run sends the key and the
 * upper-cased, URL-encoded text to the server. It splits a reply that starts with "S^" into a flat
 * vector of three-entry records, then shows a ResultsScreen or an Alert. Back sets
 * QuoteUpdater.activeFlag from 0 to 1 and returns to the parent screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class SearchItem extends CustomItem
implements Runnable, CommandListener {

    private static final Command backCommand =
            new Command("Back", Command.BACK, 6);
    private static final Command byIndexCommand =
            new Command("By Index", Command.ITEM, 1);
    private static final Command byScripCommand =
            new Command("By Scrip", Command.ITEM, 2);
    private static final Command byExchSymbolCommand =
            new Command("By Exch Symbol", Command.ITEM, 3);
    private static final Command byScripCodeCommand =
            new Command("By Scrip Code", Command.ITEM, 4);
    private static final Command byCompanyCommand =
            new Command("By Company", Command.ITEM, 5);

    private Display display;
    private Form searchForm;
    /**
     * Set from 1 to 5 by commandAction; run tests only for 5, which makes it pass true to
     * ResultsScreen.
     */
    private byte searchType;
    /**
     * Sent as the sSearchType request parameter, so it must be set before the search thread
     * starts.
     */
    private String searchKey = "";
    /**
     * These four values only feed the size hints below: height 4*15+100 = 160, width 4*45+1 = 181.
     */
    private int rowCount = 4;
    private int columnCount = 4;
    private int cellWidth = 45;
    private int cellHeight = 15;
    private MarketWatchCanvas parentScreen;
    private TextField searchField;

    public SearchItem(String label,
            MarketWatchCanvas parentScreen,
            Display display) {

        super(label);
        // Accepts at most 10 characters of any kind.
        this.searchField = new TextField("     Search : ", "", 10,
                TextField.ANY);

        this.display = display;
        this.parentScreen = parentScreen;

        AppConfig.currentScreen = "SrhForm";

        // Item positions matter: 0 version, 1 blank, 2 prompt, 3 search field, 4 blank.
        // startSearch and run replace index 4 with set(4, ...), so inserting items earlier would
        // overwrite the wrong one.
        searchForm = new Form("");
        searchForm.append(new VersionItem(""));
        searchForm.append("");
        searchForm.append(new ImageLabelItem("", "Enter search string.", AppConfig.searchIconPath));
        searchForm.append(searchField);
        searchForm.append("");

        searchForm.addCommand(backCommand);
        searchForm.addCommand(byIndexCommand);
        searchForm.addCommand(byScripCommand);
        searchForm.addCommand(byScripCodeCommand);
        searchForm.addCommand(byExchSymbolCommand);
        searchForm.addCommand(byCompanyCommand);

        searchForm.setCommandListener(this);

        showForm();
    }

    protected final void showForm() {
        display.setCurrent(searchForm);
        // Gives the text field input focus, so the user can type without navigating first.
        display.setCurrentItem(searchField);
    }

    public final void commandAction(Command command,
            Displayable nextScreen) {

        // Identity comparison works because each command is a single static instance.
        if(command == byCompanyCommand){
            searchKey = "ISM_COMPANY_NAME";
            searchType = 4;
            startSearch();
        }else if(command == byIndexCommand){
            searchKey = "index";
            searchType = 5;
            startSearch();
        }else if(command == byScripCodeCommand){
            searchKey = "ISM_EXCH_SECURITY_ID";
            searchType = 2;
            startSearch();
        }else if(command == byScripCommand){
            searchKey = "ISM_IB_SYMBOL";
            searchType = 1;
            startSearch();
        }else if(command == byExchSymbolCommand){
            searchKey = "ISM_EXCH_SYMBOL";
            searchType = 3;
            startSearch();
        }else if(command == backCommand) {
            if(QuoteUpdater.activeFlag == 0)
                QuoteUpdater.activeFlag = 1;
            AppConfig.currentScreen = "MktWatch";
            display.setCurrent(parentScreen);
        }
    }

    /**
     * Empty or whitespace-only input only shows a prompt in slot 4. Otherwise the network call
     * runs on a new thread, so the UI event thread is not blocked.
     */
    private void startSearch(){
        String searchString = searchField.getString().trim();
        if(searchString.equals("")){
            searchForm.set(4, new MessageItem("",
                    "Kindly enter search string.", 2));
        }else{
            Thread searchThr = new Thread(this);
            searchThr.start();
        }
    }

    /**
     * paint is empty, so these hints only reserve 160 by 181 pixels of space in a form.
     */
    protected final int getMinContentHeight() {
        return rowCount * cellHeight + 100;
    }

    protected final int getMinContentWidth() {
        return columnCount * cellWidth + 1;
    }

    protected final int getPrefContentHeight(int width) {
        return rowCount * cellHeight + 100;
    }

    protected final int getPrefContentWidth(int height) {
        return columnCount * cellWidth + 1;
    }

    protected final void paint(Graphics g, int w, int h) {
    }

    /**
     * Perform the network search and route the user to the result
     * screen or an error screen as appropriate.
     */
    public final void run() {
        Vector scripData;
        // The field is read again here, so the text sent is whatever it holds when the thread
        // runs.
        String searchString = searchField.getString().trim();
        String url = LoginController.interactiveIpField.getString().trim() + "/MPIB/mpibRequest.jsp?";
        // Upper-cased before encoding, so "infy" is sent as the encoded form of "INFY".
        searchString = QuoteUpdater.urlEncode(searchString.toUpperCase());
        String params = "operation=7&sSearchType=" + searchKey +
                "&sSearchString=" + searchString;
        String httpResp = HttpClient.fetch(url, params);

        // Only a reply starting with "S^" is parsed. Any other reply is compared against fixed
        // messages below.
        if (httpResp.trim().startsWith("S^")) {
            scripData = new Vector();

            // This drops the "S^" success prefix of the trimmed response.
            httpResp = httpResp.trim().substring(2);
            int removedPos;

            // tokenize: records separated by '|', fields by ','
            int nextDelim = httpResp.indexOf('|');
            while (nextDelim != -1) {
                String toSplit = httpResp.substring(0, nextDelim);
                if (toSplit != null && toSplit.length() > 0) {
                    int nextSplit = toSplit.indexOf(',');
                    // A record with fewer than two commas adds nothing. A record with two or more
                    // commas always adds three entries, so scripData grows in steps of three.
                    // Example: "A,B,C,D" adds "A", "B" and "C,D".
                    if (nextSplit != -1 && toSplit.indexOf(',', nextSplit + 1) != -1) {

                        // Takes the first two fields, moving the cut point past each comma.
                        for (int i = 0; i < 2; i++) {
                            removedPos = nextSplit;
                            String value = toSplit.substring(0, removedPos);
                            toSplit = toSplit.substring(removedPos + 1);
                            scripData.addElement(value);
                            nextSplit = toSplit.indexOf(',');
                        }
                        // The third entry is everything after the second comma, including any
                        // further commas.
                        scripData.addElement(toSplit);
                    }
                }

                // next record
                httpResp = httpResp.substring(nextDelim + 1);
                nextDelim = httpResp.indexOf('|');
            }

            // Reached with an empty vector when no record had two commas, even though the server
            // reported success.
            if (scripData.size() <= 0) {
                Alert noData = new Alert("Alert", "No Data Found", null,
                        AlertType.ERROR);
                noData.setTimeout(Alert.FOREVER);
                display.setCurrent(noData);
            } else if (searchType == 5) {
                // Clears any earlier "Kindly enter search string." prompt before leaving the form.
                searchForm.set(4, new MessageItem("", "", 2));
                display.setCurrent(new ResultsScreen(
                        this,
                        parentScreen,
                        display,
                        scripData,
                        true));
            } else {
                searchForm.set(4, new MessageItem("", "", 2));
                display.setCurrent(new ResultsScreen(
                        this,
                        parentScreen,
                        display,
                        scripData,
                        false));

            }

        }else if(httpResp.trim().equalsIgnoreCase("Refine your search")){
            // Shows the server's own text, trimmed, rather than a fixed message.
            Alert error = new Alert("Alert", httpResp.trim(), null,
                                        AlertType.ERROR);
                error.setTimeout(Alert.FOREVER);
                display.setCurrent(error);
        }else if(httpResp.trim().equalsIgnoreCase("No data found")){
            // Matching ignores case, but the alert always shows this fixed spelling.
            Alert error = new Alert("Alert", "No data found", null,
                                        AlertType.ERROR);
                error.setTimeout(Alert.FOREVER);
                display.setCurrent(error);
        }
         else if (httpResp.trim().equalsIgnoreCase("")) {
                // An empty reply and any unrecognised reply both produce the same "Please try
                // Later" alert.
                Alert error = new Alert("Alert", "Please try Later", null,
                        AlertType.ERROR);
                error.setTimeout(Alert.FOREVER);
                display.setCurrent(error);
        }else {
            Alert error = new Alert("Alert", "Please try Later", null,
                        AlertType.ERROR);
                error.setTimeout(Alert.FOREVER);
                display.setCurrent(error);
        }

    }
}
