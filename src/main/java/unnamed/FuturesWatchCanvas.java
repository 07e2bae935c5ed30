/*
 * Shows the futures contracts of one underlying as a table, with one expiry, LTP and % change row
 * per contract and a last row holding the underlying's own quote. The constructor passes the
 * response packet to loadContracts, which sizes the string tables and stores contracts and the
 * quote in two hashtables. The put and update methods later replace entries in those tables and
 * repaint. Each paint rebuilds the string tables from the hashtables through refreshTables, draws
 * the title and headers on screen, and draws the rows into an off-screen image. Keys and commands
 * move the static selectedRow or open details, order book, about or the previous screen, and each
 * network action branches on AppConfig.connectionState: 1 exchanges packets through PacketChannel
 * and closes the feed first, while 0 builds HTTP form data and cancels ConnectionManager.timer.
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

public final class FuturesWatchCanvas
extends Canvas
implements CommandListener
{

    private Display display;
    /**
     * Both images are loaded in the constructor. A failed load leaves the field null, and paint
     * then skips drawing that image.
     */
    private Image bannerImage;
    private Image logoImage;
    /**
     * Full View and Normal View share priority 5
     * because only one of them is added at a time.
     */
    private static final Command backCommand = new Command("Back", Command.BACK, 5);
    private static final Command marketWatchCommand = new Command("Market Watch", Command.ITEM, 1);
    private static final Command detailsCommand = new Command("Get Details", Command.ITEM, 2);
    private static final Command orderBookCommand = new Command("View Order Book", Command.ITEM, 3);
    private static final Command aboutCommand = new Command("About", Command.ITEM, 4);
    private static final Command fullViewCommand = new Command("Full View", Command.ITEM, 5);
    private static final Command normalViewCommand = new Command("Normal View", Command.ITEM, 5);
    /**
     * Number of header rows, which also sizes summaryCells. Only row 0 of summaryCells is ever
     * written or read.
     */
    private int rowCount = 2;
    /**
     * Count of contracts in the response, excluding the final quote element. As a selection index,
     * the value contractCount itself means the underlying's summary row.
     */
    private int contractCount = 0;
    /**
     * The three shown columns are expiry, LTP and % change. contractCells and summaryCells have a
     * fourth slot that holds the colour code as a string.
     */
    private int columnCount = 3;
    private int scrollX;
    /**
     * Vertical scroll offset. It is 0 or a negative multiple of 20 and is added to the y of
     * contract rows in the buffer.
     */
    private int scrollY;
    /**
     * Reassigned during paint, first to the full canvas width and then to width / columnCount.
     * With a width of 240 it ends at 80.
     */
    private int cellWidth = 45;
    private int rowHeight = 20;
    private int refreshCounter = 0;
    /**
     * Static and public, so it is shared by every instance and outlives this screen. paint and
     * keyPressed keep it between 0 and contractCount.
     */
    public static int selectedRow = 0;
    /**
     * Filled with fixed labels on every paint. Row 0 is blank and row 1 holds the column titles.
     */
    private String headerCells[][];
    private String summaryCells[][];
    /**
     * One row per contract, filled by refreshTables in hashtable enumeration order.
     */
    private String contractCells[][];
    private int screenWidth;
    private int screenHeight;
    private int bufferWidth;
    /**
     * Set to rowHeight * contractCount in loadContracts. It is compared against screenHeight to
     * decide whether DOWN scrolls.
     */
    private int contentHeight;
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Starts at 20 and moves by 20 with each selection step. DOWN scrolls only once this passes
     * screenHeight.
     */
    private int selectionOffset = 20;
    /**
     * Index name from the last putIndexQuote. updateIndexQuote accepts only packets with this
     * name, and openDetails queries it for the underlying row.
     */
    private String currentSymbol = "";
    private Canvas previousCanvas;
    /**
     * Taken from the response's reason field. It names the feed in the open and close requests and
     * forms the middle part of packet-mode contract keys.
     */
    private String underlyingSymbol;
    /**
     * Key supplied by the caller. Polling-mode requests and keys use it in place of
     * underlyingSymbol.
     */
    private String marketKey;
    /**
     * Set by refreshTables to the selected contract's expiry date or to the underlying's name.
     * containsDigit tells the two apart.
     */
    private String selectedSymbol;
    /**
     * Instrument of the last contract loaded. "FUTSTK" makes the quote a MarketWatchPacket; any
     * other value makes it an IndexPacket.
     */
    public static String instrumentType;
    private String expiryDate;
    /**
     * Maps "instrument-symbol-expiry" strings to FutContractsPacket. refreshTables shows an entry
     * only when its key equals the string rebuilt from the packet.
     */
    private Hashtable contractsByKey = new Hashtable(10);
    /**
     * Maps "name^N" or "name^B" (from the nse flag) to a MarketWatchPacket or IndexPacket.
     */
    private Hashtable quotesByKey = new Hashtable(10);
    /**
     * Items of the response. The last element is the underlying's quote, not a contract.
     */
    private Vector contracts;
    /**
     * Tells which screen opened this one. goBack handles 1, 2 and 3, and openDetails and
     * openOrderBook treat 4 specially.
     */
    private int mode = -1;

    public FuturesWatchCanvas(Canvas prev, Display display, String marketKey, FutContractsResponsePacket futContracts, int mode)
    {
       this.previousCanvas = prev;
      this.display = display;
       this.underlyingSymbol = futContracts.reason;
       this.marketKey = marketKey;
       AppConfig.currentScreen = "futContracts";
      addCommand(backCommand);
       addCommand(orderBookCommand);
      addCommand(detailsCommand);
      addCommand(aboutCommand);
       addCommand(marketWatchCommand);
       // Only the view command matching the current AppConfig.fullScreen is added. commandAction
       // swaps the two when one is chosen.
       if(AppConfig.fullScreen)
       {
          addCommand(normalViewCommand);
       }
       else
       {
        addCommand(fullViewCommand);
       }
      setCommandListener(this);
      this.mode = mode;
      // Load failures are swallowed on purpose. paint checks both images for null.
      try
      {
        bannerImage = Image.createImage(AppConfig.innerLogoPath);
      }
      catch(IOException e)
      {}
      try
      {
        logoImage = Image.createImage(AppConfig.logoPath);
      }
      catch(IOException e)
      {}
      // Sizes are captured once here. paint may later round screenHeight, and keyPressed compares
      // against the rounded value.
      screenWidth = getWidth();
      screenHeight = getHeight();
      bufferWidth = screenWidth;
      contentHeight = 20;
      scrollX = 0;
      scrollY = 0;
      selectionOffset = 20;
      // The buffer is screen-sized, not content-sized. Rows drawn past its height are cut at the
      // image edge, and the whole image is drawn at y 60.
      buffer = Image.createImage(screenWidth, screenHeight);
      bufferGraphics = buffer.getGraphics();
       // Runs last because it reads underlyingSymbol, rowHeight and columnCount, and its quote
       // methods call repaint.
       loadContracts(futContracts);
    }

    private void loadContracts(FutContractsResponsePacket futContracts)
    {
       contracts = futContracts.items;
       FutContractsPacket packet = null;
       // the last element holds the quote of the underlying
       for(int i = 0; i < contracts.size()-1; i++)
       {
          packet = (FutContractsPacket) contracts.elementAt(i);
      // size()-1 excludes the trailing quote. For 4 items there are 3 contracts, giving
      // contractCells of 3 x 4 and contentHeight 60. The arrays are reallocated on each pass with
      // the same sizes, so they leave the loop empty.
      int count = contracts.size()-1;
       instrumentType = packet.instrument;
      this.expiryDate = packet.expiryDate;
      this.contractCount = count;
         this.contractCells = new String[contractCount][columnCount+1];
         this.headerCells = new String[rowCount][columnCount];
         this.summaryCells = new String[rowCount][columnCount+1];
         this.contentHeight = rowHeight * contractCount;
          // Only in state 1 are the contracts stored here. Otherwise contractsByKey is filled only
          // through putContract.
          if(AppConfig.connectionState == 1)
          {
            // This key uses underlyingSymbol, but refreshTables rebuilds the check from the
            // packet's scrip. A stored contract therefore shows only when the two strings agree.
            String key = new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(expiryDate).toString();
             contractsByKey.put(key, packet);
          }
    }
    // packet now holds the last contract. Its instrument decides which type the final element is
    // cast to.
    if(packet.instrument.equals("FUTSTK"))
       {
          MarketWatchPacket m = (MarketWatchPacket) contracts.elementAt(contracts.size()-1);
          putStockQuote(m);
       }
       else
       {
          IndexPacket m = (IndexPacket) contracts.elementAt(contracts.size()-1);
          putIndexQuote(m);
       }
    }

    public final void putStockQuote(MarketWatchPacket packet)
    {
       try
       {
          // Recorded in shared config and drawn at the top of every paint.
          AppConfig.lastUpdateTime = packet.lastUpdate;
         // One entry per scrip and exchange, so a newer quote for the same scrip replaces the
         // older one.
         quotesByKey.put(new StringBuffer().append(packet.scrip).append("^").append(packet.nse  ? "N" : "B").toString(), packet);
          repaint();
       }
       catch(Exception e)
       {
       e.printStackTrace();
       }
    }

    public final void putIndexQuote(IndexPacket packet)
    {
       try
       {
          AppConfig.lastUpdateTime = packet.lastUpdate;
      // Remembers the index name so later updates can be filtered and openDetails can query it.
      currentSymbol = packet.indexName;
         quotesByKey.put(new StringBuffer().append(packet.indexName).append("^").append(packet.nse  ? "N" : "B").toString(), packet);
          repaint();
       }
       catch(Exception e)
       {
       e.printStackTrace();
       }
    }

    public final void updateIndexQuote(IndexPacket packet)
    {
       try
       {
          // The timestamp is updated even when the packet is then rejected for naming another
          // index.
          AppConfig.lastUpdateTime = packet.lastUpdate;
      // Only the index this screen shows is accepted, so quotes for other indices never enter
      // quotesByKey.
      if(currentSymbol.equals(packet.indexName))
      {
            quotesByKey.put(new StringBuffer().append(packet.indexName).append("^").append(packet.nse  ? "N" : "B").toString(), packet);
             repaint();
         }
       }
       catch(Exception e)
       {
       e.printStackTrace();
       }
    }

    public final void putContract(FutContractsPacket packet)
    {
       try
       {
          AppConfig.lastUpdateTime = packet.lastUpdate;
      // Each incoming contract overwrites expiryDate, so the field ends up holding the latest
      // packet's expiry.
      expiryDate = packet.expiryDate;
      // Same format as the check in refreshTables, so an entry stored here always passes that
      // check.
      String key = new StringBuffer().append(packet.instrument).append("-").append(packet.scrip).append("-").append(packet.expiryDate).toString();
         contractsByKey.put(key, packet);
         repaint();
        }
       catch(Exception e)
       {
       e.printStackTrace();
       }
    }

    private void refreshTables()
    {
       try
       {
          FutContractsPacket f = null;
         String key = null;
         String check = null;
         int index = -1;
      // Hashtable enumeration order is not defined, so table rows follow the table's internal
      // order rather than arrival order.
      for(Enumeration e = contractsByKey.keys(); e.hasMoreElements();)
      {
            key = (String) e.nextElement();
         if((f = (FutContractsPacket) contractsByKey.get(key)) != null)
         {
          check = new StringBuffer().append(f.instrument).append("-").append(f.scrip).append("-").append(f.expiryDate).toString();
           // Entries whose stored key differs from the rebuilt one are skipped and leave no row.
           if(key.equals(check))
           {
            // index starts at -1, so the first match fills row 0. An entry past contractCount - 1
            // throws, and the catch ends this pass with the earlier rows kept.
            index++;
            contractCells[index][0] = f.expiryDate;
            contractCells[index][1] = f.ltp;
            contractCells[index][2] = f.percentChange;
            contractCells[index][3] = String.valueOf(f.color);
           }
         }
      }
       }
       catch(Exception e)
       {
          e.printStackTrace();
       }
    try
      {
        IndexPacket i = null;
        String key = null;
      String check = null;
        int index = -1;
        // only the first key is read; the cleared enumeration ends the update through the catch below
        for(Enumeration e = quotesByKey.keys(); e.hasMoreElements(); e = null)
        {
          key = (String) e.nextElement();
          // The static instrument type decides the cast. A quote of the other type would throw,
          // and the catch below would leave the summary row unchanged.
          if(FuturesWatchCanvas.instrumentType.equals("FUTSTK"))
            {
              MarketWatchPacket m = null;
            if((m = (MarketWatchPacket) quotesByKey.get(key)) != null)
                {
                  check = new StringBuffer().append(m.scrip).append("^").append(m.nse ? "N" : "B").toString();
               if(key.equals(check))
                  {
              index++;
                    // Everything goes into summary row 0 as name, price, change and colour code.
                    summaryCells[index][0] = m.scrip;
                 summaryCells[index][1] = m.price;
                     summaryCells[index][2] = m.change;
                     summaryCells[index][3] = String.valueOf(m.color);
             }
                }
            }
          else
          {
              if((i = (IndexPacket) quotesByKey.get(key)) != null)
              {
                  check = new StringBuffer().append(i.indexName).append("^").append(i.nse ? "N" : "B").toString();
                  if(key.equals(check))
                  {
                  index++;
                 summaryCells[index][0] = i.indexName;
                 summaryCells[index][1] = i.value;
                 summaryCells[index][2] = i.change;
                 summaryCells[index][3] = String.valueOf(i.color);
                  }
              }
          }
          // The selection is updated only when a quote row was written in this pass.
          if(index > -1)
          {
            // Clamps a selection left over from another screen. For example, with contractCount 3
            // and selectedRow 5 the row becomes 3, which is the summary row, so selectedSymbol
            // becomes summaryCells[0][0].
            if(selectedRow  > contractCount)
                selectedRow = contractCount;
              if(selectedRow < contractCount)
              {
                  // A contract row yields its expiry date as selectedSymbol. An empty row keeps
                  // the previous symbol.
                  if(contractCells[selectedRow][0] != null)
                      selectedSymbol = contractCells[selectedRow][0];
              }
              else
              {
                  if(summaryCells[0][0] != null)
                      selectedSymbol = summaryCells[0][0];
              }
          }
        }
       }
     catch(Exception e)
      {}
    }

    public final void paint(Graphics g)
    {
      try
       {
         // The full-screen flag is re-applied on every paint, so a change made on another screen
         // takes effect here.
         if(AppConfig.fullScreen)
         {
            setFullScreenMode(true);
         }
       else
         {
          setFullScreenMode(false);
         }
         int width = getWidth();
            // The full width is used for the white background and the header band. It is later
            // reduced to one column's width.
            cellWidth = getWidth();
          g.setGrayScale(255);
        g.fillRect(0, 0, cellWidth, getHeight());
         if(bannerImage != null)
            g.drawImage(bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         if(logoImage != null)
            g.drawImage(logoImage, width - 73, 4, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.setFont(AppConfig.smallFont);
        g.drawString(AppConfig.lastUpdateTime, 105, 2, Graphics.TOP | Graphics.LEFT);
         // Runs before any table drawing so the cells reflect the hashtables as they are now.
         refreshTables();

            g.setColor(0x82063);
            // Fills y 20 to 60 behind the title row and the column titles, between the banner and
            // the buffer.
            g.fillRect(0, rowHeight, cellWidth + 20, rowHeight+20);
            g.setColor(0xffffff);
            g.setFont(AppConfig.smallBoldFont);
          // The title baseline is at 2 * rowHeight - 1 = 39, inside the band's first row.
          if(instrumentType.equals("FUTSTK"))
            g.drawString(new StringBuffer().append(" FUTSTK - ").append(underlyingSymbol).toString(), 5, 2 * rowHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            else
            g.drawString(new StringBuffer().append(" FUTIDX - ").append(underlyingSymbol).toString(), 5, 2 * rowHeight - 1, Graphics.BOTTOM | Graphics.LEFT);

          // Horizontal lines at y 20 and 40 on the screen itself.
          for(int i = 1; i <= rowCount; i++)
            g.drawLine(0, i * rowHeight, cellWidth, i * rowHeight);
             // From here cellWidth is one column. With a width of 240 the vertical lines fall at x
             // 80, 160 and 240, from y 40 to 85.
             cellWidth = getWidth() / columnCount;
          for(int i = 1; i <= columnCount; i++)
            g.drawLine(i * cellWidth, 2 * rowHeight, i * cellWidth, 4 * rowHeight + 5);
          // Row 0 is blank and row 1 holds the titles. Row 1 is clipped to y 40 to 59 with its
          // baseline at 60.
          headerCells[0][0] = "";
         headerCells[0][1] = "";
         headerCells[0][2] = "";
         headerCells[1][0] = "Exp. Date";
           headerCells[1][1] = "LTP";
         headerCells[1][2] = "% Change";
          for(int r = 0; r < rowCount; r++)
            for(int c = 0; c < columnCount; c++)
              if(headerCells[r][c] != null)
              {
                g.setColor(0xffffff);
            g.setFont(AppConfig.smallBoldFont);
            // The clip is saved and restored around each cell so a label wider than the column is
            // cut at its edge and later drawing is not limited.
            int tx = g.getClipX();
            int ty = g.getClipY();
            int tw = g.getClipWidth();
            int th = g.getClipHeight();
            g.setClip(c * cellWidth, (r + 1) * rowHeight, cellWidth, rowHeight-1);
               g.drawString(headerCells[r][c], c * cellWidth + 10, (r + 2) * rowHeight, Graphics.BOTTOM | Graphics.LEFT);
          g.setClip(tx, ty, tw, th);
            }
          // Clears contentHeight rows to white, then paints the background across all contract
          // rows plus the summary row.
          bufferGraphics.setGrayScale(255);
        bufferGraphics.fillRect(0, 0, bufferWidth, contentHeight);
         bufferGraphics.setColor(0xd8e0f3);
       bufferGraphics.fillRect(0 * cellWidth, 0 * (rowHeight + scrollY), bufferWidth, (contractCount + 1) * rowHeight + scrollY);
         // 14213363 is the same value as 0xd8e0f3. The loop below sets its own colour before every
         // fill.
         bufferGraphics.setColor(14213363);
         byte color = 0;
      // the colour code decides the fill of the LTP and % change cells
      for(int i = 0; i < contractCount; i++)
      {
            // j starts at 1, so the expiry column keeps the background and only LTP and % change
            // are coloured.
            for(int j = 1; j < columnCount; j++)
            {
            color = 0;
            // A missing colour code is treated as 0.
            if(contractCells[i][3] != null)
               color = Byte.parseByte(contractCells[i][3]);
            // Codes 0, 4 and 8 fill both cells with black, blue and red. A single int 255 is RGB
            // 0x0000ff, which is blue. Codes 1, 2, 3, 5, 6 and 7 give the two cells different
            // colours from those three; for example, code 5 makes LTP blue and % change red. An
            // unlisted code leaves the background.
            if(color == 0)
            {
               bufferGraphics.setColor(0);
               bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 4)
            {
               bufferGraphics.setColor(255);
               bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 8)
            {
               bufferGraphics.setColor(0xff0000);
               bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 5)
            {
               if(j == 1)
                  bufferGraphics.setColor(255);
               else
               if(j == 2)
                  bufferGraphics.setColor(0xff0000);
           bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 7)
            {
                if(j == 1)
                  bufferGraphics.setColor(0xff0000);
               else
               if(j == 2)
                  bufferGraphics.setColor(255);
              bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 1)
            {
                if(j == 1)
                  bufferGraphics.setColor(0);
               else
               if(j == 2)
                  bufferGraphics.setColor(255);
              bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 2)
            {
                if(j == 1)
                  bufferGraphics.setColor(0);
               else
               if(j == 2)
                  bufferGraphics.setColor(0xff0000);
              bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 3)
            {
                if(j == 1)
                  bufferGraphics.setColor(255);
               else
               if(j == 2)
                  bufferGraphics.setColor(0);
              bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            else
            if(color == 6)
            {
                if(j == 1)
                  bufferGraphics.setColor(0xff0000);
               else
               if(j == 2)
                  bufferGraphics.setColor(0);
              bufferGraphics.fillRect(j * cellWidth + 1, i * rowHeight + scrollY, cellWidth - 1, rowHeight );
            }
            }
      }
      // Same colour mapping for the summary row. This row sits at contractCount * rowHeight and is
      // not shifted by scrollY.
      for(int i = 1; i < columnCount; i++)
      {
      // The underlying's code is parsed from summary row 0 once per column.
      color = Byte.parseByte(summaryCells[0][3]);
      if(color == 0)
      {
       bufferGraphics.setColor(0);
          bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth - 1, rowHeight -2);
      }
      else
      if(color == 4)
      {
       bufferGraphics.setColor(255);
          bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth - 1, rowHeight -2);
      }
      else
      if(color == 8)
      {
       bufferGraphics.setColor(0xff0000);
          bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth - 1, rowHeight -2);
      }
       else
      if(color == 5)
      {
       if(i == 1)
            bufferGraphics.setColor(255);
         else
         if(i == 2)
            bufferGraphics.setColor(0xff0000);
         bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth, rowHeight -1);
      }
      else
      if(color == 7)
      {
      if(i == 1)
            bufferGraphics.setColor(0xff0000);
         else
         if(i == 2)
             bufferGraphics.setColor(255);
         bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth, rowHeight -1);
      }
      else
      if(color == 1)
      {
      if(i == 1)
            bufferGraphics.setColor(0);
         else
         if(i == 2)
             bufferGraphics.setColor(255);
         bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth, rowHeight -1);
      }
      else
      if(color == 2)
      {
      if(i == 1)
            bufferGraphics.setColor(0);
         else
         if(i == 2)
             bufferGraphics.setColor(0xff0000);
         bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth, rowHeight -1);
      }
      else
      if(color == 3)
      {
      if(i == 1)
            bufferGraphics.setColor(255);
         else
         if(i == 2)
             bufferGraphics.setColor(0);
         bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth, rowHeight -1);
      }
      else
      if(color == 6)
      {
      if(i == 1)
            bufferGraphics.setColor(0xff0000);
         else
         if(i == 2)
             bufferGraphics.setColor(0);
         bufferGraphics.fillRect(i * cellWidth + 1, contractCount * rowHeight, cellWidth, rowHeight -1);
      }
      }
         // Highlight colour for the selected row. It is drawn after the coloured cells, so it
         // covers them on that row.
         bufferGraphics.setColor(0xffd794);

         // When scrolled, the highlight row comes from the screen height, not from selectedRow.
         if(scrollY < 0)
        {
            // round the screen height to the nearest multiple of 10
            if(screenHeight % 10 != 0)
            {
                // For example, screenHeight 207 gives mod 7, rounded up to 210, while 203 gives
                // mod 3, rounded down to 200. The field itself is changed, so later DOWN checks
                // use the rounded value.
                int mod = screenHeight % 10;
                if(mod > 5)
                {
                    int add = 10 - mod;
                    screenHeight = screenHeight + add;
                }
                else
                {
                    screenHeight = screenHeight - mod;
                }
            }
            // For a height of 200 or 210, yy is 10, zz is 4 and xx is 80, so the highlight sits in
            // the fifth row of the buffer.
            int yy = screenHeight/20;
            int zz = yy - 6;
            int xx = zz*20;
           bufferGraphics.fillRect(0, xx, bufferWidth, rowHeight);
        }
        else
           bufferGraphics.fillRect(0, selectedRow * (rowHeight + scrollY), bufferWidth, rowHeight + scrollY);
          cellWidth = getWidth();
          // Always draws five white separators at y 0, 20, 40, 60 and 80 plus scrollY, whatever
          // contractCount is.
          for(int i = 0; i < 5; i++)
         {
          bufferGraphics.setGrayScale(255);
          bufferGraphics.drawLine(0, i * rowHeight + scrollY, cellWidth, i * rowHeight + scrollY);
          }
          cellWidth = getWidth() / columnCount;
      // Column separators at x 0, 80 and 160 for a width of 240, running to the bottom of the
      // summary row.
      for(int i = 0; i < columnCount; i++)
       {
        bufferGraphics.setGrayScale(255);
         bufferGraphics.drawLine(i * cellWidth, 0 + scrollY, i * cellWidth, (contractCount + 1) * rowHeight + scrollY);
         }
         bufferGraphics.setFont(AppConfig.smallFont);
      for(int i = 0; i < contractCount; i++)
      {
            for(int j = 0; j < columnCount; j++)
           {
            int otx = bufferGraphics.getClipX();
               int oty = bufferGraphics.getClipY();
               int otw = bufferGraphics.getClipWidth();
               int oth = bufferGraphics.getClipHeight();
               bufferGraphics.setColor(255, 255, 255);
               // The clip width is cellWidth - 1, so text cannot run into the next column. The
               // height grows with the row index.
               bufferGraphics.setClip(j * cellWidth, i * rowHeight + scrollY, cellWidth-1, rowHeight + (rowHeight * i) + scrollY);
               if(contractCells[i][j] != null)
               {
           // Expiry text is black on the background. Values are black on the highlighted row and
           // white on the coloured fills elsewhere.
           if(j == 0)
              bufferGraphics.setColor(0);
               else
               if(i == selectedRow)
                  bufferGraphics.setColor(0);
               else
                  bufferGraphics.setColor(255, 255, 255);
                   bufferGraphics.drawString(contractCells[i][j], j * cellWidth + 10,  (1 + i) * rowHeight + scrollY, Graphics.BOTTOM | Graphics.LEFT);
               }
               bufferGraphics.setClip(otx, oty, otw, oth);
            }
       }
      // The summary text has its baseline at (contractCount + 1) * rowHeight. The name is drawn at
      // x + 1, and the values turn black when the summary row is selected.
      for(int i = 0; i < columnCount; i++)
      {
       if(summaryCells[0][i] != null)
          {
            bufferGraphics.setColor(0);
            bufferGraphics.setFont(AppConfig.smallBoldFont);
            int tx = bufferGraphics.getClipX();
            int ty = bufferGraphics.getClipY();
            int tw = bufferGraphics.getClipWidth();
            int th = bufferGraphics.getClipHeight();
            bufferGraphics.setClip(i * cellWidth, contractCount * rowHeight, cellWidth , (rowHeight-1));
          if(i == 0)
          {
              bufferGraphics.setColor(0);
              bufferGraphics.drawString(summaryCells[0][i], i * cellWidth + 1,  (contractCount + 1) * rowHeight, Graphics.BOTTOM | Graphics.LEFT);
          }
          else
          {
            if(selectedRow == contractCount)
                bufferGraphics.setColor(0);
            else
                bufferGraphics.setColor(255, 255, 255);
                  bufferGraphics.drawString(summaryCells[0][i], i * cellWidth + 10, (contractCount + 1) * rowHeight, Graphics.BOTTOM | Graphics.LEFT);
          }
            bufferGraphics.setClip(tx, ty, tw, th);
           }
      }
      // The buffer goes below the banner row and the header band, which together occupy y 0 to 60.
      g.drawImage(buffer, 0, 60, Graphics.TOP | Graphics.LEFT);
         if(AppConfig.connectionState == 0)
         {
          // The loading banner appears only in polling mode and only while ConnectionManager.done
          // is 0.
          if (ConnectionManager.done == 0)
          {
              g.setColor(128, 0, 0);
              g.fillRect(getWidth()/2 +25 -4, 22, 80, 20);
           g.setColor(255, 255, 255);
            g.drawString("Loading...", getWidth()/2 + 25, 24, Graphics.TOP | Graphics.LEFT);
          }
         }

     }
     catch(Exception ex)
      {}

    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c == backCommand)
      {
         goBack();
      }
      else
      if(c == marketWatchCommand)
      {
        AppConfig.currentScreen = "MktWatch";
        // In connectionState 1 (packet mode), this screen's futures feed is closed and the market
        // watch feed is opened before switching. In state 0 (polling mode), the poll timer is
        // cancelled and quote updating is re-enabled instead.
        if(AppConfig.connectionState == 1)
         {
          closeFutContracts();
           MarketWatchCanvas.openMarketWatch();
          display.setCurrent(AppConfig.mainScreen);
        }
         else
         if(AppConfig.connectionState == 0)
       {
         ConnectionManager.timer.cancel();
          if(QuoteUpdater.activeFlag == 0)
            QuoteUpdater.activeFlag = 1;
            // In state 0 the main screen is shown without closing any packet feed.
            display.setCurrent(AppConfig.mainScreen);
       }
      }
      else
      if(c == detailsCommand)
      {
         // Stops the poll for this screen before leaving it. Feed closing for state 1 happens
         // inside openDetails.
         if(AppConfig.connectionState == 0)
          {
          ConnectionManager.timer.cancel();
         }
         openDetails();
      }
      else
      if(c == orderBookCommand)
      {
         if(AppConfig.connectionState == 0)
          {
          ConnectionManager.timer.cancel();
         }
         openOrderBook();
      }
      else
      if(c == aboutCommand)
      {
                  // This canvas is passed as the screen to return to.
                  AboutCanvas aboutCanvas = new AboutCanvas(this, this.display);
       display.setCurrent(aboutCanvas);
      }
      else
      if(c == fullViewCommand)
      {
         // Swaps the two commands so only the one matching the new mode is offered. The flag goes
         // to shared config, and paint re-applies it.
         removeCommand(fullViewCommand);
         addCommand(normalViewCommand);
          AppConfig.fullScreen = true;
         setFullScreenMode(true);
        }
      else
      if(c == normalViewCommand)
      {
         removeCommand(normalViewCommand);
         addCommand(fullViewCommand);
          AppConfig.fullScreen = false;
         setFullScreenMode(false);
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // Number shortcuts are handled first. 0 goes back, 5 or code 100 opens the order book, and
        // 7 or code 122 opens details. The same key is then mapped to a game action, and a repaint
        // always follows.
        switch(keyCode)
       {
          case KEY_NUM0:
         goBack();
         break;

         case KEY_NUM5:
         case 100:
         openOrderBook();
         break;

         case KEY_NUM7:
         case 122:
         openDetails();
         break;

         default:
      break;

      }

      int action = getGameAction(keyCode);
     switch(action)
      {
       // scrollX ranges from screenWidth-bufferWidth up to 0. Since the two widths are equal, it
       // stays at 0.
       case LEFT:
       if(scrollX < 0)
       {
        scrollX = scrollX + 1;
       }
       break;

       case RIGHT:
       if(scrollX > screenWidth - bufferWidth)
       {
        scrollX = scrollX - 1;
       }
       break;

       case DOWN:
       // DOWN can reach contractCount, the summary row. With screenHeight 200 and 12 contracts,
       // contentHeight is 240, so the bound is -40. The tenth step raises selectionOffset to 220,
       // above 200, and scrollY goes from 0 to -20.
       if(selectedRow < contractCount)
       {
        selectedRow++;
        selectionOffset = selectionOffset + 20;
        if(scrollY >= screenHeight - contentHeight && selectionOffset > screenHeight)
        {
            scrollY = scrollY - 20;
        }
       }
       break;

       case UP:
       if(selectedRow > 0)
       {
        // UP first scrolls back by one row while the view is scrolled, then moves the selection.
        if(scrollY < 0)
        {
            scrollY = scrollY + 20;
        }
        selectedRow--;
        selectionOffset = selectionOffset - 20;
       }
       break;

       default:
       break;
      }
      repaint();
    }

    private void goBack()
    {
      try
        {
            // The futures screen is cleared first so packets that arrive during the switch are
            // not sent to this screen.
            AppConfig.futuresScreen = null;
         // State 1 closes this screen's feed, and state 0 stops its poll timer.
         if(AppConfig.connectionState == 1)
          {
          closeFutContracts();
            }
         else
         if(AppConfig.connectionState == 0)
       {
         ConnectionManager.timer.cancel();
       }
         // Mode 1 returns to market watch by reopening its feed, or by re-enabling the quote
         // updater in polling mode.
         if(mode == 1)
         {
            AppConfig.currentScreen = "MktWatch";
             if(AppConfig.connectionState == 1)
             {
                 MarketWatchCanvas.openMarketWatch();
             }
             else
             if(AppConfig.connectionState == 0)
             {
                 if(QuoteUpdater.activeFlag == 0)
                 {
                     QuoteUpdater.activeFlag = 1;
                 }
             }
         }
         else
         if(mode == 2)
         {
             try
             {
               AppConfig.currentScreen = "GetDetail";
               GetDetailsRequest request = null;
                 if(AppConfig.connectionState == 1)
                 {
                    // A symbol with a digit is an expiry date and is sent as
                    // instrument-underlying-expiry. Otherwise the underlying's name is sent
                    // unchanged.
                    if(containsDigit(selectedSymbol))
                    {
                        request = new GetDetailsRequest(new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(selectedSymbol).toString(), true);
                    }
                    else
                    {
                        request = new GetDetailsRequest(selectedSymbol, true);
                    }
                    // The reply is only checked for null. On null the disconnected message is
                    // shown, but the setCurrent at the end still switches to previousCanvas.
                    GetDetailsResponse response = (GetDetailsResponse) PacketChannel.exchange(request);
                    if(response == null)
                    {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    }
                 }
                 else
                 if(AppConfig.connectionState == 0)
                 {
                  // The URL is the login screen's broadcast address followed by the request path.
                  // The form data names marketKey rather than the selected contract.
                  String urlStr = new StringBuffer().append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
                  String data = new StringBuffer().append("symbolList=NSE^").append(QuoteUpdater.urlEncode(marketKey)).append("&userid=").append(AppConfig.clientKey).append("&mktType=FUT&first=false").toString();
                    QuoteFetcher quoteFetcher = new QuoteFetcher(urlStr, data);
                 }
             }
             catch(Exception e)
             {}
         }
         else
         if(mode == 3)
         {
             try
             {
               // Mode 3 repeats the mode 2 pattern with order book requests. Polling starts a
               // QuotePollingThread and sets its static done flag to 1.
               AppConfig.currentScreen = "OrdBook";
                 OrderBookRequest request = null;
                 if(AppConfig.connectionState == 1)
                 {
                    if(containsDigit(selectedSymbol))
                    {
                        request = new OrderBookRequest(new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(selectedSymbol).toString(), true);
                    }
                    else
                    {
                        request = new OrderBookRequest(selectedSymbol, true);
                    }
                    ControlPacket response = (ControlPacket) PacketChannel.exchange(request);
                    if(response == null)
                    {
                        AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                    }
                 }
                 else
                 if(AppConfig.connectionState == 0)
                 {
                     String urlStr = new StringBuffer().append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
                  String data = new StringBuffer().append("symbolList=&userid=").append(AppConfig.clientKey).append("&mktType=&ordList=NSE^").append(QuoteUpdater.urlEncode(marketKey)).append("&first=false").toString();
                  QuotePollingThread quotePollingThread = new QuotePollingThread(urlStr, data, true);
                    QuotePollingThread.done = 1;
                 }
             }
             catch(Exception e)
             {}
          }
        // Every path that does not throw ends here, including mode values other than 1 to 3. An
        // exception earlier in the outer block skips the switch.
        display.setCurrent(previousCanvas);
      }
      catch(Exception e)
      {
      }

    }

    private void openDetails()
    {
      try
       {
          AppConfig.currentScreen = "GetDetail";
           if(AppConfig.connectionState == 0)
         {
           String urlStr = new StringBuffer().append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
           String data = "";
           String key = null;
            // In polling mode, rows below contractCount are contract rows. An empty row does nothing.
            if(selectedRow < contractCount)
            {
               if(contractCells[selectedRow][0] == null)
               {
                  return;
               }
               // Polling keys use marketKey plus the expiry in the selected row, in the form
               // instrument-marketKey-expiry.
               key = new StringBuffer().append(instrumentType).append("-").append(marketKey).append("-").append(contractCells[selectedRow][0]).toString();
            data = new StringBuffer().append("symbolList=NSE^").append(QuoteUpdater.urlEncode(key)).append("&userid=").append(AppConfig.clientKey).append("&mktType=FUT&first=false").toString();
            // A zero-filled placeholder response lets the details screen appear at once. The
            // QuoteFetcher is created only after the screen is current.
            GetDetailsResponse packet = new GetDetailsResponse("00:00:00", "0", "0", 0L, 0, "0", "0", "0", "0", "0", "0", "0");
            AppConfig.detailsScreen = new MarketDetailCanvas(this, display, key, true, packet, 2);
            display.setCurrent(AppConfig.detailsScreen);
            QuoteFetcher quoteFetcher = new QuoteFetcher(urlStr, data);
           }
           else
         {
             // The row after the contracts is the underlying. It is queried under marketKey unless
             // the main screen's selected name contains '*' or this screen was opened from results
             // (mode 4). In those cases the URL-encoded current index name is used.
             if(!(AppConfig.mainScreen.selectedName.indexOf('*') != -1 && selectedRow >= contractCount) && !(ResultsScreen.compactMode && selectedRow >= contractCount && mode == 4))
            {
            key = marketKey;
            data = new StringBuffer().append("symbolList=NSE^").append(QuoteUpdater.urlEncode(key)).append("&userid=").append(AppConfig.clientKey).append("&mktType=FUT&first=false").toString();
            GetDetailsResponse packet = new GetDetailsResponse("00:00:00", "0", "0", 0L, 0, "0", "0", "0", "0", "0", "0", "0");
            AppConfig.detailsScreen = new MarketDetailCanvas(this, display, key, true, packet, 2);
            display.setCurrent(AppConfig.detailsScreen);
            QuoteFetcher quoteFetcher = new QuoteFetcher(urlStr, data);
               return;
            }
            // The request carries the URL-encoded name, while the details screen is given the raw
            // currentSymbol.
            key = QuoteUpdater.urlEncode(currentSymbol);
            data = new StringBuffer().append("symbolList=NSE^").append(key).append("&userid=").append(AppConfig.clientKey).append("&mktType=FUT&first=false").toString();
            GetDetailsResponse packet = new GetDetailsResponse("00:00:00", "0", "0", 0L, 0, "0", "0", "0", "0", "0", "0", "0");
            AppConfig.detailsScreen = new MarketDetailCanvas(this, display, currentSymbol, true, packet, 2);
            display.setCurrent(AppConfig.detailsScreen);
            QuoteFetcher quoteFetcher = new QuoteFetcher(urlStr, data);
         }
         }
         else
        if(AppConfig.connectionState == 1)
         {
           // The futures feed and the market watch feed are closed before the blocking
           // request, so that no contract updates are interleaved with the reply.
           closeFutContracts();
          MarketWatchCanvas.closeMarketWatch();
            GetDetailsRequest request = null;
            GetDetailsResponse response = null;
          // In state 1 the blocking reply fills the details screen directly. A null reply shows
          // the disconnected message instead.
          if(containsDigit(selectedSymbol))
          {

                         request = new GetDetailsRequest(new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(selectedSymbol).toString(), true);
                          response = (GetDetailsResponse) PacketChannel.exchange(request);
                         if(response != null)
                         {
                            AppConfig.detailsScreen = new MarketDetailCanvas(this, display, new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(selectedSymbol).toString(), true, response, 2);
                             display.setCurrent(AppConfig.detailsScreen);
                          }
                         else
                         {
                            AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                         }
            }
                     else
                     {
                           request = new GetDetailsRequest(selectedSymbol, true);
                           response = (GetDetailsResponse) PacketChannel.exchange(request);
                           if(response != null)
                           {
                              AppConfig.detailsScreen = new MarketDetailCanvas(this, display, selectedSymbol, true, response, 2);
                               display.setCurrent(AppConfig.detailsScreen);
                            }
                            else
                            {
                                 AppConfig.mainScreen.display.setCurrent( new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
                            }
                  }
         }
      }
      catch(Exception e)
       {}

    }

     private void openOrderBook()
   {
      try
        {
          // Same rule as in openDetails: the underlying row of a '*' selection, or of compact
          // results opened in mode 4, has no order book. An Alert with a FOREVER timeout stays
          // until dismissed.
          if((AppConfig.mainScreen.selectedName.indexOf('*') != -1 && selectedRow >= contractCount) || (selectedRow >= contractCount && ResultsScreen.compactMode && mode == 4))
         {
             String msg = "Order Book not avialable";
           Alert alert = new Alert("Alert", msg, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
            return;
          }
          AppConfig.currentScreen = "OrdBook";
          if(AppConfig.connectionState == 0)
          {
              String key = null;
            OrderBookPacket packet = null;
                // The underlying row uses marketKey, and a contract row uses
                // instrument-marketKey-expiry. An empty contract row does nothing.
                if(selectedRow >= contractCount)
            {
                key = marketKey;
                }
               else
            {
                if(contractCells[selectedRow][0] == null)
                  return;
                key = new StringBuffer().append(instrumentType).append("-").append(marketKey).append("-").append(contractCells[selectedRow][0]).toString();
                }
            // A placeholder packet with empty vectors backs the order book screen until the
            // polling thread delivers data.
            packet = new OrderBookPacket("00:00:00 ", key, true, new Vector(), new Vector());
            AppConfig.orderBookScreen = new QuoteCanvas(this, display, key, packet, 2);
          String urlStr = new StringBuffer().append(LoginController.broadcastIpField.getString().trim()).append(AppConfig.requestPath).toString();
             String data = new StringBuffer().append("symbolList=&userid=").append(AppConfig.clientKey).append("&mktType=&ordList=NSE^").append(QuoteUpdater.urlEncode(key)).append("&first=false").toString();
             QuotePollingThread quotePollingThread = new QuotePollingThread(urlStr, data, true);
          display.setCurrent(AppConfig.orderBookScreen);
          }
         else
         if(AppConfig.connectionState == 1)
         {
          // Both feeds are closed before any check, so they stay closed even when the '*' message
          // is shown below.
          closeFutContracts();
          MarketWatchCanvas.closeMarketWatch();
            String key = null;
            OrderBookPacket packet = null;
            OrderBookRequest request = null;
          if(marketKey.indexOf("*") != -1)
          {
            display.setCurrent(new MessageCanvas(this, display, " OrderBook not available ", 0));
                return;
            }
          AppConfig.currentScreen = "OrdBook";
            // A digit means a contract, which is requested by its full key. Otherwise the request
            // uses marketKey, not selectedSymbol.
            if(containsDigit(selectedSymbol))
            {
               request = new OrderBookRequest(new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(selectedSymbol).toString(), true);
               packet = (OrderBookPacket) PacketChannel.exchange(request);
            if(packet != null)
                {
                  key = new StringBuffer().append(instrumentType).append("-").append(underlyingSymbol).append("-").append(selectedSymbol).toString();
                        AppConfig.orderBookScreen = new QuoteCanvas(this, display, key, packet, 2);
               display.setCurrent(AppConfig.orderBookScreen);
                }
            else
            {
             AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
            }
         }
            else
            {
               request = new OrderBookRequest(marketKey, true);
               packet = (OrderBookPacket) PacketChannel.exchange(request);
            if(packet != null)
                {
                    // A reply whose scrip is "Index" shows a message instead of an order book.
                    if(!packet.scrip.equals("Index"))
               {
                     key = marketKey;
                          AppConfig.orderBookScreen = new QuoteCanvas(this, display, key, packet, 2);
                  display.setCurrent(AppConfig.orderBookScreen);
                     }
               else
               display.setCurrent(new MessageCanvas(this, display, " OrderBook not available ", 2));
                }
            else
            {
             AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
            }
         }
         }
      }
      catch(Exception e)
         {}
   }

    /**
     * This distinguishes an expiry date from a plain symbol by looking for the digits 0 to 9.
     */
    private static boolean containsDigit(String symbol)
    {
      boolean isDigit = false;
       // Searches for each of the ten digit strings in turn and stops at the first one found. A
       // name with no digits costs ten searches and returns false. symbol must not be null.
       for(int i = 0; i < 10; i++)
         {
         if(symbol.indexOf(Integer.toString(i)) != -1)
          {
            isDigit = true;
            break;
         }
         }
      return isDigit;
    }

   public final void closeFutContracts()
    {
      // Blocking exchange asking to close the futures feed for underlyingSymbol. A null reply
      // shows the disconnected message.
      CloseFutContractsRequestPacket closeFutContractsRequest = new CloseFutContractsRequestPacket(underlyingSymbol, true);
       ControlPacket response =  (ControlPacket)PacketChannel.exchange(closeFutContractsRequest);
      if(response == null)
      AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
      // Runs whether or not the close got a reply.
      AppConfig.drainQueue(AppConfig.packetQueue);
   }

   public final void requestFutContracts()
    {
       try
      {
           // Sends a FutContractsRequest for underlyingSymbol through PacketChannel. Only a null
           // reply is handled, and exceptions are swallowed.
           FutContractsRequest futContractsRequest  = new FutContractsRequest(underlyingSymbol, true);
          ControlPacket response =  (ControlPacket)PacketChannel.exchange(futContractsRequest);
          if(response == null)
          AppConfig.mainScreen.display.setCurrent(new MessageCanvas(AppConfig.mainScreen.display, AppConfig.disconnectedMessage));
       }
       catch(Exception e)
      {
      }
   }

}
