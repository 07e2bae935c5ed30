/*
 * Shows a scrip search result as a table of exchange, symbol and scrip rows, tracks one selected
 * row, and starts market actions for it: adding it to the market watch, details, order book and
 * futures. The constructor groups the result triplets into one scrip-to-symbol table per exchange.
 * Each paint rebuilds the rows from those tables, NSE first, and from them sets selectedScrip and
 * isNse, which the commands and keys then use. AppConfig.connectionState picks the path for each
 * action: with 0 it sends HTTP queries and shows placeholder screens, with 1 it makes blocking
 * request/response calls through PacketChannel.exchange.
 */
package unnamed;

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

final class ResultsScreen extends Canvas implements Runnable, CommandListener {
   private Display display;
   private Image logoImage;
   private Image sideImage;
   /**
    * The second Command argument is the MIDP command type, 2 for BACK and 8 for ITEM, and the
    * third is its priority.
    */
   private static final Command backCommand = new Command("Back", Command.BACK, 7);
   private static final Command marketWatchCommand = new Command("Market Watch", Command.ITEM, 2);
   private static final Command addToWatchCommand = new Command("Add to Market Watch", Command.ITEM, 1);
   private static final Command getDetailsCommand = new Command("Get Details", Command.ITEM, 3);
   private static final Command orderBookCommand = new Command("View Order Book", Command.ITEM, 4);
   private static final Command futuresCommand = new Command("View Future Contracts", Command.ITEM, 5);
   /**
    * Full View and Normal View share priority 6 because only one of the two is ever added at a
    * time, and commandAction swaps them.
    */
   private static final Command fullViewCommand = new Command("Full View", Command.ITEM, 6);
   private static final Command normalViewCommand = new Command("Normal View", Command.ITEM, 6);
   /**
    * Stays at 5 only until loadScrips sets it to the number of scrips in the two tables.
    */
   private int rowCount = 5;
   private int columnCount = 3;
   /**
    * Scratch x position that paint keeps overwriting with column offsets; it holds no state
    * between paints.
    */
   private int cellX = 45;
   private int rowHeight = 20;
   private int scrollOffset = 0;
   /**
    * Index into watchRows; keyPressed keeps it within 0..rowCount-1.
    */
   private int selectedRow = 0;
   private String[][] headerCells = null;
   /**
    * Sized by loadScrips and refilled from the two tables on every paint.
    */
   private String[][] watchRows = null;
   private SearchItem searchItem;
   /**
    * Both tables map scrip to symbol, so a scrip repeated on the same exchange keeps only its last
    * symbol.
    */
   private Hashtable nseScrips = new Hashtable();
   private Hashtable bseScrips = new Hashtable();
   private String selectedScrip = "";
   private boolean isNse = true;
   /**
    * Static, so each new instance sets it for all instances, and paint reads it in place of a
    * per-instance value.
    */
   public static boolean compactMode = false;
   /**
    * Y of the selected row, starting at 20 for row 0 and moving by 20 per step, so row k sits at
    * 20 + 20k; keyPressed compares it with the canvas height to decide when to scroll.
    */
   private int selectedY = 20;
   private int canvasWidth;
   private int canvasHeight;
   private int bufferWidth;
   private int bufferHeight;
   private int scrollX;
   /**
    * Zero or negative; each down step past the bottom subtracts 20, so the rows are drawn shifted
    * up.
    */
   private int scrollY;
   /**
    * Off-screen image for the rows. It is as big as the canvas and is drawn 40 pixels down, under
    * the logo row and the header bar.
    */
   private Image bufferImage;
   private Graphics bufferGraphics;
   private MarketWatchCanvas watchScreen;

   ResultsScreen(SearchItem searchItem, MarketWatchCanvas watchScreen, Display display, Vector results, boolean compact) {
      this.watchScreen = watchScreen;
      this.searchItem = searchItem;
      this.display = display;
      // Sets the shared static flag; in compact mode there is no Symbol column and no order book
      // command.
      compactMode = compact;
      this.addCommand(backCommand);
      this.addCommand(marketWatchCommand);
      this.addCommand(addToWatchCommand);
      this.addCommand(getDetailsCommand);
      this.addCommand(futuresCommand);
      if(compact) {
         this.columnCount = 2;
      } else {
         this.columnCount = 3;
         this.addCommand(orderBookCommand);
      }

      // AppConfig.fullScreen decides which view toggle is offered, matching the full-screen mode
      // that paint sets.
      if(AppConfig.fullScreen) {
         this.addCommand(normalViewCommand);
      } else {
         this.addCommand(fullViewCommand);
      }

      this.setCommandListener(this);

      /* logo */
      try {
         // If the image cannot be loaded, the field stays null and paint skips drawing it.
         this.logoImage = Image.createImage(AppConfig.innerLogoPath);
      } catch(IOException e) {
         ;
      }

      /* side logo */
      try {
         this.sideImage = Image.createImage(AppConfig.logoPath);
      } catch(IOException e) {
         ;
      }

      this.canvasWidth = this.getWidth();
      this.canvasHeight = this.getHeight();
      this.bufferWidth = this.canvasWidth;
      // Placeholder until loadScrips sets it to rowHeight times rowCount.
      this.bufferHeight = 20;
      this.scrollX = 0;
      this.scrollY = 0;
      this.selectedY = 20;
      this.bufferImage = Image.createImage(this.canvasWidth, this.canvasHeight);
      this.bufferGraphics = this.bufferImage.getGraphics();
      // Must come last, because loadScrips reads columnCount to size watchRows.
      this.loadScrips(results);
   }

   public final void paint(Graphics graphics) {
      // Read on every paint, so a view toggle takes effect on the next repaint.
      if(AppConfig.fullScreen) {
         this.setFullScreenMode(true);
      } else {
         this.setFullScreenMode(false);
      }

      int width = this.getWidth();
      // Full width, used as the right end of the header underlines.
      this.cellX = width;
      graphics.setColor(16777215);   /* white background */
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if(this.logoImage != null) {
         graphics.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      if(this.sideImage != null) {
         // Anchor 20 is TOP|LEFT; the side image sits 73 pixels in from the right edge.
         graphics.drawImage(this.sideImage, width - 73, 4, Graphics.TOP | Graphics.LEFT);
      }

      /* dark blue */
      graphics.setColor(532579);
      
      /* head bar */
      graphics.fillRect(0, this.rowHeight, this.getWidth(), this.rowHeight);
      // Rebuilt on each paint so the labels match the current compactMode.
      this.headerCells = new String[1][this.columnCount];
      if(compactMode) {
         this.headerCells[0][0] = "Exch";
         this.headerCells[0][1] = "Scrip";
      } else {
         this.headerCells[0][0] = "Exch";
         this.headerCells[0][1] = "Symbol";
         this.headerCells[0][2] = "Scrip";
      }

      /* underline of header columns */
      graphics.setColor(0);
      // Draws black lines at y 20 and y 39, the top and bottom of the header bar.
      for(int line = 0; line < 2; ++line) {
         if(line == 0) {
            int right = this.cellX;
            graphics.drawLine(0, 0 * this.rowHeight + 20, this.cellX, 0 * this.rowHeight + 20);
         } else {
            graphics.drawLine(0, 1 * this.rowHeight + 19, this.cellX, 1 * this.rowHeight + 19);
         }
      }

      /* column separator lines */
      this.cellX = width / this.columnCount;

      // Separators fall at 20% and at 2 × 30% = 60% of the width; at width 240 that is x 48 and x
      // 144.
      for(int column = 1; column < this.columnCount; ++column) {
         graphics.setColor(16777215);
         if(column == 1) {
            this.cellX = width * 20 / 100;
            graphics.drawLine(column * this.cellX, 20, column * this.cellX, this.rowCount * this.rowHeight + 20);
         } else {
            this.cellX = width * 30 / 100;
            graphics.drawLine(column * this.cellX, 20, column * this.cellX, this.rowCount * this.rowHeight + 20);
         }
      }

      this.cellX = width / this.columnCount;

      for(int row = 0; row < 1; ++row) {
         for(int col = 0; col < this.columnCount; ++col) {
            int padding = 0;
            int cellWidth;
            // Header labels start at 1%, 25% and 75% of the width, each clipped to its own width
            // so long text cannot run into the next column.
            if(col == 0) {
               this.cellX = width * 1 / 100;
               cellWidth = width * 20 / 100;
            } else if(col == 1) {
               this.cellX = width * 25 / 100;
               cellWidth = width * 30 / 100;
            } else {
               this.cellX = width * 75 / 100;
               cellWidth = width * 30 / 100;
            }

            graphics.setColor(532579); /* blue */
            graphics.setFont(AppConfig.smallBoldFont);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // The clip is saved and restored for each cell, so one cell's clip never limits the
            // drawing after it.
            graphics.setClip(this.cellX, row * this.rowHeight + 20, cellWidth, this.rowHeight - 1);
            graphics.setColor(16777215);   /* white text in blue window */
            // Anchor 36 is BOTTOM|LEFT, so the baseline sits at y 38, two pixels above the bar's
            // bottom edge.
            graphics.drawString(this.headerCells[row][col], this.cellX, (row + 1) * this.rowHeight - 2 + 20, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      }

      this.cellX = width / this.columnCount;
      Object keyHolder = null;
      Object valueHolder = null;
      int lastRow = -1;

      // Fills watchRows from the tables, NSE rows before BSE rows; within each exchange the order
      // follows Hashtable enumeration, not the order of the results.
      for(int exchange = 0; exchange < 2; ++exchange) {
         Enumeration keys;
         String exchangeName;
         if(exchange == 0) {
            keys = this.nseScrips.keys();
            exchangeName = "NSE";
         } else {
            keys = this.bseScrips.keys();
            exchangeName = "BSE";
         }

         Object pendingKey = null;
         Object pendingValue = null;
         
         while(keys.hasMoreElements()) {
            String scrip = (String)keys.nextElement();
            String symbol;
            if(exchange == 0) {
               symbol = (String)this.nseScrips.get(scrip);
            } else {
               symbol = (String)this.bseScrips.get(scrip);
            }

            // A key always has a value here, so every enumerated scrip adds a row and lastRow ends
            // at the number of entries minus one.
            if(symbol != null) {
               if(compactMode) {
                  ++lastRow;
                  this.watchRows[lastRow][0] = exchangeName;
                  this.watchRows[lastRow][1] = scrip;
               } else {
                  ++lastRow;
                  this.watchRows[lastRow][0] = exchangeName;
                  this.watchRows[lastRow][1] = symbol;
                  this.watchRows[lastRow][2] = scrip;
               }
            }
         }
      }

      // Selection is worked out here, not in keyPressed, so commands act on the row shown by the
      // most recent paint. Column 1 holds the scrip in compact mode and column 2 otherwise.
      if(lastRow > -1) {
         if(compactMode) {
            this.selectedScrip = this.watchRows[this.selectedRow][1];
         } else {
            this.selectedScrip = this.watchRows[this.selectedRow][2];
         }

         // Any exchange other than "NSE" counts as BSE, matching how loadScrips splits the
         // results.
         if("NSE".equals(this.watchRows[this.selectedRow][0])) {
            this.isNse = true;
         } else {
            this.isNse = false;
         }
      }

      /* white */
      this.bufferGraphics.setColor(16777215);
      this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
      this.bufferGraphics.setColor(14213363);
      // Background for all rows, shortened by the scroll offset so it ends where the shifted rows
      // end.
      this.bufferGraphics.fillRect(0 * this.cellX, 0 * (this.rowHeight + this.scrollY), this.bufferWidth, this.rowCount * this.rowHeight + this.scrollY);

      /* orange */
      this.bufferGraphics.setColor(16766868);
      // Once scrolled, the highlight stays on a fixed band near the bottom. The canvas height is
      // first rounded to a multiple of 10 and stored back in the field: 208 becomes 210 and 205
      // becomes 200.
      if(this.scrollY < 0) {
         if(this.canvasHeight % 10 != 0) {
            int remainder;
            if((remainder = this.canvasHeight % 10) > 5) {
               this.canvasHeight += 10 - remainder;
            } else {
               this.canvasHeight -= remainder;
            }
         }

         int rowIndex;
         // For a height of 210, 210 / 20 = 10, so the band sits at (10 - 3) × 20 = 140 in the
         // buffer.
         int highlightY = ((rowIndex = this.canvasHeight / 20) - 3) * 20;
         this.bufferGraphics.fillRect(0 * (2 * this.cellX) + 1, highlightY, this.bufferWidth, this.rowHeight);
      } else {
         // scrollY is 0 in this branch, so the band sits at selectedRow × 20 and is 20 high.
         this.bufferGraphics.fillRect(0 * (2 * this.cellX) + 1, this.selectedRow * (this.scrollY + this.rowHeight), this.bufferWidth, this.rowHeight + this.scrollY);
      }

      this.bufferGraphics.setColor(0);
      
      // Row separators every 20 pixels, shifted by the scroll offset.
      for(int line = 1; line <= this.rowCount; ++line) {
         this.bufferGraphics.drawLine(0, line * this.rowHeight + this.scrollY, this.getWidth(), line * this.rowHeight + this.scrollY);
      }

      this.cellX = width / this.columnCount;

      for(int column = 1; column < this.columnCount; ++column) {
         if(column == 1) {
            this.cellX = width * 20 / 100;
            this.bufferGraphics.drawLine(column * this.cellX, this.scrollY, column * this.cellX, this.rowCount * this.rowHeight + this.scrollY);
         } else {
            this.cellX = width * 30 / 100;
            this.bufferGraphics.drawLine(column * this.cellX, this.scrollY, column * this.cellX, this.rowCount * this.rowHeight + this.scrollY);
         }
      }

      // Cell text uses other offsets than the header: 2%, 22% and 62% of the width, with widths of
      // 20%, 40% and 40%.
      for(int row = 0; row < this.rowCount; ++row) {
         for(int col = 0; col < this.columnCount; ++col) {
            int padding = 0;
            int cellWidth;
            if(col == 0) {
               this.cellX = width * 2 / 100;
               cellWidth = width * 20 / 100;
            } else if(col == 1) {
               this.cellX = width * 22 / 100;
               cellWidth = width * 40 / 100;
            } else {
               this.cellX = width * 62 / 100;
               cellWidth = width * 40 / 100;
            }

            this.bufferGraphics.setColor(0);
            this.bufferGraphics.setFont(AppConfig.smallFont);
            int clipX = this.bufferGraphics.getClipX();
            int clipY = this.bufferGraphics.getClipY();
            int clipWidth = this.bufferGraphics.getClipWidth();
            int clipHeight = this.bufferGraphics.getClipHeight();
            this.bufferGraphics.setClip(this.cellX, row * this.rowHeight - 2 + this.scrollY, cellWidth, this.rowHeight - 1);
            // Baseline at (row + 1) × 20 - 2 + scrollY; with no scroll, row 0 baselines at y 18 in
            // the buffer.
            this.bufferGraphics.drawString(this.watchRows[row][col], this.cellX, (row + 1) * this.rowHeight - 2 + this.scrollY, Graphics.BOTTOM | Graphics.LEFT);
            this.bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      }

      // The buffer goes below the 40 pixels taken by the logo row and the header bar; rows shifted
      // above its top are cut off.
      graphics.drawImage(this.bufferImage, 0, 40, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Digit and letter shortcuts are handled first, then the game action for the same key moves the
    * selection, and the screen always repaints afterwards.
    */
   protected final void keyPressed(int keyCode) {
      switch(keyCode) {
      // 0 goes back to the search form.
      case KEY_NUM0:
         this.searchItem.showForm();
         break;
      // KEY_NUM5 or character code 'd' only sets AppConfig.currentScreen; no order book request is
      // made here.
      case KEY_NUM5:
      case 100:
         AppConfig.currentScreen = "OrdBook";
         break;
      case KEY_NUM7:
      case 122:
         AppConfig.currentScreen = "GetDetail";
         break;
      // KEY_NUM9 or character code 'c' opens the futures screen, just like the futures command.
      case KEY_NUM9:
      case 99:
         this.openFutures();
      }

      int gameAction = this.getGameAction(keyCode);
      switch(gameAction) {
      // Canvas.UP: moves the selection up and undoes one 20-pixel scroll step while the view is
      // scrolled.
      case UP:
         if(this.selectedRow > 0) {
            if(this.scrollY < 0) {
               this.scrollY += 20;
            }

            this.selectedRow--;
            this.selectedY -= 20;
         }
         break;
      // Canvas.LEFT and Canvas.RIGHT keep scrollX between canvasWidth - bufferWidth and 0. Because
      // bufferWidth equals canvasWidth, that range holds only 0.
      case LEFT:
         if(this.scrollX < 0) {
            ++this.scrollX;
         }
          break;
      case RIGHT:
         if(this.scrollX > this.canvasWidth - this.bufferWidth) {
            --this.scrollX;
         }
         break;
      // Canvas.DOWN: stops at the last row.
      case DOWN:
         if(this.selectedRow < this.rowCount - 1) {
            ++this.selectedRow;
            this.selectedY += 20;
            // Scrolls once the selected row nears the bottom. With a height of 200 and 10 rows the
            // first test is 0 >= 200 - 240. Row 8 gives selectedY 180 > 165, so scrollY goes to
            // -20, and row 9 takes it to -40.
            if(this.scrollY >= this.canvasHeight - (this.bufferHeight + 40) && this.selectedY > this.canvasHeight - 35) {
               this.scrollY -= 20;
            }
         }
         break;
      default:
         break;
      }

      this.repaint();
   }

   private void loadScrips(Vector results) {
      // Results are flat triplets of exchange, symbol and scrip, so 9 elements make 3 rows. A size
      // that is not a multiple of 3 makes elementAt go past the end inside the loop.
      for(int index = 0; index < results.size(); index += 3) {
         String exchange = (String)results.elementAt(index);
         String symbol = (String)results.elementAt(index + 1);
         String scrip = (String)results.elementAt(index + 2);
         // Groups each triplet by exchange; a second result for the same scrip and exchange
         // replaces the first.
         if("NSE".equals(exchange)) {
            this.nseScrips.put(scrip, symbol);
         } else {
            this.bseScrips.put(scrip, symbol);
         }
      }

      // One row for each scrip kept in the tables, so a repeated result makes no empty row.
      this.rowCount = this.nseScrips.size() + this.bseScrips.size();
      this.bufferHeight = this.rowHeight * this.rowCount;
      this.watchRows = new String[this.rowCount][this.columnCount];
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == backCommand) {
         this.searchItem.showForm();
      } else {
         if(command == marketWatchCommand) {
            AppConfig.currentScreen = "MktWatch";
            if(QuoteUpdater.activeFlag == 0) {
               QuoteUpdater.activeFlag = 1;
            }
            this.display.setCurrent(AppConfig.mainScreen);
         } else {
            AddScripRequest addRequest;
            AddScripResponsePacket addResponse;
            if(command == addToWatchCommand) {
               // With connectionState 0 the add runs over HTTP in run() on a new thread, and the
               // main screen is shown straight away.
               if(AppConfig.connectionState == 0) {
                  this.display.setCurrent(AppConfig.mainScreen);
                  Thread worker;
                  (worker = new Thread(this)).start();
               } else {
                  // A null response counts as a lost connection; a refusal shows the server's own
                  // message.
                  if((addResponse = (AddScripResponsePacket)PacketChannel.exchange(addRequest = new AddScripRequest(this.selectedScrip, this.isNse))) == null) {
                     AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                  } else if(addResponse.success) {
                     AppConfig.currentScreen = "MktWatch";
                     this.watchScreen.addScrip(this.selectedScrip, this.isNse);
                     // On success, the scrip is added to the watch screen before it is shown, so
                     // its first paint includes the new scrip.
                     MarketWatchCanvas.openMarketWatch();
                     this.watchScreen.repaint();
                     this.display.setCurrent(this.watchScreen);
                  } else {
                     this.display.setCurrent(new MessageCanvas(this, this.display, addResponse.message, 1));
                  }
               }
            } else {
               if(command == getDetailsCommand) {
                  try {
                     if(AppConfig.connectionState == 0) {
                        AppConfig.currentScreen = "GetDetail";
                        String url = (new StringBuffer()).append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
                        // Built as symbolList=EXCH^scrip, with the scrip URL-encoded, for the
                        // current capital-market quote.
                        String query = (new StringBuffer()).append("symbolList=").append(this.isNse?"NSE":"BSE").append("^").append(QuoteUpdater.urlEncode(this.selectedScrip)).append("&userid=").append(AppConfig.clientKey).append("&mktType=CAP&first=false").toString();
                        // The details screen first shows a zeroed placeholder, and QuoteFetcher is
                        // created only after that screen is current.
                        GetDetailsResponse emptyDetails = new GetDetailsResponse("00:00:00", "0", "0", 0L, 0, "0", "0", "0", "0", "0", "0", "0");
                        AppConfig.detailsScreen = new MarketDetailCanvas(this, this.display, this.selectedScrip, this.isNse, emptyDetails, 4);
                        this.display.setCurrent(AppConfig.detailsScreen);
                        new QuoteFetcher(url, query);
                     } else if(AppConfig.connectionState == 1) {
                        GetDetailsRequest detailsRequest;
                        GetDetailsResponse details;
                        if((details = (GetDetailsResponse)PacketChannel.exchange(detailsRequest = new GetDetailsRequest(this.selectedScrip, this.isNse))) != null) {
                           AppConfig.detailsScreen = new MarketDetailCanvas(this, this.display, this.selectedScrip, this.isNse, details, 4);
                           this.display.setCurrent(AppConfig.detailsScreen);
                        } else {
                           AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                        }
                     }
                     // Any other connectionState does nothing; every exception is swallowed, so a
                     // failure leaves the current screen as it is.
                     return;
                  } catch (Exception e) {
                     return;
                  }
               }

               if(command == futuresCommand) {
                  this.openFutures();
                  return;
               }

               if(command == orderBookCommand) {
                  try {
                     if(AppConfig.connectionState == 0) {
                        AppConfig.currentScreen = "OrdBook";
                        // Empty bid and ask vectors act as the first order book, shown with mode 1
                        // until QuotePollingThread is running.
                        OrderBookPacket emptyBook = new OrderBookPacket("00:00:00 ", this.selectedScrip, this.isNse, new Vector(), new Vector());
                        AppConfig.orderBookScreen = new QuoteCanvas(this, this.display, this.selectedScrip, emptyBook, 1);
                        String url = (new StringBuffer()).append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
                        String query = (new StringBuffer()).append("symbolList=&userid=").append(AppConfig.clientKey).append("&mktType=").append("&ordList=").append(this.isNse?"NSE":"BSE").append("^").append(QuoteUpdater.urlEncode(this.selectedScrip)).append("&first=false").toString();
                        new QuotePollingThread(url, query, this.isNse);
                        this.display.setCurrent(AppConfig.orderBookScreen);
                     } else if(AppConfig.connectionState == 1) {
                        OrderBookRequest bookRequest;
                        OrderBookPacket book;
                        // The blocking path shows the returned book with mode 0.
                        if((book = (OrderBookPacket)PacketChannel.exchange(bookRequest = new OrderBookRequest(this.selectedScrip, this.isNse))) != null) {
                           AppConfig.orderBookScreen = new QuoteCanvas(this, this.display, this.selectedScrip, book, 0);
                           this.display.setCurrent(AppConfig.orderBookScreen);
                        } else {
                           AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                        }
                     }
                  } catch (Exception e) {
                     ;
                  }
                  return;
               }

               // The toggle only swaps the commands and sets AppConfig.fullScreen; paint reapplies
               // full-screen mode from that flag on every repaint.
               if(command == fullViewCommand) {
            	  this.removeCommand(fullViewCommand);
                  this.addCommand(normalViewCommand);
                  AppConfig.fullScreen = true;
                  this.setFullScreenMode(true);
               } else if(command == normalViewCommand) {
                  this.removeCommand(normalViewCommand);
                  this.addCommand(fullViewCommand);
                  AppConfig.fullScreen = false;
                  this.setFullScreenMode(false);
               }

            }
         }
      }
   }

   /**
    * Futures exist only for NSE scrips; BSE shows a message in both connection modes.
    */
   private void openFutures() {
      try {
         if(AppConfig.connectionState == 0) {
        	if(!this.isNse) {
        		this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 0));
        		return;
        	} else {
	            // Compact rows are treated as indices (FUTIDX) and full rows as stocks (FUTSTK).
	            if(compactMode) {
	               String url = (new StringBuffer()).append(LoginController.interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString();
	               String indexName;
	               // Maps the scrip to the name used for the futures query, falling back to the
	               // scrip when the map has no entry.
	               if((indexName = (String)ResponseParser.resultMap.get(this.selectedScrip)) == null) {
	                  indexName = this.selectedScrip;
	               }

	               String query = (new StringBuffer()).append("operation=3&sScrip=").append(QuoteUpdater.urlEncode(indexName)).toString();
	               byte flags = 0;
	               // Three empty contracts and an index entry fill the futures screen until the
	               // first polled response comes in.
	               FutContractsPacket firstContract = new FutContractsPacket("00:00:00", indexName, "FUTIDX", "", "", "", (byte)flags);
	               FutContractsPacket secondContract = new FutContractsPacket("00:00:00", indexName, "FUTIDX", "", "", "", (byte)flags);
	               FutContractsPacket thirdContract = new FutContractsPacket("00:00:00", indexName, "FUTIDX", "", "", "", (byte)flags);
	               IndexPacket indexPacket = new IndexPacket(AppConfig.lastUpdateTime, this.selectedScrip, "", "", (byte)flags, true);
	               Vector contracts;
	               (contracts = new Vector()).addElement(firstContract);
	               contracts.addElement(secondContract);
	               contracts.addElement(thirdContract);
	               contracts.addElement(indexPacket);
	
	               try {
	                  FutContractsResponsePacket futures = new FutContractsResponsePacket(true, contracts, indexName);
	                  AppConfig.futuresScreen = new FuturesWatchCanvas(this, this.display, indexName, futures, 4);
	                  this.display.setCurrent(AppConfig.futuresScreen);
	                  // ConnectionManager starts polling as soon as it is created; its constructor
	                  // already sets running, so the next line repeats that.
	                  new ConnectionManager(url, query);
	                  ConnectionManager.multiRecord = true;
	               } catch (Exception e) {
	                  ;
	               }
	            } else {
	               String url = (new StringBuffer()).append(LoginController.interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString();
	               
	               String query = (new StringBuffer()).append("operation=3&sScrip=").append(QuoteUpdater.urlEncode(this.selectedScrip)).toString();
	               byte flags = 0;
	               FutContractsPacket firstContract = new FutContractsPacket("00:00:00", this.selectedScrip, "FUTSTK", "", "", "", (byte)flags);
	               FutContractsPacket secondContract = new FutContractsPacket("00:00:00", this.selectedScrip, "FUTSTK", "", "", "", (byte)flags);
	               FutContractsPacket thirdContract = new FutContractsPacket("00:00:00", this.selectedScrip, "FUTSTK", "", "", "", (byte)flags);
	               MarketWatchPacket watchPacket = new MarketWatchPacket(AppConfig.lastUpdateTime, this.selectedScrip, true, "", "", (byte)flags);
	               Vector contracts;
	               (contracts = new Vector()).addElement(firstContract);
	               contracts.addElement(secondContract);
	               contracts.addElement(thirdContract);
	               contracts.addElement(watchPacket);
	               FutContractsResponsePacket futures = new FutContractsResponsePacket(true, contracts, this.selectedScrip);
	               AppConfig.futuresScreen = new FuturesWatchCanvas(this, this.display, this.selectedScrip, futures, 4);
	               this.display.setCurrent(AppConfig.futuresScreen);
	               new ConnectionManager(url, query);
	               ConnectionManager.multiRecord = true;
	            }
        	}
         } else if(AppConfig.connectionState == 1) {
            if(this.isNse) {
               AppConfig.currentScreen = "futContracts";
               FutContractsRequest futuresRequest;
               FutContractsResponsePacket futures;
               if((futures = (FutContractsResponsePacket)PacketChannel.exchange(futuresRequest = new FutContractsRequest(this.selectedScrip, this.isNse))) == null) {
                  AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
               } else if(futures.success) {
                  // A success with no contracts still needs the futures session closed before the
                  // unavailable message can be shown.
                  if(futures.items.size() > 0) {
                     AppConfig.futuresScreen = new FuturesWatchCanvas(this, this.display, this.selectedScrip, futures, 4);
                     this.display.setCurrent(AppConfig.futuresScreen);
                  } else {
                     CloseFutContractsRequestPacket closeRequest;
                     ControlPacket control;
                     // A null reply to the close request is treated as a lost connection, not as
                     // an unavailable contract.
                     if((control = (ControlPacket)PacketChannel.exchange(closeRequest = new CloseFutContractsRequestPacket(this.selectedScrip, true))) == null) {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                     } else {
                        this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 1));
                     }
                  }
               } else {
                  // After a failure the close request is sent too, and its result decides between
                  // the two messages.
                  CloseFutContractsRequestPacket closeRequest;
                  ControlPacket control;
                  if((control = (ControlPacket)PacketChannel.exchange(closeRequest = new CloseFutContractsRequestPacket(this.selectedScrip, true))) != null) {
                     this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 1));
                  } else {
                     AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                  }
               }
            } else {
               this.display.setCurrent(new MessageCanvas(this, this.display, " Futures not available", 1));
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Runs on the worker thread started by the add command with connectionState 0; it reads
    * selectedScrip and isNse as they were at the time of the last paint.
    */
   public final void run() {
      try {
         String url = (new StringBuffer()).append(LoginController.interactiveIpField.getString().trim()).append("/MPIB/mpibRequest.jsp?").toString();
         String query = null;
         if(this.isNse) {
            query = "NSE";
         } else {
            query = "BSE";
         }

         // operation=1 adds the scrip for this client on the chosen exchange.
         query = (new StringBuffer()).append("operation=1&sScrip=").append(QuoteUpdater.urlEncode(this.selectedScrip)).append("&sExch=").append(query).append("&sClientID=").append(AppConfig.clientKey).toString();
         String reply;
         // Only a reply of "S", trimmed and in any case, counts as success. If send returns null,
         // trim throws and the catch ends the method without an alert.
         if((reply = HttpClient.fetch(url, query)).trim().equalsIgnoreCase("S")) {
            // On success the scrip goes to the main screen and to the login symbol list of its
            // exchange.
            AppConfig.mainScreen.addScrip(this.selectedScrip.trim(), this.isNse);
            if(this.isNse) {
               LoginController.nseSymbols.addElement(this.selectedScrip.trim());
            } else {
               LoginController.bseSymbols.addElement(this.selectedScrip.trim());
            }

            Alert addedAlert;
            (addedAlert = new Alert("Alert", "Scrip added", null, AlertType.INFO)).setTimeout(Alert.FOREVER);
            this.display.setCurrent(addedAlert);
         } else {
            Alert failedAlert;
            (failedAlert = new Alert("Alert", "Unable to add", null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
            this.display.setCurrent(failedAlert);
         }

         // Turns the quote updater's flag on if it was 0, whether or not the add worked.
         if(QuoteUpdater.activeFlag == 0) {
            QuoteUpdater.activeFlag = 1;
         }
      } catch (Exception e) {
         ;
      }

   }
}
