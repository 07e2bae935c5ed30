/*
 * Shows a word-wrapped message in one of two layouts. The first constructor builds an Ok screen
 * with the logos that returns to a given canvas. The other two build a screen with the GPRS icon
 * and a Reconnect command, which creates a new LoginController. When Ok returns to
 * AppConfig.mainScreen, currentScreen goes back to "MktWatch" and quotes are resumed in a way that
 * depends on connectionState.
 */
package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageCanvas extends Canvas implements CommandListener {
  private MobileMIDlet midlet;

  private Display display;

  private Image gprsImage, topRightImage, topLeftImage;

  private static final Command okCommand = new Command("Ok", Command.BACK, 2);

  private static final Command reconnectCommand = new Command("Reconnect", Command.ITEM, 1);

  /**
   * These mark the bottom-left of the "Message" title; the icon and body text are placed relative
   * to them.
   */
  private int textX = 5;

  private int textY = 40;

  private Canvas returnScreen;

  private String message;

  private boolean showImages = true;

  /**
   * Ok returns to mainScreen. The logos are shown and there is no Reconnect command.
   */
  public MessageCanvas(Canvas mainScreen, Display display, String msg,
      int noOfTries) {
    super();

    this.message = msg;
    this.returnScreen = mainScreen;
    this.addCommand(okCommand);
    this.setCommandListener(this);

    this.display = display;
    try {
      topLeftImage = Image.createImage(AppConfig.innerLogoPath);
    } catch (IOException ioe) {
    }
    try {
      topRightImage = Image.createImage(AppConfig.logoPath);
    } catch (IOException ioe) {
    }

  }

  /**
   * No return screen is set, so only Reconnect is offered. Setting showImages to false makes paint
   * draw the GPRS icon instead of the logos.
   */
  public MessageCanvas(MobileMIDlet midlet, Display display, String msg) {
    super();

    this.midlet = midlet;
    this.message = msg;
    this.addCommand(reconnectCommand);
    this.setCommandListener(this);

    this.display = display;
    try {
      gprsImage = Image.createImage(AppConfig.gprsIconPath);
    } catch (IOException ioe) {
    }

    showImages = false;

  }

  /**
   * Like the previous constructor; Reconnect passes the running midlet to LoginController.
   */
  public MessageCanvas(Display display, String msg) {
    super();
    // Takes the midlet from the static MobileMIDlet.instance, so callers need only pass a Display.
    this.midlet = MobileMIDlet.instance;
    this.message = msg;
    this.addCommand(reconnectCommand);
    this.setCommandListener(this);

    this.display = display;
    try {
      gprsImage = Image.createImage(AppConfig.gprsIconPath);
    } catch (IOException ioe) {
    }
    showImages = false;

  }

  public final void paint(Graphics g) {
    g.setGrayScale(255);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x000000);
    g.setFont(AppConfig.smallBoldFont);
    g.drawString("Message", textX, textY, Graphics.LEFT | Graphics.BOTTOM);
    if (!showImages) {
      g.drawImage(gprsImage, textX, textY + 10, Graphics.LEFT | Graphics.TOP);
    } else {
      if (topLeftImage != null)
        g.drawImage(topLeftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
      if (topRightImage != null)
        g.drawImage(topRightImage, getWidth() - 73, 4, Graphics.LEFT
            | Graphics.TOP);
    }
    g.setColor(0x000000);

    // Wraps at the canvas width less 35 pixels, and WordWrapEnumeration takes off 2 more. On a
    // 176-pixel canvas, lines break at 139 pixels.
    WordWrapEnumeration wwe = new WordWrapEnumeration(AppConfig.smallBoldFont, message,
        getWidth() - 35);
    // With logos the body starts 30 pixels below the title. Without them it moves 35 pixels right
    // and 40 down, beside the GPRS icon.
    if (showImages)
      wwe.drawLines(g, textX, textY + 30, AppConfig.smallBoldFont);
    else
      wwe.drawLines(g, textX + 35, textY + 40,
          AppConfig.smallBoldFont);

  }

  public final void commandAction(Command command, Displayable d) {

    if (command == okCommand) {
      // Back on the market watch, its quotes are taken in again.
      if (returnScreen == AppConfig.mainScreen) {
        AppConfig.currentScreen = "MktWatch";
        // State 1 reopens the market watch; any other state sets QuoteUpdater.activeFlag to 1.
        if (AppConfig.connectionState == 1) {
          MarketWatchCanvas.openMarketWatch();
        } else {
          QuoteUpdater.activeFlag = 1;
        }
      }
      display.setCurrent(returnScreen);
    } else if (command == reconnectCommand) {

      try {
        // The new LoginController shows its login form. Any failure while building it is only
        // printed, and the message screen stays up.
        new LoginController(midlet);
      } catch (Exception ioe) {
        ioe.printStackTrace();
      }
    }
  }

}
