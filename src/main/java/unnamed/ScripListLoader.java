/*
 * Fetches scrip details over HTTP on a background thread started by the constructor. A reply
 * starting with S^ is split into five comma-separated fields, which build a scrip info screen
 * shown over the main market watch screen. Any other reply shows a "Please try Later" alert. The
 * field array is static, so loaders running at the same time share and overwrite it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class ScripListLoader extends Thread implements Runnable {

    private String url = "";
    private String params = "";
    private static String values[] = new String[5];

    public ScripListLoader(String url, String params) {
        this.url = url;
        this.params = params;
        // Slots are reset to empty strings, so a reply with fewer commas leaves the remaining
        // slots empty rather than stale.
        for (int i = 0; i < 5; i++) {
            values[i] = "";
        }
        Thread t = new Thread(this);
        t.start();
    }

    public final void run() {
        try {
            // Exceptions from the fetch, the parsing or the screen construction end the thread
            // silently, with no alert.
            String response = HttpClient.fetch(url, params);
            if (response.startsWith("S^")) {
                response = response.substring(2);
                int count = 0;
                // The fifth field, the company name, keeps any further commas.
                while (count < 4 && response.indexOf(",") != -1) {
                    int pos = response.indexOf(",");
                    String tempString = response.substring(0, pos);
                    response = response.substring(pos + 1, response.length());
                    values[count] = tempString;
                    count++;
                }
                // The last field loses its final character. For example, "S^A,B,C,D,E,Fx" gives A,
                // B, C, D and "E,F", while "S^A,Bx" fills only slots 0 and 1. An empty remainder
                // makes substring throw.
                values[count] = response.substring(0, response.length() - 1);

                ScripInfoResponsePacket scripInfo = new ScripInfoResponsePacket(values[0], values[1], values[2], values[3], values[4]);
                // The new canvas uses the symbol and exchange flag currently selected on the main
                // screen.
                AppConfig.scripInfoScreen = new ScripInfoCanvas(AppConfig.mainScreen, AppConfig.mainScreen.display, AppConfig.mainScreen.selectedSymbol, AppConfig.mainScreen.selectedIsNse, scripInfo, 1);
                AppConfig.mainScreen.display.setCurrent(AppConfig.scripInfoScreen);
            } else {
                Alert a = new Alert("Alert", "Please try Later", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                AppConfig.mainScreen.display.setCurrent(a);
            }
        } catch (Exception e) {
        }
    }
}
