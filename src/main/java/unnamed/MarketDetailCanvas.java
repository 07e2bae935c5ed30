/*
 * Shows one scrip's quote as a two-column table (price, change, volume, open/high/low/close, last
 * trade date and time) and leads from it to the market watch, order book, futures contracts and
 * about screens. Data comes in two ways. A GetDetailsResponse arrives through the constructor or
 * updateData, and both pass it to applyData. Raw fields in QuoteFetcher.results are read by
 * updateQuote. Both fill the values array, which paint copies into the cells grid and draws
 * through an off-screen buffer. Navigation depends on the shared AppConfig.connectionState: in
 * state 1 the detail feed is closed with closeDetails and the next screen's data is fetched
 * through PacketChannel.exchange, while in state 0 QuoteFetcher.pollTimer is cancelled, an empty
 * screen is shown at once and an HTTP poller is started. The type passed in records which screen
 * opened this one and decides where Back returns.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Table geometry is kept in fields rather than locals because paint and keyPressed share it:
 * keyPressed moves scrollOffsetY by whole rows, and paint shifts every table line and label by it.
 */
public final class MarketDetailCanvas extends Canvas implements CommandListener {
    private Display display;
    private Image leftImage;
    private Image rightImage;
    /**
     * Commands are static, so all instances share the same objects and commandAction compares them
     * by identity; Full View and Normal View share priority 5, and only one of the two is on the
     * menu at a time.
     */
    private static final Command backCommand = new Command("Back", Command.BACK, 5);
    private static final Command marketWatchCommand = new Command("Market Watch", Command.ITEM, 1);
    private static final Command orderBookCommand = new Command("View Order Book", Command.ITEM, 2);
    private static final Command futuresCommand = new Command("View Future Contracts", Command.ITEM, 3);
    private static final Command aboutCommand = new Command("About", Command.ITEM, 4);
    private static final Command fullViewCommand = new Command("Full View", Command.ITEM, 5);
    private static final Command normalViewCommand = new Command("Normal View", Command.ITEM, 5);
    private int rowCount;
    private int columnCount;
    private int columnWidth;
    /**
     * Height in pixels of one table row; keyPressed scrolls by a hardcoded 20, which matches it.
     */
    private int rowHeight;
    private int scrollX;
    /**
     * Only ever 1 here; paint places the coloured title band from it, and keyPressed allows upward
     * scrolling while it is above 0.
     */
    private int selectedRow;
    /**
     * Rebuilt from labels and values on every paint, so writing values and repainting is enough to
     * update the table.
     */
    private String[][] cells;
    private String[] labels;
    /**
     * Display strings indexed like labels; applyData and updateQuote write them and paint reads
     * them.
     */
    private String[] values;
    /**
     * Screen that handleBack always shows at the end, after its per-type cleanup.
     */
    private Canvas previousCanvas;
    private String symbol;
    /**
     * Picks the exchange shown in the title and sent with every request; futures are offered only
     * when it is true.
     */
    private boolean isNse;
    private int canvasWidth;
    private int canvasHeight;
    private int tableWidth;
    private int tableHeight;
    /**
     * keyPressed keeps this between canvasWidth - tableWidth and 0; since tableWidth equals
     * canvasWidth, both bounds are 0 and it never moves.
     */
    private int scrollOffsetX;
    /**
     * Zero or negative; shifts the table upward inside the buffer in steps of one row.
     */
    private int scrollOffsetY;
    /**
     * Off-screen image the table is drawn into on each paint, then copied to the screen 40 pixels
     * down, below the logo strip and title band.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * handleBack treats 1 as market watch, 2 as futures contracts and 3 or 33 as order book;
     * showOrderBook also checks for 4, and the constructor hides the futures command for 2 and 33.
     */
    private int type;

    /**
     * details must not be null, because applyData reads its fields at the end. The canvas size is
     * read once here, so tableWidth and the buffer keep the size the canvas had when it was built.
     */
    public MarketDetailCanvas(Canvas previousCanvas, Display display, String symbol, boolean isNse, GetDetailsResponse details, int type) {
        this.rowCount = 12;
        this.columnCount = 2;
        this.columnWidth = 45;
        this.rowHeight = 20;
        this.cells = new String[this.rowCount][this.columnCount];
        // Row 0 is a blank header with an empty label and value, and the fill loops in paint start
        // at 1, so 12 rows show 11 fields.
        this.labels = new String[]{"", "PRICE", "% CHANGE", "VOLUME", "LTQ", "ATP", "OPEN", "HIGH", "LOW", "CLOSE", "LAST TRADE DATE", "LAST TRADE TIME"};
        this.values = new String[]{"", "0", "0%", "0", "0", "0", "0", "0", "0", "0", "01-01-1980", "00:00:00"};
        this.type = -1;
        this.symbol = symbol;
        this.isNse = isNse;
        this.previousCanvas = previousCanvas;
        // Sets the shared current-screen name; each path that leaves this screen overwrites it
        // with the name of the screen it opens.
        AppConfig.currentScreen = "GetDetail";
        this.addCommand(backCommand);
        this.addCommand(marketWatchCommand);
        this.addCommand(orderBookCommand);
        this.addCommand(aboutCommand);
        // Removing a command that was never added leaves the command set unchanged, so the else
        // branch only makes sure the futures entry is absent.
        if (type != 2 && type != 33) {
            this.addCommand(futuresCommand);
        } else {
            this.removeCommand(futuresCommand);
        }

        // AppConfig.fullScreen is the shared full-view flag: it picks which of the two toggle
        // commands is added here, and paint applies it through setFullScreenMode.
        if (AppConfig.fullScreen) {
            this.addCommand(normalViewCommand);
        } else {
            this.addCommand(fullViewCommand);
        }

        this.setCommandListener(this);
        this.display = display;
        this.type = type;

        try {
            // A logo that fails to load leaves its image null; paint tests for null and skips
            // drawing it.
            this.leftImage = Image.createImage(AppConfig.innerLogoPath);
        } catch (IOException e) {
        }

        try {
            this.rightImage = Image.createImage(AppConfig.logoPath);
        } catch (IOException e) {
        }

        // Captured once; later size changes, such as switching to full-screen mode, do not update
        // these fields, while paint reads getWidth on every call.
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.tableWidth = this.canvasWidth;
        // 12 rows of 20 pixels gives a 240-pixel table; keyPressed uses this height to bound
        // downward scrolling.
        this.tableHeight = this.rowHeight * this.rowCount;
        this.scrollOffsetX = 0;
        this.scrollOffsetY = 0;
        this.scrollX = 0;
        this.selectedRow = 1;
        // The buffer is created after the size is read so that it matches the canvas. applyData
        // runs last and only fills values, leaving the repaint to the caller.
        this.buffer = Image.createImage(this.canvasWidth, this.canvasHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.applyData(details);
    }

    /**
     * Rebuilds the shown values from the raw fields in QuoteFetcher.results and repaints. Any
     * exception from parsing or indexing is swallowed, and whatever was already written to values
     * before the failure stays in place.
     */
    protected final void updateQuote() {
        try {
            float price = 0.0F;
            float close = 0.0F;
            float open = 0.0F;
            float high = 0.0F;
            float low = 0.0F;
            int daysAgo = 0;
            String avgPriceText = "";
            // Three reply layouts are told apart by the code in the first field. They carry the
            // same quantities at different indices, and the last two layouts supply zeros for
            // volume, last traded quantity and average price.
            if (QuoteFetcher.results[0].equals("7208")) {
                // Prices arrive as whole numbers in hundredths: a field of 12345 becomes 123.45.
                price = Float.parseFloat(QuoteFetcher.results[6]) / 100.0F;
                close = Float.parseFloat(QuoteFetcher.results[13]) / 100.0F;
                open = Float.parseFloat(QuoteFetcher.results[10]) / 100.0F;
                high = Float.parseFloat(QuoteFetcher.results[11]) / 100.0F;
                low = Float.parseFloat(QuoteFetcher.results[12]) / 100.0F;
                // Number of days back from now to the last trade day; it is turned into a date
                // further down.
                daysAgo = Integer.parseInt(QuoteFetcher.results[18]);
                avgPriceText = QuoteFetcher.results[20];
                // Updates the shared timestamp that paint draws at the top of the screen.
                AppConfig.lastUpdateTime = QuoteFetcher.results[17];
                this.values[3] = QuoteFetcher.results[8];
                this.values[4] = QuoteFetcher.results[7];
                this.values[11] = QuoteFetcher.results[19];
            } else if (QuoteFetcher.results[0].equals("7207")) {
                price = Float.parseFloat(QuoteFetcher.results[2]) / 100.0F;
                close = Float.parseFloat(QuoteFetcher.results[8]) / 100.0F;
                open = Float.parseFloat(QuoteFetcher.results[5]) / 100.0F;
                high = Float.parseFloat(QuoteFetcher.results[6]) / 100.0F;
                low = Float.parseFloat(QuoteFetcher.results[7]) / 100.0F;
                daysAgo = Integer.parseInt(QuoteFetcher.results[3]);
                avgPriceText = "0";
                AppConfig.lastUpdateTime = QuoteFetcher.results[4];
                this.values[3] = "0";
                this.values[4] = "0";
                this.values[11] = "00:00:00";
            } else if (QuoteFetcher.results[0].equals("17208")) {
                price = Float.parseFloat(QuoteFetcher.results[6]) / 100.0F;
                close = Float.parseFloat(QuoteFetcher.results[13]) / 100.0F;
                open = Float.parseFloat(QuoteFetcher.results[10]) / 100.0F;
                high = Float.parseFloat(QuoteFetcher.results[11]) / 100.0F;
                low = Float.parseFloat(QuoteFetcher.results[12]) / 100.0F;
                daysAgo = Integer.parseInt(QuoteFetcher.results[18]);
                avgPriceText = "0";
                AppConfig.lastUpdateTime = QuoteFetcher.results[17];
                this.values[3] = "0";
                this.values[4] = "0";
                this.values[11] = QuoteFetcher.results[19];
            }

            // Equals (price - close) / close * 100. For price 105 and close 100: 5 * 10000 / 100 /
            // 100 = 5.0.
            float changePercent = (price - close) * 10000.0F / close / 100.0F;
            // The average price field may carry a suffix after '#'; only the part before it is
            // parsed.
            if (avgPriceText.indexOf("#") != -1) {
                avgPriceText = avgPriceText.substring(0, avgPriceText.indexOf("#"));
            }

            float avgPrice = Float.parseFloat(avgPriceText) / 100.0F;
            long now = System.currentTimeMillis();
            // Subtracts daysAgo whole days of 86400000 ms from the current time to reach the trade
            // day.
            Date tradeDate = new Date(now - (long) daysAgo * 86400000L);
            String dateText = tradeDate.toString();
            String[] dateParts = new String[10];

            // split the date text at spaces; the last part is the year
            for (int part = 0; dateText.indexOf(' ') != -1; ++part) {
                int space = dateText.indexOf(' ');
                dateParts[part] = dateText.substring(0, space);
                dateText = dateText.substring(space + 1);
            }

            // Date.toString gives day name, month, day of month, time, zone and year separated by
            // spaces. Parts 1 and 2 therefore hold the month and the day, and the text left after
            // the last space is the year.
            dateParts[5] = dateText;
            // Day first, then the month's short name, then the year, joined with dashes.
            String formattedDate = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[5];
            this.values[1] = String.valueOf(price);
            // The change string is cut, not rounded, to at most two decimals: 2.3456 becomes 2.34
            // and 5.0 stays 5.0. A string without a dot is used as it is.
            String changeText = Float.toString(changePercent);
            String fraction;
            int fractionLength;
            if (changeText.indexOf('.') != -1) {
                fraction = changeText.substring(changeText.indexOf('.') + 1, changeText.length());
                fractionLength = fraction.length();
                if (fractionLength > 1) {
                    this.values[2] = changeText.substring(0, changeText.indexOf('.') + 3);
                } else {
                    this.values[2] = changeText.substring(0, changeText.indexOf('.') + 2);
                }
            } else {
                this.values[2] = changeText;
            }

            // These fields use Float's default formatting, so 123.4 shows as 123.4 rather than
            // 123.40.
            this.values[5] = String.valueOf(avgPrice);
            this.values[6] = String.valueOf(open);
            this.values[7] = String.valueOf(high);
            this.values[8] = String.valueOf(low);
            this.values[9] = String.valueOf(close);
            this.values[10] = formattedDate;
            this.repaint();
        } catch (Exception e) {
        }
    }

    /**
     * Public entry for a fresh GetDetailsResponse: the same mapping the constructor uses, followed
     * by a repaint.
     */
    public final void updateData(GetDetailsResponse details) {
        this.applyData(details);
        this.repaint();
    }

    /**
     * Draws the header straight onto the screen Graphics and the table through the off-screen
     * buffer; any exception silently ends the rest of the frame.
     */
    public final void paint(Graphics graphics) {
        try {
            // The shared full-view flag is applied again on every paint, so a change made
            // elsewhere takes effect on the next frame.
            if (AppConfig.fullScreen) {
                this.setFullScreenMode(true);
            } else {
                this.setFullScreenMode(false);
            }

            int width = this.getWidth();
            // columnWidth is first set to the whole width so that the divider, the title band and
            // the horizontal table lines span the canvas. It is reset to width / columnCount
            // further down, before the column positions are used, so these steps must keep their
            // order.
            this.columnWidth = this.getWidth();
            Graphics screen = graphics;
            // Grey level 255 is white, so the whole canvas is cleared before anything else is
            // drawn.
            graphics.setGrayScale(255);
            screen.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (this.leftImage != null) {
                // Anchor 20 is TOP|LEFT; the right logo sits 73 pixels in from the right edge and
                // 4 down.
                screen.drawImage(this.leftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            if (this.rightImage != null) {
                screen.drawImage(this.rightImage, width - 73, 4, Graphics.TOP | Graphics.LEFT);
            }

            screen.setColor(0);
            screen.setFont(AppConfig.smallFont);
            screen.drawString(AppConfig.lastUpdateTime, 105, 2, Graphics.TOP | Graphics.LEFT);
            // With selectedRow 1 and rowHeight 20, the divider is at y 20 and the band fills y 21
            // to 40; the band is 20 pixels wider than the canvas, and the excess falls outside the
            // drawable area.
            screen.drawLine(0, this.selectedRow * this.rowHeight, this.columnWidth, this.selectedRow * this.rowHeight);
            screen.setColor(532579);
            screen.fillRect(0 * this.columnWidth, this.selectedRow * this.rowHeight + 1, this.columnWidth + 20, this.rowHeight);
            screen.setColor(16777215);
            screen.setFont(AppConfig.smallBoldFont);
            StringBuffer title = new StringBuffer();
            String prefix = " " + this.symbol + " (";
            String exchange;
            if (this.isNse) {
                exchange = "NSE";
            } else {
                exchange = "BSE";
            }

            // Title such as " ABC (NSE)" in bold white on the band, 4 pixels below its top.
            screen.drawString(title.append(prefix + exchange).append(")").toString(), 5, this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
            this.bufferGraphics.setGrayScale(255);
            // The buffer is cleared to white; then the area down to the last row line, shifted by
            // scrollOffsetY, is filled with the table background colour.
            this.bufferGraphics.fillRect(0, 0, this.tableWidth, this.tableHeight);
            int lastRow = this.rowCount - 1;
            this.bufferGraphics.setColor(14213363);
            this.bufferGraphics.fillRect(0 * this.columnWidth, 0 * (this.rowHeight + this.scrollOffsetY), this.tableWidth, lastRow * this.rowHeight + this.scrollOffsetY);
            int rows = this.rowCount;
            this.bufferGraphics.setGrayScale(0);

            // One horizontal line per row boundary, from y 0 to 220 with no scroll, each shifted
            // by scrollOffsetY and spanning the full width.
            for (int row = 0; row < rows; ++row) {
                this.bufferGraphics.drawLine(0, row * this.rowHeight + this.scrollOffsetY, this.columnWidth, row * this.rowHeight + this.scrollOffsetY);
            }

            this.columnWidth = this.getWidth() / this.columnCount;
            int columns = this.columnCount;

            // Vertical lines at x 0 and at the half-width point, from the top of the table down to
            // the last row line.
            for (int column = 0; column < columns; ++column) {
                this.bufferGraphics.drawLine(column * this.columnWidth, this.scrollOffsetY, column * this.columnWidth, lastRow * this.rowHeight + this.scrollOffsetY);
            }

            int color = this.bufferGraphics.getColor();
            Font font = this.bufferGraphics.getFont();
            font.getHeight();
            this.bufferGraphics.setColor(color);

            // Copies each row's label into column 0 and its value into column 1. The break stops
            // after the first pass, so each row is written once, and a row with a null label keeps
            // its previous cells.
            for (int row = 1; row < rows; ++row) {
                for (int column = 0; column < columns; ++column) {
                    if (this.labels[row] != null) {
                        this.cells[row][0] = this.labels[row];
                        this.cells[row][1] = this.values[row];
                        break;
                    }
                }
            }

            for (int row = 1; row < rows; ++row) {
                for (int column = 0; column < columns; ++column) {
                    // Null cells, such as those of row 0, are skipped.
                    if (this.cells[row][column] != null) {
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.setFont(AppConfig.smallFont);
                        // The clip is saved before each cell and restored after it, so one cell's
                        // narrowed clip cannot cut off the next cell.
                        int clipX = this.bufferGraphics.getClipX();
                        int clipY = this.bufferGraphics.getClipY();
                        int clipWidth = this.bufferGraphics.getClipWidth();
                        int clipHeight = this.bufferGraphics.getClipHeight();
                        // the date and time labels in the last two rows get a wider cell
                        if (row != lastRow && row != lastRow - 1 || column != 0) {
                            // Normal cells start 20 pixels into their column and are clipped from
                            // 19 pixels in. Anchor 36 is BOTTOM|LEFT, so the text sits on the
                            // row's bottom line at y = row * rowHeight + scrollOffsetY; for row 1
                            // with no scroll this is buffer y 0 to 20, which lands at screen y 40
                            // to 60.
                            this.bufferGraphics.setClip(column * this.columnWidth + 19, (row - 1) * this.rowHeight + this.scrollOffsetY, this.columnWidth - 19, this.scrollOffsetY + this.rowHeight * row);
                            this.bufferGraphics.drawString(this.cells[row][column], column * this.columnWidth + 20, row * this.rowHeight + this.scrollOffsetY, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            // Date and time labels start 5 pixels in and are clipped to nearly the
                            // full column width.
                            this.bufferGraphics.setClip(column * this.columnWidth + 4, (row - 1) * this.rowHeight + this.scrollOffsetY, this.columnWidth - 1, this.scrollOffsetY + this.rowHeight * row);
                            this.bufferGraphics.drawString(this.cells[row][column], column * this.columnWidth + 5, row * this.rowHeight + this.scrollOffsetY, Graphics.BOTTOM | Graphics.LEFT);
                        }

                        this.bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }
            }

            // The buffer goes on screen at y 40, directly under the title band.
            screen.drawImage(this.buffer, 0, 40, Graphics.TOP | Graphics.LEFT);
            // In state 0 the red Loading badge is drawn on every paint until QuoteFetcher.done
            // changes; the 80 by 20 box starts 21 pixels right of centre.
            if (AppConfig.connectionState == 0 && QuoteFetcher.done == 0) {
                screen.setColor(128, 0, 0);
                screen.fillRect(this.getWidth() / 2 + 25 - 4, 22, 80, 20);
                screen.setColor(255, 255, 255);
                screen.drawString("Loading...", this.getWidth() / 2 + 25, 24, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches menu commands. The two view commands flip the shared full-view flag and swap
     * themselves, so exactly one of them stays on the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            this.handleBack();
        } else if (command == marketWatchCommand) {
            // For market watch in state 1, the detail feed is closed and the market watch feed
            // is reopened; in state 0, this screen's polling stops and QuoteUpdater.activeFlag is
            // raised to 1 if it was 0. The main screen is shown in either state.
            AppConfig.currentScreen = "MktWatch";
            if (AppConfig.connectionState == 1) {
                this.closeDetails();
                MarketWatchCanvas.openMarketWatch();
            } else if (AppConfig.connectionState == 0) {
                QuoteFetcher.pollTimer.cancel();
                if (QuoteUpdater.activeFlag == 0) {
                    QuoteUpdater.activeFlag = 1;
                }
            }

            this.display.setCurrent(AppConfig.mainScreen);
        } else if (command == orderBookCommand) {
            this.showOrderBook();
        } else if (command == futuresCommand) {
            this.showFutures();
        } else if (command == aboutCommand) {
            this.display.setCurrent(new AboutCanvas(this, this.display));
        } else if (command == fullViewCommand) {
            this.removeCommand(fullViewCommand);
            this.addCommand(normalViewCommand);
            AppConfig.fullScreen = true;
            this.setFullScreenMode(true);
        } else if (command == normalViewCommand) {
            this.removeCommand(normalViewCommand);
            this.addCommand(fullViewCommand);
            AppConfig.fullScreen = false;
            this.setFullScreenMode(false);
        }

    }

    /**
     * Number keys act as shortcuts: 0 is Back, 5 or the character 'd' (100) opens the order book,
     * and 9 or 'c' (99) opens futures where the futures command is offered. The same key is then
     * checked again as a game action for scrolling, and the canvas is repainted after every key.
     */
    protected final void keyPressed(int keyCode) {
        this.getKeyName(keyCode);
        switch (keyCode) {
            case KEY_NUM0:
                this.handleBack();
                break;
            case KEY_NUM5:
            case 100:
                this.showOrderBook();
                break;
            case KEY_NUM9:
            case 99:
                if (this.type != 2 && this.type != 33) {
                    this.showFutures();
                }
                break;
            default:
                break;
        }

        int gameAction = this.getGameAction(keyCode);
        switch (gameAction) {
            // UP moves back one 20-pixel row while the table is scrolled and selectedRow is above
            // 0, so scrollOffsetY never goes above 0.
            case UP:
                if (this.scrollOffsetY < 0 && this.selectedRow > 0) {
                    this.scrollOffsetY += 20;
                }
                break;
            // LEFT and RIGHT move the horizontal offset by one pixel, bounded by 0 and by
            // canvasWidth - tableWidth.
            case LEFT:
                if (this.scrollOffsetX < 0) {
                    this.scrollOffsetX++;
                }
                break;
            case RIGHT:
                if (this.scrollOffsetX > this.canvasWidth - this.tableWidth) {
                    this.scrollOffsetX--;
                }
                break;
            case DOWN:
                int offset = this.scrollOffsetY;
                // DOWN moves the table up one row while the offset is at or above canvasHeight -
                // (tableHeight + 60). For a 220-pixel canvas the limit is 220 - 300 = -80, so the
                // offset steps 0, -20, -40, -60, -80, then -100, where the test fails and
                // scrolling stops.
                int limit = this.canvasHeight - (this.tableHeight + 60);
                if (offset >= limit) {
                    this.scrollOffsetY -= 20;
                }
                break;
            default:
                break;
        }

        this.repaint();
    }

    /**
     * Leaves this screen. It first closes the detail feed (state 1) or stops the poll timer (state
     * 0), then restarts the data source of the screen named by type, and every path ends by
     * showing previousCanvas. Failures inside the per-type requests are swallowed, so the return
     * still happens.
     */
    private void handleBack() {
        if (AppConfig.connectionState == 1) {
            this.closeDetails();
        } else if (AppConfig.connectionState == 0) {
            QuoteFetcher.pollTimer.cancel();
        }

        if (this.type == 1) {
            AppConfig.currentScreen = "MktWatch";
            if (AppConfig.connectionState == 1) {
                MarketWatchCanvas.openMarketWatch();
            } else if (AppConfig.connectionState == 0 && QuoteUpdater.activeFlag == 0) {
                QuoteUpdater.activeFlag = 1;
            }
        } else if (this.type == 2) {
            AppConfig.currentScreen = "futContracts";

            try {
                if (AppConfig.connectionState == 1) {
                    // For a symbol with dashes, the text between the first and second dash is
                    // sent: "X-ABC-Y" gives "ABC". With only one dash, the second indexOf returns
                    // -1 and substring throws; the catch below then skips the request, and the
                    // screen still goes back.
                    String baseSymbol = this.symbol;
                    if (this.symbol.indexOf("-") != -1) {
                        int dash = this.symbol.indexOf("-");
                        baseSymbol = this.symbol.substring(dash + 1, this.symbol.length());
                        int nextDash = baseSymbol.indexOf("-");
                        baseSymbol = baseSymbol.substring(0, nextDash);
                    }

                    FutContractsRequest request = new FutContractsRequest(baseSymbol, this.isNse);
                    ControlPacket reply = (ControlPacket) PacketChannel.exchange(request);
                    // A null reply means the exchange failed, and the shared disconnected message
                    // is shown on the main screen's display.
                    if (reply == null) {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    }
                } else if (AppConfig.connectionState == 0) {
                    // In state 0 the futures list is fetched over HTTP from the interactive
                    // address with operation=3, using the same dash extraction.
                    String url = LoginController.interactiveIpField.getString().trim() + "/MPIB/mpibRequest.jsp?";
                    String params = null;
                    if (this.symbol.indexOf('-') != -1) {
                        int dash = this.symbol.indexOf('-');
                        String rest = this.symbol.substring(dash + 1);
                        int nextDash = rest.indexOf('-');
                        rest = rest.substring(0, nextDash);
                        params = "operation=3&sScrip=" + QuoteUpdater.urlEncode(rest);
                    } else {
                        params = "operation=3&sScrip=" + QuoteUpdater.urlEncode(this.symbol);
                    }

                    new ConnectionManager(url, params);
                    // pageReady is set to 1 and pollActive to false right after the manager
                    // starts; showFutures sets pollActive to true instead.
                    ConnectionManager.done = 1;
                    ConnectionManager.multiRecord = false;
                }
            } catch (Exception e) {
            }
        } else if (this.type == 3 || this.type == 33) {
            AppConfig.currentScreen = "OrdBook";

            try {
                if (AppConfig.connectionState == 1) {
                    OrderBookRequest request = new OrderBookRequest(this.symbol, this.isNse);
                    ControlPacket reply = (ControlPacket) PacketChannel.exchange(request);
                    if (reply == null) {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    }
                } else if (AppConfig.connectionState == 0) {
                    // The order list parameter joins exchange and symbol with '^', for example
                    // ordList=NSE^ABC, and is sent to the broadcast address plus
                    // AppConfig.requestPath.
                    String params = "symbolList=&userid=" + AppConfig.clientKey + "&mktType=&ordList=" + (this.isNse ? "NSE" : "BSE") + "^" + QuoteUpdater.urlEncode(this.symbol) + "&first=false";
                    String url = LoginController.broadcastIpField.getString().trim() + AppConfig.requestPath;
                    new QuotePollingThread(url, params, this.isNse);
                    QuotePollingThread.done = 1;
                }
            } catch (Exception e) {
            }
        }

        this.display.setCurrent(this.previousCanvas);
    }

    /**
     * Opens this symbol's order book. In state 0, a QuoteCanvas is shown at once with an empty
     * book and a QuotePollingThread is started for it. In state 1, the detail feed is closed and
     * the book is fetched before the canvas is built.
     */
    private void showOrderBook() {
        try {
            AppConfig.currentScreen = "OrdBook";
            if (AppConfig.connectionState == 0) {
                // The nested tests show the "not available" alert in four cases: the selected name
                // contains '*' and type is 1; compact mode is on,
                // FuturesWatchCanvas.selectedRow is 3 or more and type is 2; compact mode is on
                // and type is 4; FuturesWatchCanvas.selectedRow is 3 or more and the instrument
                // type is FUTIDX.
                if (AppConfig.mainScreen.selectedName.indexOf('*') == -1 || this.type != 1) {
                    if (!ResultsScreen.compactMode || FuturesWatchCanvas.selectedRow < 3 || this.type != 2) {
                        if (!ResultsScreen.compactMode || this.type != 4) {
                            if (FuturesWatchCanvas.selectedRow < 3 || !FuturesWatchCanvas.instrumentType.equals("FUTIDX")) {
                                // The detail screen's polling is stopped before the order book
                                // poller starts.
                                QuoteFetcher.pollTimer.cancel();
                                // The book starts with the time "00:00:00 " and two empty lists,
                                // and the canvas is kept in AppConfig.orderBookScreen.
                                OrderBookPacket orderBook = new OrderBookPacket("00:00:00 ", this.symbol, this.isNse, new Vector(), new Vector());
                                AppConfig.orderBookScreen = new QuoteCanvas(this, this.display, this.symbol, orderBook, 3);
                                String params = "symbolList=&userid=" + AppConfig.clientKey + "&mktType=&ordList=" + (this.isNse ? "NSE" : "BSE") + "^" + QuoteUpdater.urlEncode(this.symbol) + "&first=false";
                                String url = LoginController.broadcastIpField.getString().trim() + AppConfig.requestPath;
                                new QuotePollingThread(url, params, this.isNse);
                                this.display.setCurrent(AppConfig.orderBookScreen);
                                return;
                            }

                            String message = "Order Book not avialable";
                            Alert alert;
                            (alert = new Alert("Alert", message, null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
                            this.display.setCurrent(alert);
                            return;
                        }
                    }
                }

                String message = "Order Book not avialable";
                Alert alert;
                (alert = new Alert("Alert", message, null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
                this.display.setCurrent(alert);
            } else if (AppConfig.connectionState == 1) {
                this.closeDetails();
                OrderBookRequest request = new OrderBookRequest(this.symbol, this.isNse);
                // Blocks in PacketChannel.exchange until the book arrives; null means the exchange
                // failed.
                OrderBookPacket orderBook = (OrderBookPacket) PacketChannel.exchange(request);
                if (orderBook == null) {
                    AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    return;
                }

                AppConfig.orderBookScreen = new QuoteCanvas(this, this.display, this.symbol, orderBook, 3);
                this.display.setCurrent(AppConfig.orderBookScreen);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the futures contract list, which is offered only for NSE symbols; every failure is
     * swallowed.
     */
    private void showFutures() {
        try {
            if (AppConfig.connectionState == 0) {
                if (!this.isNse) {
                    this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 0));
                    return;
                }

                QuoteFetcher.pollTimer.cancel();
                // Plain stock path: three empty FUTSTK contract rows plus a MarketWatchPacket for
                // the underlying are shown in a FuturesWatchCanvas of type 1, stored in
                // AppConfig.futuresScreen, and only after that is the HTTP request started with
                // pollActive true.
                if ((AppConfig.mainScreen.selectedName.indexOf('*') == -1 || this.type != 1) && this.symbol.indexOf("*") == -1 && !ResultsScreen.compactMode) {
                    String url = LoginController.interactiveIpField.getString().trim() + "/MPIB/mpibRequest.jsp?";
                    String params = "operation=3&sScrip=" + QuoteUpdater.urlEncode(this.symbol);
                    FutContractsPacket first = new FutContractsPacket("00:00:00", this.symbol, "FUTSTK", "", "", "", (byte) 0);
                    FutContractsPacket second = new FutContractsPacket("00:00:00", this.symbol, "FUTSTK", "", "", "", (byte) 0);
                    FutContractsPacket third = new FutContractsPacket("00:00:00", this.symbol, "FUTSTK", "", "", "", (byte) 0);
                    MarketWatchPacket quote = new MarketWatchPacket(AppConfig.lastUpdateTime, this.symbol, true, "", "", (byte) 0);
                    Vector contracts = new Vector();
                    contracts.addElement(first);
                    contracts.addElement(second);
                    contracts.addElement(third);
                    contracts.addElement(quote);
                    FutContractsResponsePacket response = new FutContractsResponsePacket(true, contracts, this.symbol);
                    AppConfig.futuresScreen = new FuturesWatchCanvas(this, this.display, this.symbol, response, 1);
                    this.display.setCurrent(AppConfig.futuresScreen);
                    new ConnectionManager(url, params);
                    ConnectionManager.multiRecord = true;
                    return;
                }

                // Otherwise the symbol is handled as an index: everything from '*' on is removed,
                // and the change is kept in this.symbol, so later requests and the title use the
                // shortened name.
                if (this.symbol.indexOf("*") != -1) {
                    int star = this.symbol.indexOf("*");
                    this.symbol = this.symbol.substring(0, star);
                }

                String url = LoginController.interactiveIpField.getString().trim() + "/MPIB/mpibRequest.jsp?";
                // A mapped name from ResponseParser.resultMap is preferred when one exists;
                // otherwise the symbol itself is sent, URL-encoded, with FUTIDX rows and an
                // IndexPacket.
                String scrip = (String) ResponseParser.resultMap.get(this.symbol);
                if (scrip == null) {
                    scrip = this.symbol;
                }

                String params = "operation=3&sScrip=" + QuoteUpdater.urlEncode(scrip);
                FutContractsPacket first = new FutContractsPacket("00:00:00", scrip, "FUTIDX", "", "", "", (byte) 0);
                FutContractsPacket second = new FutContractsPacket("00:00:00", scrip, "FUTIDX", "", "", "", (byte) 0);
                FutContractsPacket third = new FutContractsPacket("00:00:00", scrip, "FUTIDX", "", "", "", (byte) 0);
                IndexPacket index = new IndexPacket(AppConfig.lastUpdateTime, this.symbol, "", "", (byte) 0, true);
                Vector contracts = new Vector();
                contracts.addElement(first);
                contracts.addElement(second);
                contracts.addElement(third);
                contracts.addElement(index);

                try {
                    FutContractsResponsePacket response = new FutContractsResponsePacket(true, contracts, scrip);
                    AppConfig.futuresScreen = new FuturesWatchCanvas(this, this.display, scrip, response, 1);
                    this.display.setCurrent(AppConfig.futuresScreen);
                    new ConnectionManager(url, params);
                    ConnectionManager.multiRecord = true;
                } catch (Exception e) {
                    return;
                }
            } else if (AppConfig.connectionState == 1) {
                // In state 1 the detail feed is closed first, and only NSE symbols are then
                // fetched synchronously.
                this.closeDetails();
                if (this.isNse) {
                    AppConfig.currentScreen = "futContracts";
                    FutContractsRequest request = new FutContractsRequest(this.symbol, this.isNse);
                    FutContractsResponsePacket response = (FutContractsResponsePacket) PacketChannel.exchange(request);
                    if (response == null) {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    } else if (response.success) {
                        if (response.items.size() > 0) {
                            AppConfig.futuresScreen = new FuturesWatchCanvas(this, this.display, this.symbol, response, 2);
                            this.display.setCurrent(AppConfig.futuresScreen);
                        } else {
                            CloseFutContractsRequestPacket closeRequest = new CloseFutContractsRequestPacket(this.symbol, true);
                            ControlPacket reply = (ControlPacket) PacketChannel.exchange(closeRequest);
                            if (reply == null) {
                                AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                                return;
                            }

                            this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 0));
                        }
                    } else {
                        CloseFutContractsRequestPacket closeRequest = new CloseFutContractsRequestPacket(this.symbol, true);
                        ControlPacket reply = (ControlPacket) PacketChannel.exchange(closeRequest);
                        if (reply != null) {
                            this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 0));
                            return;
                        }

                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    }
                } else {
                    this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 0));
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Copies a GetDetailsResponse into values, turning volume and last traded quantity into
     * strings; the other fields are already text.
     */
    private void applyData(GetDetailsResponse details) {
        // A time of 00:00:00 leaves the shared last-update time unchanged.
        if (!"00:00:00".equals(details.lastUpdate)) {
            AppConfig.lastUpdateTime = details.lastUpdate;
        }

        this.values[1] = details.price;
        this.values[2] = details.changePercent;
        this.values[3] = String.valueOf(details.volume);
        this.values[4] = String.valueOf(details.lastTradedQuantity);
        this.values[5] = details.avgTradePrice;
        this.values[6] = details.openPrice;
        this.values[7] = details.highPrice;
        this.values[8] = details.lowPrice;
        this.values[9] = details.closePrice;
        this.values[10] = details.lastTradeDate;
        // A time containing a dash is handled as having a 10-character date in front;
        // substring(10) keeps what follows, so "DD-MM-YYYY HH:MM:SS" becomes " HH:MM:SS", leading
        // space included.
        if (details.lastTradeTime.indexOf("-") != -1) {
            this.values[11] = details.lastTradeTime.substring(10);
        } else {
            this.values[11] = details.lastTradeTime;
        }

    }

    /**
     * Sends a CloseGetDetailsRequestPacket for this symbol and exchange and shows the disconnected
     * message if no reply comes; AppConfig.packetQueue is drained either way. Every state 1 path
     * that leaves this screen calls this before requesting the next screen's data.
     */
    public final void closeDetails() {
        CloseGetDetailsRequestPacket request = new CloseGetDetailsRequestPacket(this.symbol, this.isNse);
        ControlPacket reply = (ControlPacket) PacketChannel.exchange(request);
        if (reply == null) {
            AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
        }

        AppConfig.drainQueue(AppConfig.packetQueue);
    }

    /**
     * Requests this symbol's details with a blocking exchange and shows the disconnected message
     * when the exchange returns null.
     */
    protected final void requestDetails() {
        GetDetailsRequest request = new GetDetailsRequest(this.symbol, this.isNse);
        GetDetailsResponse response = (GetDetailsResponse) PacketChannel.exchange(request);
        if (response == null) {
            AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
        }

    }
}
