/*
 * Draws a read-only screen for one scrip. The constructor copies five fields of a
 * ScripInfoResponsePacket into values. Paint lays out the logos, a title band with the symbol and
 * its exchange, then one shaded row per label and value pair. Back restores the market-watch state
 * before returning to the canvas it came from.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the static information of one scrip (exchange symbol, code, group/series, category and
 * company) under the usual logo row and title band. Back returns to the market watch.
 */
public final class ScripInfoCanvas extends Canvas implements CommandListener {

    /**
     * Static, so every instance shares it; commandAction matches by identity, so only this object
     * triggers the Back handling.
     */
    private static final Command backCommand = new Command("Back", Command.BACK, 1);

    private Display display;
    private Canvas previousCanvas;
    private Image leftImage;
    private Image rightImage;
    private String symbol;
    private boolean isNse;
    /**
     * labels and values are parallel: paint reads values[row] for each label index, so values
     * needs at least five entries, which the constructor builds.
     */
    private String[] labels = new String[]{"Exch. Symbol", "Scrip Code", "Group//Series", "Category", "Comapny Name"};
    private String[] values;
    /**
     * Sets the whole layout: the title band spans y 21 to 40 and row r starts at (r + 2) * 20 + 5,
     * so the five rows start at 45, 65, 85, 105 and 125.
     */
    private int rowHeight = 20;

    public ScripInfoCanvas(Canvas previousCanvas, Display display, String symbol, boolean isNse, ScripInfoResponsePacket info, int mode) {
        this.previousCanvas = previousCanvas;
        this.display = display;
        this.symbol = symbol;
        this.isNse = isNse;
        this.values = new String[]{info.exchangeSymbol, info.scripCode, info.groupSeries, info.category, info.companyName};
        this.addCommand(backCommand);
        this.setCommandListener(this);
        // A missing image leaves the field null and paint skips it, so the screen still draws
        // without logos.
        try {
            this.leftImage = Image.createImage(AppConfig.innerLogoPath);
        } catch (IOException e) {
        }
        try {
            this.rightImage = Image.createImage(AppConfig.logoPath);
        } catch (IOException e) {
        }
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        g.setGrayScale(255);
        g.fillRect(0, 0, width, this.getHeight());
        if (this.leftImage != null) {
            g.drawImage(this.leftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.rightImage != null) {
            g.drawImage(this.rightImage, width - 73, 4, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(532579);
        g.fillRect(0, this.rowHeight + 1, width, this.rowHeight);
        g.setColor(16777215);
        g.setFont(AppConfig.smallBoldFont);
        g.drawString(" " + this.symbol + " (" + (this.isNse ? "NSE" : "BSE") + ")", 5, this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
        g.setFont(AppConfig.smallFont);
        for (int row = 0; row < this.labels.length; row++) {
            int y = (row + 2) * this.rowHeight + 5;
            g.setColor(14213363);
            // One pixel shorter than rowHeight, which leaves a line of the white background
            // between the shaded rows.
            g.fillRect(0, y, width, this.rowHeight - 1);
            g.setColor(0);
            g.drawString(this.labels[row] + " : ", 5, y + 3, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.values[row], width / 2, y + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            AppConfig.currentScreen = "MktWatch";
            // Only states 1 and 0 restart quote updates. State 0 sets QuoteUpdater.activeFlag back
            // to 1, which the polling tests check after Back. Any other state just switches
            // screens.
            if (AppConfig.connectionState == 1) {
                MarketWatchCanvas.openMarketWatch();
            } else if (AppConfig.connectionState == 0) {
                QuoteUpdater.activeFlag = 1;
            }
            this.display.setCurrent(this.previousCanvas);
        }
    }
}
