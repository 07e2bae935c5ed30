/*
 * Asks the user to confirm removing one scrip from the market watch, then removes it. Ok takes one
 * of two routes, chosen by AppConfig.connectionState. When the state is 0, run executes on a new
 * thread and posts an HTTP request. Otherwise a DeleteScripRequest is exchanged over PacketChannel
 * on the command thread. Cancel, and each route once it gets a reply, sets currentScreen back to
 * "MktWatch" and shows a market-watch screen again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeleteConfirmCanvas extends Canvas implements Runnable, CommandListener {
  /**
   * Both commands are static and are matched by identity in commandAction.
   */
  private static final Command OkCommand = new Command("Ok", Command.OK, 1);

  private static final Command CancelCommand = new Command("Cancel",
      Command.CANCEL, 1);

  private Display display;

  private Image topLeftImage;

  private Image topRightImage;

  private Image centerImage;

  private MarketWatchCanvas previousScreen;

  private String scripName;

  private boolean isNse;

  public DeleteConfirmCanvas(String scrip, boolean nse,
      MarketWatchCanvas previousScreen, Display display) {
    this.display = display;
    this.previousScreen = previousScreen;
    scripName = scrip;
    isNse = nse;
    // Set here so packet handlers that check AppConfig.currentScreen stop updating the market watch
    // while this screen is shown.
    AppConfig.currentScreen = "Delete";
    this.addCommand(OkCommand);
    this.addCommand(CancelCommand);
    this.setCommandListener(this);
    try {
      // A failed image load is swallowed and leaves that field null. paint checks each image for
      // null and skips any that is missing.
      topLeftImage = Image.createImage(AppConfig.innerLogoPath);
    } catch (IOException ioe) {
    }
    try {
      topRightImage = Image.createImage(AppConfig.logoPath);
    } catch (IOException ioe) {
    }
    try {
      centerImage = Image.createImage(AppConfig.deleteIconPath);
    } catch (IOException ioe) {
    }
  }

  /**
   * Clears the canvas to white, draws the two logos and the delete icon, then draws the red
   * question. On a canvas 176 pixels wide, the right logo lands at x 103 and the icon's left edge
   * at 67.
   */
  protected final void paint(Graphics graphics) {
    int canvasWidth = getWidth();
    graphics.setColor(0xffffff);
    graphics.fillRect(0, 0, getWidth(), getHeight());

    if (topLeftImage != null)
      graphics.drawImage(topLeftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    if (topRightImage != null)
      graphics.drawImage(topRightImage, canvasWidth - 73, 4, Graphics.LEFT
          | Graphics.TOP);
    if (centerImage != null)
      graphics.drawImage(centerImage, getWidth() / 2 - 21, getHeight() / 6,
          Graphics.LEFT | Graphics.TOP);

    graphics.setColor(0xff0000);
    graphics.setFont(AppConfig.smallBoldFont);
    // For scrip "ABC" on NSE, the text is "ABC (NSE) ?".
    String centerText = scripName + " (" + (isNse ? "NSE" : "BSE") + ") ?";
    // Centres the text by subtracting half its pixel width from the middle of the canvas. The
    // substring spans the whole string. The text sits two fifths of the way down.
    graphics.drawString(centerText, 
            (getWidth() / 2)
                    - (graphics.getFont().stringWidth(
                    		centerText.substring(0,
                            centerText.length())) / 2), (2 * getHeight() / 5),
            Graphics.LEFT | Graphics.TOP);

  }

  public final void commandAction(Command command, Displayable screen) {
    if (command == OkCommand) {
      // State 0 selects the HTTP route. That route runs in run on its own thread, so commandAction
      // returns without waiting for the reply.
      if (AppConfig.connectionState == 0) {
        Thread deleteThread = new Thread(this);
        deleteThread.start();
      } else {

        DeleteScripRequest request = new DeleteScripRequest(scripName, isNse);
        DeleteScripResponse response = (DeleteScripResponse) PacketChannel
            .exchange(request);
        // A null reply shows the disconnected message and leaves currentScreen at "Delete". While
        // it stays "Delete", PacketDispatcherThread keeps dropping quotes.
        if (response != null) {

          // A reply that is not a success still reopens the market watch; the scrip list is just
          // left as it was.
          if (response.success)
            previousScreen.removeScrip(scripName, isNse);
          MarketWatchCanvas.openMarketWatch();
          AppConfig.currentScreen = "MktWatch";
          this.display.setCurrent(previousScreen);

        }
        else {
		    AppConfig.mainScreen.display.setCurrent(new MessageCanvas(
					  AppConfig.mainScreen.display,
						AppConfig.disconnectedMessage));

        }

      }
    } else if (command == CancelCommand) {
      if (QuoteUpdater.activeFlag == 0)
        QuoteUpdater.activeFlag = 1;

      AppConfig.currentScreen = "MktWatch";
      this.display.setCurrent(previousScreen);
    }

  }


  // Internet Delete Scrip
  public final void run() {
    // Uses the trimmed text of LoginController.interactiveIpField as the base of the URL.
    String finalUrl = LoginController.interactiveIpField.getString().trim()
        + "/MPIB/mpibRequest.jsp?";
    String response;
    String exch = null;
    // isNse picks "NSE" or "BSE". The else-if always holds when it is reached, so exch is never
    // null.
    if (isNse)
      exch = "NSE";
    else if (!isNse)
      exch = "BSE";

    // Gives operation=2&sScrip=<encoded scrip>&sExch=NSE&sClientID=<client key>. Only the scrip
    // passes through QuoteUpdater.urlEncode.
    String values = "operation=2&" + "sScrip="
        + QuoteUpdater.urlEncode(scripName) + "&" + "sExch=" + exch + "&"
        + "sClientID=" + AppConfig.clientKey;

    response = HttpClient.fetch(finalUrl, values);

    // Success is only a reply of "S", ignoring case and surrounding whitespace. On success the
    // scrip also leaves LoginController's NSE or BSE symbol list.
    if (response.trim().equalsIgnoreCase("S")) {
      AppConfig.mainScreen.removeScrip(scripName, isNse);
      if (isNse)
        LoginController.nseSymbols.removeElement(scripName);
      else
        LoginController.bseSymbols.removeElement(scripName);
      showAlert("Scrip deleted");
    } else
      showAlert("Unable to delete");
    // Runs on both outcomes, so polling resumes even after a failed delete.
    AppConfig.currentScreen = "MktWatch";
    QuoteUpdater.activeFlag = 1;
  }

  /**
   * The error alert stays until the user dismisses it. It then returns to AppConfig.mainScreen,
   * not to previousScreen.
   */
  private void showAlert(String msg) {
    Alert alert = new Alert("Alert", msg, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert, AppConfig.mainScreen);
  }

}
