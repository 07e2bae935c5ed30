/*
 * Shows a market-watch screen on a MIDP canvas: a band with two index quotes, then a scrollable
 * grid of watched scrips with last price and percent change, each cell coloured by a trend code.
 * Quote packets arrive through updateScripQuote and updateIndexQuote, which store them in two
 * Hashtables and repaint. Each paint rebuilds the string tables from those maps, so row order
 * follows Hashtable enumeration order, not insertion order. The selected row sets selectedSymbol,
 * selectedName and selectedIsNse, which the key handler and commandAction pass to order-book,
 * details, scrip-info and futures screens. Those screens open through URL requests run by helper
 * classes when AppConfig.connectionState is 0, or through blocking PacketChannel.exchange calls
 * otherwise, and several of them change QuoteUpdater.activeFlag on the way.
 */
package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws in three vertical bands: the logos, update time and index rows in y 0 to 58, the banner
 * from y 65 and column headers from y 80 to 100, and from y 100 the scrip grid copied from an
 * off-screen image.
 */
public final class MarketWatchCanvas extends Canvas implements CommandListener {

    public Display display;
    private Image logoImage;
    private Image rightLogoImage;
    private Image bannerImage;

    private static final Command insertCommand = new Command("Insert", Command.ITEM, 1);

    private static final Command logOffCommand = new Command("Log-Off", Command.EXIT, 9);

    private static final Command deleteCommand = new Command("Delete", Command.ITEM, 2);

    private static final Command orderBookCommand = new Command("View Order Book", Command.ITEM, 4);

    private static final Command detailsCommand = new Command("Get Details", Command.ITEM, 3);

    private static final Command scripDetailsCommand = new Command("View Scrip Details", Command.ITEM, 5);

    private static final Command futuresCommand = new Command("View Future Contracts", Command.ITEM, 6);

    private static final Command aboutCommand = new Command("About", Command.ITEM, 7);

    private static final Command switchAppCommand = new Command("Switch Application", Command.BACK, 8);

    /**
     * Only one of the two view commands is attached at a time; commandAction removes the one
     * chosen and adds the other, so both can share priority 9.
     */
    private static final Command fullViewCommand = new Command("Full View", Command.ITEM, 9);

    private static final Command normalViewCommand = new Command("Normal View", Command.ITEM, 9);

    /**
     * Number of watched rows; it drives scripRows' size, contentHeight, the grid loops and the
     * DOWN key limit, and is kept in step by loadScrips, addScrip and removeScrip.
     */
    private int scripCount = 5;
    private int indexCount = 2;
    private int columnCount = 3;
    private int extraColumns = 2;
    private int indexExtraColumns = 1;
    /**
     * Reused with two meanings in paint: half the screen width while the index band is drawn, then
     * reset to a quarter of the width as the grid column unit for the rest of paint and later
     * frames.
     */
    private int halfWidth = 45;
    private int quarterWidth = 45;
    /**
     * Pixel height of every row; the key handler and the highlight code step by a literal 20,
     * which matches this value.
     */
    private int rowHeight = 20;
    /**
     * Grid column where the black price-cell underlay starts, counted in units of two halfWidth.
     */
    private int highlightColumn = 1;
    private int selectedRow = 0;
    /**
     * One row per scrip: column 0 display name, 1 price, 2 change, 3 "NSE" or "BSE", 4 trend code
     * as a decimal string.
     */
    private String[][] scripRows = null;
    /**
     * Row 0 holds NIFTY and row 1 holds SENSEX; columns are name, value, change and trend code as
     * a string.
     */
    private String[][] indexRows = null;
    /**
     * Rebuilt on every paint with the three column titles.
     */
    private String[][] headerRows = null;

    private MobileMIDlet midlet;
    /**
     * Keyed by symbol + "^" + "N" or "B", so the same symbol on both exchanges occupies two
     * entries.
     */
    private Hashtable scripMap = new Hashtable(30);
    /**
     * Keyed by index name; updateIndexQuote upper-cases the name before storing.
     */
    private Hashtable indexMap = new Hashtable(10);

    /**
     * Filled by rebuildScripRows from the selected row and read by every navigation command.
     */
    protected String selectedSymbol = "";
    protected String selectedName = "";
    protected boolean selectedIsNse = true;

    /**
     * Running pixel offset of the selection, starting at rowHeight; DOWN compares it with the
     * canvas height to decide when to scroll.
     */
    private int scrollPixel = 20;

    private int canvasWidth;
    private int canvasHeight;
    private int contentWidth;
    private int contentHeight;
    /**
     * scrollY starts at 0, moves only by 20 and only rises while negative, so it is always 0 or a
     * negative multiple of 20.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Grid buffer sized once to the canvas; it is drawn at y 100, so its bottom 100 pixels fall
     * off the screen.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    /**
     * Both stay empty in this class and are passed as the placeholder underlying quote on the
     * futures screen.
     */
    private String underlyingPrice = "";
    private String underlyingChange = "";

    /**
     * Expects vector to hold alternating symbol and exchange strings, such as
     * "ACC","NSE","TATA","BSE", which makes two rows.
     */
    public MarketWatchCanvas( MobileMIDlet mobileMIDlet, Display display, Vector vector ) {
        midlet = mobileMIDlet;
        AppConfig.currentScreen = "MktWatch";
        addCommand(logOffCommand);
        addCommand(insertCommand);
        addCommand(deleteCommand);
        addCommand(futuresCommand);
        addCommand(scripDetailsCommand);
        addCommand(orderBookCommand);
        addCommand(detailsCommand);
        addCommand(switchAppCommand);
        addCommand(aboutCommand);
        // paint and the view commands read and set AppConfig.fullScreen.
        if ( AppConfig.fullScreen ) {
            addCommand(normalViewCommand);
        } else {
            addCommand(fullViewCommand);
        }
        setCommandListener(this);
        this.display = display;
        // Each image is optional; a failed load leaves the field null and paint skips drawing it.
        try {
            logoImage = Image.createImage(AppConfig.innerLogoPath);
        } catch ( IOException ioexception ) {}
        try {
            rightLogoImage = Image.createImage(AppConfig.logoPath);
        } catch ( IOException _e ) {}
        try {
            bannerImage = Image.createImage(AppConfig.watchIconPath);
        } catch ( IOException _e ) {}
        // Canvas size is captured once here; rotation or mode changes do not resize the buffer
        // made below.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        contentWidth = canvasWidth;
        contentHeight = rowHeight;
        scrollX = 0;
        scrollY = 0;
        scrollPixel = rowHeight;
        offscreenImage = Image.createImage(canvasWidth, canvasHeight);
        offscreenGraphics = offscreenImage.getGraphics();
        // loadScrips sets scripCount and contentHeight, so it must run after contentHeight is
        // first set above or its value would be overwritten.
        loadScrips(vector);
        indexRows = new String[indexCount][columnCount + indexExtraColumns];
        // Seeding both indices gives updateIndexRows entries to copy before any quote arrives;
        // paint parses indexRows[..][3] with Byte.parseByte, which throws on a null cell.
        indexMap.put("SENSEX", new IndexPacket(AppConfig.lastUpdateTime, "SENSEX", "", "", (byte) 0, false));
        indexMap.put("S&P CNX NIFTY", new IndexPacket(AppConfig.lastUpdateTime, "S&P CNX NIFTY", "", "", (byte) 0, true));
    }

    /**
     * Each call redraws everything: full-screen mode from AppConfig.fullScreen, the index band
     * straight to the screen, then the scrip grid into the off-screen image, which is copied at y
     * 100 at the end.
     */
    public final void paint( Graphics graphics ) {
      if ( AppConfig.fullScreen ) {
          setFullScreenMode(true);
      } else {
          setFullScreenMode(false);
      }
      // Example with width 176: halfWidth 88 splits the name row into two cells and quarterWidth
      // 44 gives four value cells.
      int width = getWidth();
      halfWidth = width / 2;
      quarterWidth = width / 4;
      // Clears the whole canvas to white, since no earlier frame content is kept.
      graphics.setGrayScale(255);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      if ( logoImage != null ) {
          graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      if ( rightLogoImage != null ) {
          graphics.drawImage(rightLogoImage, width - 73, 4, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setColor(0);
      graphics.setFont(AppConfig.smallFont);
      // The update time sits at a fixed x of 105, to the right of the left logo.
      graphics.drawString(AppConfig.lastUpdateTime, 105, 2, Graphics.TOP | Graphics.LEFT);
      updateIndexRows();
      // Band row 0 (y 20) shows the index names and row 1 (y 40) their value and change; each fill
      // is rowHeight - 2 high, leaving a 2 pixel gap.
      for ( int row = 0; row < indexCount; row++ ) {
          graphics.setColor(14213363);
          graphics.fillRect(0, (row + 1) * rowHeight, getWidth(), rowHeight - 2);
          // The name row has a single solid colour; the first cell is 2 pixels narrower to leave a
          // separating gap.
          if ( row == 0 ) {
              for ( int col = 0; col < 2; col++ ) {
                  graphics.setColor(532579);
                  if ( col == 0 ) {
                      graphics.fillRect(halfWidth * col, (row + 1) * rowHeight, halfWidth - 2, rowHeight - 2);
                  } else {
                      graphics.fillRect(halfWidth * col, (row + 1) * rowHeight, halfWidth, rowHeight - 2);
                  }
              }
              graphics.setColor(532579);
              graphics.fillRect(0, (row + 1) * rowHeight, halfWidth - 2, rowHeight - 2);
          } else {
              // index 0 is NIFTY and index 1 SENSEX; slot (index << 1) + half runs 0 to 3, so with
              // quarterWidth 44 the cells start at x 0, 44, 88 and 132.
              for ( int index = 0; index < 2; index++ ) {
                  // Trend code picks the colours of the value and change cells: 0 both black, 4
                  // both blue (255), 8 both red (16711680), 5 blue then red, 7 red then blue, 1
                  // black then blue, 2 black then red, 3 blue then black, 6 red then black; any
                  // other code leaves the band colour.
                  byte trend = Byte.parseByte(indexRows[index][3]);
                  // Every cell is 2 pixels narrower than its slot, except the last slot, which
                  // runs to the right edge; with quarterWidth 44 the widths are 42, 42, 42 and 44.
                  int cellWidth = quarterWidth - 2;
                  if ( trend == 0 ) {
                      graphics.setColor(0);
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 4 ) {
                      graphics.setColor(255);
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 8 ) {
                      graphics.setColor(16711680);
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 5 ) {
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          if ( half == 0 ) {
                              graphics.setColor(255);
                          } else {
                              graphics.setColor(16711680);
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 7 ) {
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          if ( half == 0 ) {
                              graphics.setColor(16711680);
                          } else {
                              graphics.setColor(255);
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 1 ) {
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          if ( half == 0 ) {
                              graphics.setColor(0);
                          } else {
                              graphics.setColor(255);
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 2 ) {
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          if ( half == 0 ) {
                              graphics.setColor(0);
                          } else {
                              graphics.setColor(16711680);
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 3 ) {
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          if ( half == 0 ) {
                              graphics.setColor(255);
                          } else {
                              graphics.setColor(0);
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  } else if ( trend == 6 ) {
                      for ( int half = 0; half < 2; half++ ) {
                          if ( index == 1 && half == 1 ) {
                              cellWidth = quarterWidth;
                          }
                          if ( half == 0 ) {
                              graphics.setColor(16711680);
                          } else {
                              graphics.setColor(0);
                          }
                          graphics.fillRect(((index << 1) + half) * quarterWidth, (row + 1) * rowHeight, cellWidth, rowHeight - 2);
                      }
                  }
              }
          }
          if ( row == 0 ) {
              for ( int index = 0; index < 2; index++ ) {
                  // The clip is saved and restored around each cell so a long label is cut at its
                  // cell and later drawing is not confined to it.
                  int clipX = graphics.getClipX();
                  int clipY = graphics.getClipY();
                  int clipWidth = graphics.getClipWidth();
                  int clipHeight = graphics.getClipHeight();
                  graphics.setClip(index * halfWidth + 1, (row + 1) * rowHeight - 1, halfWidth - 2, rowHeight - 2);
                  graphics.setFont(AppConfig.smallFont);
                  graphics.setColor(0xffffff);
                  String label = null;
                  // updateIndexRows stores the NIFTY row under the short name "NIFTY", so only
                  // that row gets the NSE tag and every other name gets BSE.
                  if ("NIFTY".equals(indexRows[index][0])) {
                      label = indexRows[index][0] + " " + "(NSE)";
                  } else {
                      label = indexRows[index][0] + " " + "(BSE)";
                  }
                  graphics.drawString(label, index * halfWidth + 5, (row + 2) * rowHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                  graphics.setClip(clipX, clipY, clipWidth, clipHeight);
              }

          } else {
              for(int index = 0; index < 2; index++) {
                  for(int half = 0; half < 2; half++) {
                      int clipX = graphics.getClipX();
                      int clipY = graphics.getClipY();
                      int clipWidth = graphics.getClipWidth();
                      int clipHeight = graphics.getClipHeight();
                      graphics.setClip(((index << 1) + half) * quarterWidth + 1, (row + 1) * rowHeight - 1, quarterWidth - 2, rowHeight - 2);
                      graphics.setColor(0xffffff);
                      graphics.setFont(AppConfig.smallFont);
                      // half + 1 picks column 1 (value) for the left cell and column 2 (change)
                      // for the right cell.
                      graphics.drawString(indexRows[index][half + 1], ((index << 1) + half) * quarterWidth + 2, (row + 2) * rowHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                  }

              }

          }
      }

      if ( bannerImage != null ) {
          graphics.drawImage(bannerImage, 0, 65, Graphics.TOP | Graphics.LEFT);
      }
      // From here halfWidth is a quarter of the width: the name column spans two units and LTP and
      // %Chg one each, so width 176 gives name 0 to 88, LTP 88 to 132 and %Chg 132 to 176.
      int columnWidth = width / (columnCount + 1);
      halfWidth = columnWidth;
      graphics.setColor(532579);
      graphics.fillRect(0, 4 * rowHeight, getWidth(), 20);
      headerRows = new String[1][columnCount];
      headerRows[0][0] = "Scrip";
      headerRows[0][1] = "LTP";
      headerRows[0][2] = "%Chg";
      graphics.setColor(0xffffff);
      // Draws white lines at y 80 and y 99 above and below the header bar.
      for ( int line = 0; line < 2; line++ ) {
          if ( line == 0 ) {
              graphics.drawLine(width * line, line * rowHeight + 80, width, line * rowHeight + 80);
          } else {
              graphics.drawLine(0, line * rowHeight + 79, width, line * rowHeight + 79);
          }
      }
      // Vertical lines land at x 0, then 2, 3 and 4 units, skipping x = 1 unit because the name
      // column is two units wide.
      for ( int col = 0; col <= columnCount; col++ ) {
          if ( col == 0 ) {
              graphics.drawLine((col << 1) * halfWidth, 80, col * 2 * halfWidth, scripCount * rowHeight + 80);
          } else {
              graphics.drawLine((col + 1) * halfWidth, 80, (col + 1) * halfWidth, scripCount * rowHeight + 80);
          }
      }
      for ( int headerRow = 0; headerRow < 1; headerRow++ ) {
          for ( int col = 0; col < columnCount; col++ ) {
              graphics.setFont(AppConfig.smallBoldFont);
              int clipX = graphics.getClipX();
              int clipY = graphics.getClipY();
              int clipWidth = graphics.getClipWidth();
              int clipHeight = graphics.getClipHeight();
              // The name header is clipped to its two-unit width; the others start one unit later
              // than their index, matching the grid.
              if ( col == 0 ) {
                  graphics.setClip(col * halfWidth + 1, headerRow * rowHeight + 80, 2 * halfWidth - 1, rowHeight - 1 + 80);
                  graphics.setColor(16777215);
                  graphics.drawString(headerRows[headerRow][col], col * halfWidth + 2, (headerRow + 1) * rowHeight - 2 + 80, Graphics.LEFT | Graphics.BOTTOM);
              } else {
                  graphics.setClip((col + 1) * halfWidth + 1, headerRow * rowHeight + 80, halfWidth - 1, rowHeight - 1 + 80);
                  graphics.setColor(16777215);
                  graphics.drawString(headerRows[headerRow][col], (col + 1) * halfWidth + 2, (headerRow + 1) * rowHeight - 2 + 80, Graphics.LEFT | Graphics.BOTTOM);
              }
              graphics.setClip(clipX, clipY, clipWidth, clipHeight);
          }
      }

        // Must run before the grid is drawn because addScrip and removeScrip leave scripRows newly
        // allocated and empty.
        rebuildScripRows();
        offscreenGraphics.setGrayScale(255);
        // Off-screen coordinates start at 0; row r sits at r * rowHeight + scrollY, so a negative
        // scrollY moves rows up out of view.
        offscreenGraphics.fillRect(0, 0, contentWidth, contentHeight);
        offscreenGraphics.setColor(0);
        // Black underlay for the price columns; with highlightColumn 1 it starts at x = 2 units,
        // and cells whose trend code matches no case below stay black.
        offscreenGraphics.fillRect(highlightColumn * (2 * halfWidth), 0 * (rowHeight + scrollY), contentWidth, scripCount * rowHeight + scrollY);
        for ( int row = 0; row < scripCount; row++ ) {
          // Name cells are light grey for NSE rows and darker grey for BSE rows; the text colour
          // chosen below depends on this shade.
          if ( "NSE".equals(scripRows[row][3]) ) {
              offscreenGraphics.setColor(0xcccccc);
          } else {
              offscreenGraphics.setColor(0x969696);
          }
          offscreenGraphics.fillRect(0, row * rowHeight + scrollY, 2 * halfWidth, rowHeight);
          }
        // Same trend-code colour table as the index band, with col 1 as the first (LTP) cell and
        // col 2 as the second (%Chg) cell.
        for ( int row = 0; row < scripCount; row++ ) {
          for ( int col = 1; col < columnCount; col++ ) {
          byte trend;
          if ( (trend = Byte.parseByte(scripRows[row][4])) == 0 ) {
              offscreenGraphics.setColor(0);
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 4 ) {
              offscreenGraphics.setColor(255);
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 8 ) {
              offscreenGraphics.setColor(16711680);
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 5 ) {
              if ( col == 1 ) {
                  offscreenGraphics.setColor(255);
              } else if ( col == 2 ) {
                  offscreenGraphics.setColor(16711680);
              }
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 7 ) {
              if ( col == 1 ) {
                  offscreenGraphics.setColor(16711680);
              } else if ( col == 2 ) {
                  offscreenGraphics.setColor(255);
              }
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 1 ) {
              if ( col == 1 ) {
                  offscreenGraphics.setColor(0);
              } else if ( col == 2 ) {
                  offscreenGraphics.setColor(255);
              }
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 2 ) {
              if ( col == 1 ) {
                  offscreenGraphics.setColor(0);
              } else if ( col == 2 ) {
                  offscreenGraphics.setColor(16711680);
              }
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 3 ) {
              if ( col == 1 ) {
                  offscreenGraphics.setColor(255);
              } else if ( col == 2 ) {
                  offscreenGraphics.setColor(0);
              }
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          } else if ( trend == 6 ) {
              if ( col == 1 ) {
                  offscreenGraphics.setColor(16711680);
              } else if ( col == 2 ) {
                  offscreenGraphics.setColor(0);
              }
              offscreenGraphics.fillRect((col + 1) * halfWidth, row * rowHeight + scrollY, halfWidth, rowHeight);
          }
          }
        }
        // The selection bar is painted over the trend colours, which is why the selected row's
        // text is drawn black further down.
        offscreenGraphics.setColor(16766868);
        if ( scrollY < 0 ) {
          // when scrolled, snap the height to a multiple of 10 and place the highlight bar from it
          if ( canvasHeight % 10 != 0 ) {
              int remainder;
              if ( (remainder = canvasHeight % 10) > 5 ) {
                  canvasHeight += 10 - remainder;
              } else {
                  canvasHeight -= remainder;
              }
          }
          int highlightY;
          // Example: canvasHeight 208 has remainder 8, so it becomes 210; 210 / 20 = 10, minus 6
          // gives row 4, so the bar is drawn at y 80. The snapped height is kept in the field and
          // also used by later DOWN checks.
          int highlightRow = (highlightY = canvasHeight / 20) - 6;
          highlightY = highlightRow * 20;
          offscreenGraphics.fillRect(0, highlightY, contentWidth, rowHeight);
        } else {
          // This branch runs only when scrollY is 0, so the bar lies at selectedRow * 20 with
          // height rowHeight.
          offscreenGraphics.fillRect(0, selectedRow * (scrollY + rowHeight), contentWidth, rowHeight + scrollY);
        }
        offscreenGraphics.setColor(0xffffff);
        for ( int line = 1; line <= scripCount; line++ ) {
          offscreenGraphics.drawLine(0, line * rowHeight + scrollY, getWidth(), line * rowHeight + scrollY);
        }
        for ( int col = 0; col <= columnCount; col++ ) {
          // Vertical grid lines at 2, 3, 4 and 5 units; the last lies at or past the right edge.
          offscreenGraphics.drawLine((col + 2) * halfWidth, scrollY, (col + 2) * halfWidth, scripCount * rowHeight + scrollY);
        }
        for ( int row = 0; row < scripCount; row++ ) {
          for ( int col = 0; col < columnCount; col++ ) {
          int clipX = offscreenGraphics.getClipX();
          int clipY = offscreenGraphics.getClipY();
          int clipWidth = offscreenGraphics.getClipWidth();
          int clipHeight = offscreenGraphics.getClipHeight();
          offscreenGraphics.setFont(AppConfig.smallFont);
          if ( col == 0 ) {
              offscreenGraphics.setClip(0, row * rowHeight - 2 + scrollY, 2 * halfWidth - 1, rowHeight);
              // Text is black on the selection bar and on light NSE name cells, and white on BSE
              // name cells and coloured price cells.
              if ( row == selectedRow ) {
                  offscreenGraphics.setColor(0);
              } else if ( "NSE".equals(scripRows[row][3]) ) {
                  offscreenGraphics.setColor(0);
              } else {
                  offscreenGraphics.setColor(0xffffff);
              }
              offscreenGraphics.drawString(scripRows[row][col], col * halfWidth + 2, (row + 1) * rowHeight - 2 + scrollY, Graphics.LEFT | Graphics.BOTTOM);
          } else {
              offscreenGraphics.setClip((col + 1) * halfWidth + 1, row * rowHeight - 2 + scrollY, halfWidth - 1, rowHeight);
              if ( row == selectedRow ) {
                  offscreenGraphics.setColor(0);
              } else {
                  offscreenGraphics.setColor(0xffffff);
              }
              offscreenGraphics.drawString(scripRows[row][col], (col + 1) * halfWidth + 2, (row + 1) * rowHeight - 2 + scrollY, Graphics.LEFT | Graphics.BOTTOM);
          }
          offscreenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
          }
        }
      // The buffer goes below the header bar at y 100; the band and headers above it were drawn
      // straight to the screen.
      graphics.drawImage(offscreenImage, 0, 100, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Resets ResultsScreen.compactMode and FuturesWatchCanvas.instrumentType exactly as
     * commandAction does, then handles shortcut keys and game actions, and always ends with a
     * repaint.
     */
    protected final void keyPressed( int keyCode ) {
        ResultsScreen.compactMode = false;
        FuturesWatchCanvas.instrumentType = "";
        // 5 or 'd' opens the order book, 7 or 'z' the details screen, 9 or 'c' futures; the key is
        // then still checked as a game action below.
        switch ( keyCode ) {
            case KEY_NUM5:
            case 100: // 'd'
                openOrderBook();
                break;
            case KEY_NUM7:
            case 122: // 'z'
                openScripDetails();
                break;
            case KEY_NUM9:
            case 99: // 'c'
                openFutures();
                break;
        }
        int gameAction;
        gameAction = getGameAction(keyCode);
        
          switch ( gameAction ) {
              // Moving up scrolls back one row only while the view is scrolled, and scrollPixel
              // follows the selection in 20 pixel steps.
              case UP:
                  if ( selectedRow > 0 ) {
                      if ( scrollY < 0 ) {
                          scrollY += 20;
                      }
                      selectedRow--;
                      scrollPixel -= 20;
                  }
                  break;
              case RIGHT:
                  // Keeps scrollX between canvasWidth - contentWidth and 0; with contentWidth
                  // equal to canvasWidth that range is just 0.
                  if ( scrollX > canvasWidth - contentWidth ) {
                      scrollX--;
                  }
                  break;
              case LEFT:
                  if ( scrollX < 0 ) {
                      scrollX++;
                  }
                  break;
              // Example with canvasHeight 200 and 10 scrips: the selection threshold is 105, so
              // pressing down from row 4 to row 5 (scrollPixel 120) first scrolls to -20;
              // scrolling stops once scrollY is below 200 - 300 = -100, so selecting row 9 scrolls
              // to -100.
              case DOWN:
                  if ( selectedRow < scripCount - 1 ) {
                      selectedRow++;
                      scrollPixel += 20;
                      // Skips scrolling when the grid is already scrolled past its end or the
                      // selection still fits above the threshold.
                      if ( scrollY < canvasHeight - (contentHeight + 100) || scrollPixel <= canvasHeight - 95 ) {
                          break;
                      }
                      scrollY -= 20;
                  }
                  break;
          }
        
        repaint();
    }

    /**
     * Each pair becomes a placeholder packet with empty price and change and trend code 0;
     * scripCount is half the vector size, and scripRows is sized to match, with room for five
     * columns.
     */
    private void loadScrips( Vector vector ) {
        scripCount = vector.size() / 2;
        contentHeight = rowHeight * scripCount;
        scripRows = new String[scripCount][columnCount + extraColumns];
        // Exchange strings other than "NSE" are stored with the B suffix.
        for ( int i = 0; i < vector.size(); i += 2 ) {
            String symbol = (String) vector.elementAt(i);
            boolean isNse = "NSE".equals(vector.elementAt(i + 1));
            scripMap.put(symbol + "^" + (isNse ? "N" : "B"), new MarketWatchPacket(AppConfig.lastUpdateTime, symbol, isNse, "", "", (byte) 0));
        }
    }

    /**
     * scripRows is reallocated empty and filled again by rebuildScripRows on the next paint; a
     * quote for the new symbol later replaces the placeholder under the same key.
     */
    protected final void addScrip( String symbol, boolean isNse ) {
        scripCount++;
        contentHeight = rowHeight * scripCount;
        scripRows = new String[scripCount][columnCount + extraColumns];
        scripMap.put(symbol + "^" + (isNse ? "N" : "B"), new MarketWatchPacket(AppConfig.lastUpdateTime, symbol, isNse, "", "", (byte) 0));
    }

    /**
     * Lowers the count, adjusts scrolling when needed, reallocates scripRows and removes the map
     * entry; the selection is brought back in range on the next rebuildScripRows.
     */
    protected final void removeScrip( String symbol, boolean isNse ) {
        scripCount--;
        // contentHeight is set from the count before the decrement, so it still covers one row
        // more than remains.
        contentHeight = rowHeight * (scripCount + 1);
        if ( scrollY < 0 ) {
            // The key is built the same way as in loadScrips and addScrip so it matches the stored
            // entry.
            String key = new StringBuffer().append(symbol).append("^").append(isNse ? "N" : "B").toString();
            Enumeration enumeration = scripMap.keys();
            int position = 0;
            int total = scripMap.size();
            String current = null;
            // Counts keys until the one being removed appears; a key that is absent leaves
            // position equal to total, which also counts as last.
            for ( ; enumeration.hasMoreElements() && !(current = (String) enumeration.nextElement()).equals(key); position++ );
            // removing the last entry while scrolled pulls the view back by one row
            if ( total - position - 1 <= 0 ) {
                scrollY += rowHeight;
                scrollPixel -= 20;
            }
        }
        // The new empty table is filled on the next paint by rebuildScripRows.
        scripRows = new String[scripCount][columnCount + extraColumns];
        scripMap.remove(symbol + "^" + (isNse ? "N" : "B"));
    }

    /**
     * Keeps AppConfig.lastUpdateTime at the later of the stored and packet times before storing
     * the packet.
     */
    public final void updateIndexQuote( IndexPacket quote ) {
        AppConfig.lastUpdateTime = pickNewerQuote(quote.lastUpdate);
        // The map key is upper-cased, but updateIndexRows only shows entries whose key equals
        // indexName exactly, so a packet whose name is not already upper case is stored but not
        // displayed.
        String name = quote.indexName.toUpperCase();
        indexMap.put(name, quote);
        repaint();
    }

    /**
     * Replaces the entry for the same symbol and exchange, so a repeated quote updates one row
     * rather than adding another.
     */
    public final void updateScripQuote( MarketWatchPacket quote ) {
        try {
        AppConfig.lastUpdateTime = pickNewerQuote(quote.lastUpdate);
        scripMap.put(quote.scrip + "^" + (quote.nse ? "N" : "B"), quote);
        repaint();
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Copies the SENSEX entry into indexRows row 1 and the S&P CNX NIFTY entry into row 0; other
     * names are ignored, and an exception is printed and leaves the rows as they were.
     */
    private void updateIndexRows() {
        try {
        Enumeration enumeration = indexMap.keys();
        String key = null;
        while ( enumeration.hasMoreElements() ){
            key = (String) enumeration.nextElement();
            IndexPacket packet;
            // Skips entries stored under a key that differs from the packet's own name.
            if ( (packet = (IndexPacket) indexMap.get(key)) != null && key.equals(packet.indexName) ) {
                if ( "SENSEX".equalsIgnoreCase(packet.indexName) ) {
                    indexRows[1][0] = "SENSEX";
                    indexRows[1][1] = packet.value;
                    indexRows[1][2] = packet.change;
                    indexRows[1][3] = String.valueOf(packet.color);
                } else if ( "S&P CNX NIFTY".equalsIgnoreCase(packet.indexName) ) {
                    indexRows[0][0] = "NIFTY";
                    indexRows[0][1] = packet.value;
                    indexRows[0][2] = packet.change;
                    indexRows[0][3] = String.valueOf(packet.color);
                }
            }
        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Two passes over scripMap: the first writes each scrip packet into the next row, the second
     * overwrites rows whose symbol names a stored index with index data marked by '*'. Each pass
     * then derives the selected name, symbol and exchange from selectedRow.
     */
    private void rebuildScripRows() {
        int lastRow = -1;
        try{
        Enumeration enumeration = scripMap.keys();
        String key = null;
        while ( enumeration.hasMoreElements() ){
            key = (String) enumeration.nextElement();
            MarketWatchPacket packet;
            // A row is filled only when the key matches the packet's own symbol and exchange
            // suffix.
            if ( (packet = (MarketWatchPacket) scripMap.get(key)) != null && key.equals(new StringBuffer().append(packet.scrip).append("^").append(packet.nse ? "N" : "B").toString()) ) {
                lastRow++;
                // The name gets a trailing space, which the selected-symbol code below strips
                // again.
                scripRows[lastRow][0] = new StringBuffer().append(packet.scrip).append(" ").toString();
                scripRows[lastRow][1] = packet.price;
                scripRows[lastRow][2] = packet.change;
                scripRows[lastRow][3] = packet.nse ? "NSE" : "BSE";
                scripRows[lastRow][4] = String.valueOf(packet.color);
            }
        }
        if ( lastRow > -1 ) {
            // After removeScrip the old last index equals the new count, so the selection is
            // pulled back to the new last row.
            if ( selectedRow == scripCount ) {
                selectedRow = scripCount - 1;
            }
            selectedName = scripRows[selectedRow][0];
            selectedSymbol = scripRows[selectedRow][0];
            selectedSymbol = selectedSymbol.trim();
            if ( "NSE".equals(scripRows[selectedRow][3]) ) {
                selectedIsNse = true;
            } else {
                selectedIsNse = false;
            }
        }
        }catch(Exception e) {
        	e.printStackTrace();
        }
        // index entries in the watch list are marked with a trailing '*'
        try{
        // Walks the keys again in the same enumeration order, so row lines up with the first pass
        // while the map is unchanged.
        int row = -1;
        Enumeration scripKeys = scripMap.keys();
        String scripKey = null;
        String indexKey = null;
        while ( scripKeys.hasMoreElements() ){
            scripKey = (String) scripKeys.nextElement();
            // row advances for every key, whether or not an index matches.
            row++;
            Enumeration indexKeys = indexMap.keys();
            do {
                if ( !indexKeys.hasMoreElements() )
                {
                    break;
                }
                indexKey = (String) indexKeys.nextElement();
                // Compares the symbol part before '^' with each index name, ignoring case.
                if ( !indexKey.equalsIgnoreCase(scripKey.substring(0, scripKey.indexOf("^"))) ) {
                    continue;
                }
                IndexPacket packet;
                // Index rows take the exchange from the index packet and end with '*', which the
                // commands use to tell index rows from scrip rows.
                if ( (packet = (IndexPacket) indexMap.get(indexKey)) != null && indexKey.equals(packet.indexName) ) {
                    scripRows[row][0] = new StringBuffer().append(packet.indexName).append("*").toString();
                    scripRows[row][1] = packet.value;
                    scripRows[row][2] = packet.change;
                    scripRows[row][3] = packet.nse ? "NSE" : "BSE";
                    scripRows[row][4] = String.valueOf(packet.color);
                }
            } while ( true );
        }
        if ( row > -1 ) {
            if ( selectedRow == scripCount ) {
                selectedRow = scripCount - 1;
            }
            selectedName = scripRows[selectedRow][0];
            selectedSymbol = selectedSymbol.trim();
            // Drops the last character of the selected name: the trailing space on a scrip row or
            // the '*' on an index row, giving the bare symbol in both cases.
            selectedSymbol = scripRows[selectedRow][0].substring(0, scripRows[selectedRow][0].length() - 1);
            if ( !"NSE".equals(scripRows[selectedRow][3]) ) {
                selectedIsNse = false;
            } else {
                selectedIsNse = true;
            }
        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Resets the same two statics as keyPressed, then runs the action for the command chosen.
     */
    public final void commandAction( Command command, Displayable displayable ) {
        ResultsScreen.compactMode = false;
        FuturesWatchCanvas.instrumentType = "";
        // The quote updater is switched off before the search screen is created.
        if ( command == insertCommand ) {
            try {
                if ( QuoteUpdater.activeFlag == 1 ) {
                    QuoteUpdater.activeFlag = 0;
                }
                new SearchItem("", this, display);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        } else if ( command == deleteCommand ) {
            try {
                if ( QuoteUpdater.activeFlag == 1 ) {
                    QuoteUpdater.activeFlag = 0;
                }
                // A deletion needs more than one map entry, so the list never becomes empty
                // through this command.
                if ( scripMap.size() > 1 ) {
                    if ( selectedName.indexOf("*") != -1 ) {
                        display.setCurrent(new DeleteConfirmCanvas(selectedSymbol, selectedIsNse, this, display));
                    } else {
                        display.setCurrent(new DeleteConfirmCanvas(selectedSymbol, selectedIsNse, this, display));
                    }
                } else {
                    display.setCurrent(new MessageCanvas(this, display, ("You cannot delete last scrip."), 0));
                }
            } catch ( Exception _ex ) {}
        } else if ( command == orderBookCommand ) {
          openOrderBook();
        } else if ( command == detailsCommand ) {
          openScripDetails();
        } else if ( command == scripDetailsCommand ) {
          try {
              // In connection state 0 the updater is switched off first and switched back on if
              // the request is refused for an index row.
              if ( AppConfig.connectionState == 0 && QuoteUpdater.activeFlag == 1 ) {
                  QuoteUpdater.activeFlag = 0;
              }
              // '*' marks index rows. Scrip information is refused for them.
              if ( selectedName.indexOf('*') != -1 ) {
                  showAlert("Scrip Information not avialable");
                  if ( AppConfig.connectionState == 0 && QuoteUpdater.activeFlag == 0 ) {
                      QuoteUpdater.activeFlag = 1;
                  }
              } else if ( AppConfig.connectionState == 0 ) {
                    // State 0 sends an operation=6 query with the URL-encoded symbol and exchange
                    // to the interactive address through ScripListLoader.
                    new ScripListLoader(new StringBuffer().append(LoginController.interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString(), new StringBuffer().append("operation=6&sScrip=").append(QuoteUpdater.urlEncode(selectedSymbol)).append("&sExch=").append(selectedIsNse ? "NSE" : "BSE").toString());
              } else {
                  // Any other state closes the market-watch feed before the blocking scrip-info
                  // exchange.
                  closeMarketWatch();
                  AppConfig.currentScreen = "ScripInfo";
                  ScripInfoResponsePacket scripInfo = (ScripInfoResponsePacket) PacketChannel.exchange(new ScripInfoRequestPacket(selectedSymbol, selectedIsNse));
                  if ( scripInfo == null ) {
                      AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                      return;
                  }
                  // An exchangeSymbol of "0" in the reply shows a not-available message and stays
                  // on this screen as the return target.
                  if ( scripInfo.exchangeSymbol.equals("0") ) {
                      display.setCurrent(new MessageCanvas(this, display, (" Scrip Info not available"), 0));
                      return;
                  }
                  AppConfig.scripInfoScreen = new ScripInfoCanvas(this, display, selectedSymbol, selectedIsNse, scripInfo, 1);
                  display.setCurrent(AppConfig.scripInfoScreen);
              }
          } catch ( Exception _ex ) {}
        } else if ( command == aboutCommand ) {
            display.setCurrent(new AboutCanvas(this, display));
        } else if ( command == futuresCommand ) {
            if ( QuoteUpdater.activeFlag == 1 ) {
                QuoteUpdater.activeFlag = 0;
            }
            openFutures();
        } else if ( command == switchAppCommand ) {
            // Passes control back to the MIDlet's pauseApp.
            midlet.pauseApp();
        } else if ( command == fullViewCommand ) {
            // Swaps the view commands and stores the choice in AppConfig.fullScreen, which paint
            // applies again on every frame.
            removeCommand(fullViewCommand);
            addCommand(normalViewCommand);
            AppConfig.fullScreen = true;
            setFullScreenMode(true);
        } else if ( command == normalViewCommand ) {
            removeCommand(normalViewCommand);
            addCommand(fullViewCommand);
            AppConfig.fullScreen = false;
            setFullScreenMode(false);
        } else if ( command == logOffCommand ) {
            // destroyApp runs before notifyDestroyed, so the MIDlet's own shutdown completes
            // before the platform is told.
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        }
    }
    /**
     * Opens the order book for the selected row; failures are swallowed and leave the current
     * screen.
     */
    private void openOrderBook() {
        try {
            // State 0 builds a placeholder book, shows a QuoteCanvas and starts polling through
            // QuotePollingThread; state 1 asks PacketChannel for the book and blocks.
            if ( AppConfig.connectionState == 0 ) {
                if ( selectedName.indexOf('*') != -1 ) {
                    showAlert("Order Book not avialable");
                    // After refusing an index row the updater is switched back on if it was off;
                    // if it was already on, nothing more happens.
                    if ( QuoteUpdater.activeFlag != 0 ) {
                        return;
                    }
                    QuoteUpdater.activeFlag = 1;
                } else {
                    AppConfig.currentScreen = "OrdBook";
                    if ( QuoteUpdater.activeFlag == 1 ) {
                        QuoteUpdater.activeFlag = 0;
                    }
                    // An empty book with time "00:00:00 " stands in until the polling thread
                    // delivers data.
                    OrderBookPacket emptyBook = new OrderBookPacket("00:00:00 ", selectedSymbol, selectedIsNse, new Vector(), new Vector());
                    AppConfig.orderBookScreen = new QuoteCanvas(this, display, selectedSymbol, emptyBook, 1);
                    // The order list is exchange + "^" + encoded symbol, for example NSE^ACC, with
                    // the client key as userid.
                    String request = new StringBuffer().append("symbolList=&userid=").append(AppConfig.clientKey).append("&mktType=&ordList=").append(selectedIsNse ? "NSE" : "BSE").append("^").append(QuoteUpdater.urlEncode(selectedSymbol)).append("&first=false").toString();
                    String url = new StringBuffer().append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
                    new QuotePollingThread(url, request, selectedIsNse);
                    display.setCurrent(AppConfig.orderBookScreen);
                }
            } else if ( AppConfig.connectionState == 1 && selectedName.indexOf("*") == -1 ) {
                AppConfig.currentScreen = "OrdBook";
                closeMarketWatch();
                OrderBookPacket book;
                // A null reply means the exchange failed, so the disconnected message is shown on
                // the main screen's display.
                if ( (book = (OrderBookPacket) PacketChannel.exchange(new OrderBookRequest(selectedSymbol, selectedIsNse))) != null ) {
                    AppConfig.orderBookScreen = new QuoteCanvas(this, display, selectedSymbol, book, 1);
                    display.setCurrent(AppConfig.orderBookScreen);
                } else {
                    AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                }
            }
        } catch ( Exception _ex ) {}
    }

    /**
     * Opens market details for the selected row, with a placeholder screen and background fetch in
     * state 0, or a blocking exchange in state 1; exceptions are swallowed.
     */
    private void openScripDetails() {
        try {
            if ( AppConfig.connectionState == 0 ) {
                // Cuts the symbol at '*' if present; this changes selectedSymbol until the next
                // rebuildScripRows.
                if ( selectedSymbol.indexOf("*") != -1 ) {
                    selectedSymbol = selectedSymbol.substring(0, selectedSymbol.indexOf("*"));
                }
                AppConfig.currentScreen = "GetDetail";
                if ( QuoteUpdater.activeFlag == 1 ) {
                    QuoteUpdater.activeFlag = 0;
                }
                String ipAddress = new StringBuffer().append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
                // The symbolList entry is exchange^symbol with the encoded symbol upper-cased, for
                // example BSE^TATA, and the market type is CAP.
                String request = new StringBuffer().append("symbolList=").append(selectedIsNse ? "NSE" : "BSE").append("^").append(QuoteUpdater.urlEncode(selectedSymbol).toUpperCase()).append("&userid=").append(AppConfig.clientKey).append("&mktType=CAP&first=false").toString();
                GetDetailsResponse emptyDetails = new GetDetailsResponse("00:00:00", "0", "0", 0L, 0, "0", "0", "0", "0", "0", "0", "0");
                AppConfig.detailsScreen = new MarketDetailCanvas(this, display, selectedSymbol, selectedIsNse, emptyDetails, 1);
                // The placeholder screen with zeroed fields is shown before QuoteFetcher is
                // started for the real values.
                display.setCurrent(AppConfig.detailsScreen);
                new QuoteFetcher(ipAddress, request);
            } else if ( AppConfig.connectionState == 1 ) {
                closeMarketWatch();
                AppConfig.currentScreen = "GetDetail";
                GetDetailsResponse details;
                if ( (details = (GetDetailsResponse) PacketChannel.exchange(new GetDetailsRequest(selectedSymbol, selectedIsNse))) == null ) {
                    AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    return;
                }
                AppConfig.detailsScreen = new MarketDetailCanvas(this, display, selectedSymbol, selectedIsNse, details, 1);
                display.setCurrent(AppConfig.detailsScreen);
            }
        } catch ( Exception _ex ) {}
    }

    /**
     * Opens the futures list: BSE rows are refused, NSE scrip rows request stock futures, index
     * rows request index futures, and state 1 goes through PacketChannel. currentScreen is set
     * before any branch.
     */
    private void openFutures() {
        try {
            AppConfig.currentScreen = "futContracts";
            if ( AppConfig.connectionState == 0 ) {
                // A BSE row switches the updater back on if it was off and shows a not-available
                // message.
                if ( !selectedIsNse ) {
                    if ( QuoteUpdater.activeFlag == 0 ) {
                        QuoteUpdater.activeFlag = 1;
                    }
                    display.setCurrent(new MessageCanvas(this, display, (" Futures not available"), 0));
                } else if ( selectedName.indexOf("*") == -1 ) {
                    // Three empty FUTSTK contracts and an underlying quote make a placeholder list
                    // shown before ConnectionManager is created, and multiRecord is set after that
                    // creation.
                    String url = new StringBuffer().append(LoginController.interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString();
                    String request = new StringBuffer().append("operation=3&sScrip=").append(QuoteUpdater.urlEncode(selectedSymbol)).toString();
                    FutContractsPacket firstContract = new FutContractsPacket("00:00:00", selectedSymbol, "FUTSTK", "", "", "", (byte) 0);
                    FutContractsPacket secondContract = new FutContractsPacket("00:00:00", selectedSymbol, "FUTSTK", "", "", "", (byte) 0);
                    FutContractsPacket thirdContract = new FutContractsPacket("00:00:00", selectedSymbol, "FUTSTK", "", "", "", (byte) 0);
                    // The underlying is marked NSE and carries the empty underlyingPrice and
                    // underlyingChange.
                    MarketWatchPacket underlying = new MarketWatchPacket(AppConfig.lastUpdateTime, selectedSymbol, true, underlyingPrice, underlyingChange, (byte) 0);
                    Vector contracts = new Vector();
                    contracts.addElement(firstContract);
                    contracts.addElement(secondContract);
                    contracts.addElement(thirdContract);
                    contracts.addElement(underlying);
                    FutContractsResponsePacket response = new FutContractsResponsePacket(true, contracts, selectedSymbol);
                    AppConfig.futuresScreen = new FuturesWatchCanvas(this, display, selectedSymbol, response, 1);
                    display.setCurrent(AppConfig.futuresScreen);
                    new ConnectionManager(url, request);
                    ConnectionManager.multiRecord = true;
                } else {
                    String url = new StringBuffer().append(LoginController.interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString();
                    String indexSymbol;
                    // ResponseParser.resultMap may give another symbol for the index; without an
                    // entry the selected symbol is used as is.
                    if ( (indexSymbol = (String) ResponseParser.resultMap.get(selectedSymbol)) == null ) {
                        indexSymbol = selectedSymbol;
                    }
                    String request = new StringBuffer().append("operation=3&sScrip=").append(QuoteUpdater.urlEncode(indexSymbol)).toString();
                    FutContractsPacket firstContract = new FutContractsPacket("00:00:00", indexSymbol, "FUTIDX", "", "", "", (byte) 0);
                    FutContractsPacket secondContract = new FutContractsPacket("00:00:00", indexSymbol, "FUTIDX", "", "", "", (byte) 0);
                    FutContractsPacket thirdContract = new FutContractsPacket("00:00:00", indexSymbol, "FUTIDX", "", "", "", (byte) 0);
                    IndexPacket underlying = new IndexPacket(AppConfig.lastUpdateTime, selectedSymbol, underlyingPrice, underlyingChange, (byte) 0, true);
                    Vector contracts = new Vector();
                    contracts.addElement(firstContract);
                    contracts.addElement(secondContract);
                    contracts.addElement(thirdContract);
                    contracts.addElement(underlying);
                    try {
                        FutContractsResponsePacket response = new FutContractsResponsePacket(true, contracts, indexSymbol);
                        AppConfig.futuresScreen = new FuturesWatchCanvas(this, display, indexSymbol, response, 1);
                        display.setCurrent(AppConfig.futuresScreen);
                        new ConnectionManager(url, request);
                        ConnectionManager.multiRecord = true;
                    } catch ( Exception _ex ) {}
                }
            } else if ( AppConfig.connectionState == 1 ) {
                // closeMarketWatch runs before the exchange check, so a BSE row in state 1 also
                // closes the feed before its message.
                closeMarketWatch();
                FutContractsResponsePacket response;
                if ( selectedIsNse ) {
                    AppConfig.currentScreen = "futContracts";
                    if ( (response = (FutContractsResponsePacket) PacketChannel.exchange(new FutContractsRequest(selectedSymbol, selectedIsNse))) == null ) {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    } else if ( response.success ) {
                        // A successful reply with no contracts sends a close request for futures;
                        // a null reply to that close counts as disconnection.
                        if ( response.items.size() > 0 ) {
                            AppConfig.futuresScreen = new FuturesWatchCanvas(this, display, selectedSymbol, response, 1);
                            display.setCurrent(AppConfig.futuresScreen);
                        } else {
                            if ( PacketChannel.exchange(new CloseFutContractsRequestPacket(selectedSymbol, true)) == null ) {
                                AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                                return;
                            }
                            display.setCurrent(new MessageCanvas(this, display, (" Futures not available"), 0));
                        }
                    } else if ( PacketChannel.exchange(new CloseFutContractsRequestPacket(selectedSymbol, true)) != null ) {
                        // A reply without success also sends the close request, and a null reply
                        // to that close shows the disconnected message instead.
                        display.setCurrent(new MessageCanvas(this, display, (" Futures not available"), 0));
                    } else {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    }
                } else {
                    display.setCurrent(new MessageCanvas(this, display, (" Futures not available"), 0));
                }
            }
        } catch ( Exception _ex ) {}
    }

    /**
     * Shows an error alert that stays until dismissed; after it, MIDP returns to the screen that
     * was current before.
     */
    private void showAlert( String msg ) {
        Alert alert = new Alert("Alert", msg, null, AlertType.ERROR);
        // Alert.FOREVER keeps the alert up until the user closes it.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /**
     * Sends control packet 20 through PacketChannel; a null reply shows the disconnected message
     * on the main display.
     */
    public static void closeMarketWatch() {
        try {
            ControlPacket request = new ControlPacket((byte) 20);
            if ( PacketChannel.exchange(request) == null ) {
                AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
            }
            // The queue is drained whether or not a reply came, as long as no exception was thrown
            // first.
            AppConfig.drainQueue(AppConfig.packetQueue);
        } catch ( Exception _ex ) {}
    }

    /**
     * Sends control packet 18 through PacketChannel and shows the disconnected message on a null
     * reply; it does not drain the queue.
     */
    public static void openMarketWatch() {
        try {
            ControlPacket request = new ControlPacket((byte) 18);
            if ( PacketChannel.exchange(request) == null ) {
                AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
            }
        } catch ( Exception _ex ) {}
    }

    /**
     * Splits a time such as "10:05:30" at each ':' into {"10","05","30"}; "10:05" gives
     * {"10","05",null}, and null input gives three nulls.
     */
    private static String[] splitColonFields( String value ) {
        int field = 0;
        String parts[] = new String[3];
        String rest;
        if ( (rest = value) != null ) {
            // Handles at most two colons; a third would overflow the three-slot array and throw
            // ArrayIndexOutOfBoundsException.
            for ( int colon = rest.indexOf(":"); colon != -1; colon = rest.indexOf(":") ) {
                parts[field] = rest.substring(0, colon);
                rest = rest.substring(colon + 1, rest.length());
                field++;
            }

            // What follows the last colon, or the whole string if there is none, goes in the next
            // slot.
            parts[field] = rest;
        }
        return parts;
    }

    // keeps the later of the stored and the incoming hh:mm:ss time
    private String pickNewerQuote( String quote ) {
        // A null stored time takes the incoming one unchanged; a null or non-numeric part throws
        // NumberFormatException, which is caught, and the stored time is kept.
        String s = AppConfig.lastUpdateTime;
        try {
            if ( s == null ) {
                s = quote;
            } else {
                String current[] = splitColonFields(s);
                String incoming[] = splitColonFields(quote);
                // The first differing field decides: stored 10:05:30 against incoming 10:06:01
                // differs in minutes, 5 < 6, so the incoming time wins; against 09:59:59 the
                // stored time is kept.
                for ( int i = 0; i < 3; i++ ) {
                    if ( Integer.parseInt(current[i]) != Integer.parseInt(incoming[i]) ) {
                        if ( Integer.parseInt(current[i]) > Integer.parseInt(incoming[i]) ) {
                            break;
                        }
                        s = quote;
                        break;
                    }
                    // All three fields equal, so the incoming string is taken, which keeps its own
                    // formatting.
                    if ( i == 2 ) {
                        s = quote;
                    }
                }
            }
        } catch ( Exception _ex ) {}
        return s;
    }
}
