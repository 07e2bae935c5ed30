/*
 * Shows the buy and sell market depth for one symbol as a price/quantity table and routes the user
 * to the screen they came from, market watch, details, futures or About. The constructor attaches
 * commands based on the entry mode and the shared AppConfig.fullScreen flag, creates an off-screen
 * image the size of the canvas, and calls loadData to size the table from a OrderBookPacket. Each
 * paint draws the header band directly, calls fillQuoteCells to copy the quote vectors into
 * dataCells, draws the rows into the off-screen image shifted by scrollY, and copies that image
 * below the band. The navigation methods pick their request path from AppConfig.connectionState: 1
 * sends synchronous requests through PacketChannel.exchange, while 0 cancels QuotePollingThread.pollTimer and
 * starts ConnectionManager or QuoteFetcher objects instead. updateData is the refresh entry point.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuoteCanvas extends Canvas implements CommandListener {

	private Display display;
	private Image leftImage, rightImage;

	private static final Command backCommand = new Command("Back", Command.BACK, 5);
    private static final Command marketWatchCommand = new Command("Market Watch", Command.ITEM, 1);
	private static final Command detailsCommand = new Command("Get Details", Command.ITEM, 2);
	private static final Command futuresCommand = new Command("View Future Contracts", Command.ITEM, 3);
	private static final Command aboutCommand = new Command("About", Command.ITEM, 4);
	private static final Command fullViewCommand = new Command("Full View", Command.ITEM, 5);
	/**
	 * Shares priority 5 with fullViewCommand because the constructor and commandAction attach only
	 * one of the pair at a time.
	 */
	private static final Command normalViewCommand = new Command("Normal View", Command.ITEM, 5);

	//Table variables
	private int rowCount = 3;
	/**
	 * Grown in loadData by the larger of the buy and sell level counts; it sets the number of rows
	 * in dataCells and gives viewHeight at 20 pixels per row.
	 */
	private int dataRowCount = 0;
	private int colCount = 4;
	private int scrollX;
	/**
	 * Vertical scroll offset in pixels for the off-screen table, moved in steps of 20 by UP and
	 * DOWN; UP never lets it rise above 0, so rows only shift upward.
	 */
	private int scrollY;
	private int totalWidth;
	private int totalHeight;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Off-screen buffer the size of the whole canvas, created once in the constructor;
	 * bufferGraphics draws into it and paint copies it to the screen at y = 80.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * "00:00:00" serves as the "no time" value: loadData keeps the previously shown time when a
	 * snapshot carries it.
	 */
	private String lastUpdateTime = "00:00:00";
	/**
	 * One row per depth level, with columns buy price, buy qty, sell price and sell qty, in that
	 * order.
	 */
	private String[][] dataCells;
	private String[][] headerCells;	

	private Canvas parentCanvas;

	private Vector buyEntries, sellEntries;
	private int mode = -1; // screen to return to: 1 -> mkt watch, 2 -> future, 3/33 -> dtls

	private String symbol;
	private String exchangeName;

	/**
     * Creates a Canvas that displays the buy and sell depth for the requested symbol
     */
    public QuoteCanvas(Canvas parent, Display display,
            String contractCode, OrderBookPacket snap, int mode) 
    {
        parentCanvas    = parent;
        this.display    = display;
		symbol          = contractCode;
        AppConfig.currentScreen = "OrdBook";

        addCommand(backCommand);

        addCommand(marketWatchCommand);
        addCommand(aboutCommand);
		addCommand(detailsCommand);

		// The futures shortcut is left out when mode is 2 or 33. MIDP's removeCommand has no
		// effect when the command was never added.
		if (mode == 2 || mode == 33)
		{
			removeCommand(futuresCommand);
		}
		else
		{
			addCommand(futuresCommand);
		}

		// AppConfig.fullScreen is shared by the screens, so a new QuoteCanvas offers
		// the toggle that matches the view chosen on an earlier screen.
		if (AppConfig.fullScreen)
		{
			addCommand(normalViewCommand);
		}
		else
		{
			addCommand(fullViewCommand);
		}

        setCommandListener(this);

		this.mode = mode;

		// Load banner images safely
		try {
			leftImage = Image.createImage(AppConfig.innerLogoPath);
		} catch (IOException ex) {
			// image loading is optional
		}

		try {
			rightImage = Image.createImage(AppConfig.logoPath);
		} catch (IOException ex) {
			// image loading is optional
		}

		//Table variables
		totalWidth = getWidth();
		totalHeight = getHeight();
		viewWidth = totalWidth;
		viewHeight = 20;
		scrollX = 0;
		scrollY = 0;

		// Create an image to draw into
		buffer = Image.createImage(totalWidth, totalHeight);

		// Get graphics object for image
		bufferGraphics = buffer.getGraphics();

        // Runs last because paint reads headerCells and dataCells, which only loadData allocates;
        // any failure inside it is swallowed, and paint's own catch then ends drawing early.
        loadData(snap);
    }

	/**
     * Stores snapshot payload in canvas state
     */
    private void loadData(OrderBookPacket snap)
    {
		try
		{
			//Update the Last Updated Time
			if (!"00:00:00".equals(snap.lastUpdate))
				lastUpdateTime = snap.lastUpdate;

			// The string "NSE" or "BSE" is compared with "NSE" later to pick the exchange flag for
			// every outgoing request.
			exchangeName = snap.nse ? "NSE" : "BSE";
			
			buyEntries = snap.buyEntries;
			sellEntries = snap.sellEntries;

			// The vectors hold flattened pairs (price, qty, price, qty, ...), so half the size is
			// the number of levels. For example, 10 buy elements and 6 sell elements give 5 and 3,
			// so dataRowCount becomes 5 and viewHeight 20 times that.
			int buyTotal = buyEntries.size() / 2;
			int sellTotal = sellEntries.size() / 2;

			//Table Variables
			headerCells = new String[rowCount][colCount];

			if (buyTotal > sellTotal)
			{
				dataRowCount = buyTotal;
			}
			else
			{
				dataRowCount = sellTotal;
			}

			dataCells = new String[dataRowCount][colCount];
			viewHeight = 20 * dataRowCount;
		}
		catch(Exception e)
		{
		}
    }

    /**
     * Draws the canvas
     */
    public final void paint (Graphics g)
    {
		// Layout from top to bottom: logos and update time in y 0–20, a coloured band with the
		// symbol, the Buy/Sell captions and the column labels in y 20–80, then the table image
		// from y 80. An exception anywhere leaves the rest of the frame undrawn.
		try
		{
			// Applied on every paint so the screen mode follows AppConfig.fullScreen, which the
			// Full View and Normal View commands toggle.
			if (AppConfig.fullScreen)
			{
				setFullScreenMode(true);
			}
			else
			{
				setFullScreenMode(false);
			}

			//Table Variables
			int i, j;
			int squareWidth = getWidth();
			int width = getWidth();

			//Clear the screen with white paint
			g.setGrayScale(255);
			g.fillRect(0, 0, width, getHeight());

			if (leftImage != null)
			{
				g.drawImage(leftImage, 0, 0, (Graphics.TOP | Graphics.LEFT));
			}

			if (rightImage != null)
			{
				// Places the right logo 73 pixels in from the right edge.
				g.drawImage(rightImage, (squareWidth - 73), 4, (Graphics.TOP | Graphics.LEFT));
			}

			//Set Color as black for the last updated time
			g.setColor(0, 0, 0);
			g.setFont(AppConfig.smallFont);
			g.drawString(lastUpdateTime, 105, 2, (Graphics.LEFT | Graphics.TOP));

			g.setColor(532579);
			// Band from y 20 with height 60, covering header rows 1 and 2, which end at y 80.
			g.fillRect(0, 20, width + 20, 60);
			g.setColor(255, 255, 255);

			g.setFont(AppConfig.smallBoldFont);
			g.drawString(" " + symbol + " (" + exchangeName + ")", 2 + 3, 40 - 1, Graphics.BOTTOM | Graphics.LEFT);

			//Buy and Sell Caption
			g.setFont(AppConfig.smallBoldFont);
			// The captions sit near the quarter and three-quarter marks. For a width of 240, "Buy"
			// starts at 45 and "Sell" at 3 × (60 − 5) = 165.
			g.drawString("Buy", width/4 - 15, 60, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("Sell", 3 * (width/4 - 5), 60, Graphics.BOTTOM | Graphics.LEFT);

			for(j = 1; j <= rowCount; j++)
			{
				g.drawLine(0, 20 * j, width, 20 * j);
			}

			// From here on, width holds the column width. For a canvas 240 wide, the lines fall at
			// 60, 120, 180 and 240, all running from y 60 to 85; the line at 120 (j == 2) also
			// starts at y 40, splitting the band into buy and sell halves.
			width = getWidth() / colCount;
			for(j = 1; j <= colCount; j++)
			{
				g.drawLine(width * j, 3 * 20, width * j, 4 * 20 + 5);
				if (j == 2)
					g.drawLine(width * j, 2 * 20, width * j, 4 * 20 + 5);
			}

			// Rebuilt on every paint. Row 0 is never drawn because the loop below starts at 1, and
			// row 1's empty strings leave the symbol line free of labels.
			headerCells[0][0] = "";
			headerCells[0][1] = "";
			headerCells[0][2] = "";
			headerCells[0][3] = "";
			headerCells[1][0] = "";
			headerCells[1][1] = "";
			headerCells[1][2] = "";
			headerCells[1][3] = "";
			headerCells[2][0] = "Price";
			headerCells[2][1] = "Qty";
			headerCells[2][2] = "Price";
			headerCells[2][3] = "Qty";

			//Drawing Row Header for Table 
			for(i = 1; i < rowCount; i++)
			{
				for(j = 0; j < colCount; j++)
				{
					if(headerCells[i][j] != null)
					{
						// Set the color for cell text to white
						g.setColor(255, 255, 255);

						// Set the font for cell text
						g.setFont(AppConfig.smallBoldFont);

						// Get a snapshot of the current clipping values
						int clipX = g.getClipX();
						int clipY = g.getClipY();
						int clipW = g.getClipWidth();
						int clipH = g.getClipHeight();

						// Set the clip so that we won't write outside the cell
						g.setClip(j * width, (i + 1) * 20, width, 20 - 1);

						// Write the text (Offset by ten from the cell border)
						g.drawString(headerCells[i][j], (j * width + 10), (i + 2) * 20, Graphics.BOTTOM | Graphics.LEFT);

						// Restore the clip so it's no longer limited to the current cell
						g.setClip(clipX, clipY, clipW, clipH);
					}
				}
			}

			// Copies the current quote vectors into dataCells before the rows below read them.
			fillQuoteCells();

			// Clear the off-screen table image
			bufferGraphics.setGrayScale(255);
			bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);

			bufferGraphics.setColor(14213363);
			// The shaded area covers the five 20-pixel rows that can hold data, shortened by the
			// scroll offset.
			bufferGraphics.fillRect(0 * width, 0 * (20 + scrollY), viewWidth, 5 * 20 + scrollY);

			bufferGraphics.setGrayScale(0);

			squareWidth = getWidth();
	        // Six lines at y 0, 20, …, 100 plus scrollY bound the five rows that fillQuoteCells
	        // fills at most.
	        for(i = 0; i < 6; i++)
				bufferGraphics.drawLine(0, 20 * i + scrollY, squareWidth, 20 * i + scrollY);

			width = getWidth() / colCount;
			for(j = 0; j < colCount; j++)
			{
 				bufferGraphics.drawLine(width * j, scrollY, width * j, 5 * 20 + scrollY);
			}

			// Cell text sits on the bottom edge of row i, shifted by scrollY. With scrollY = −20, row
			// 1 is drawn at y 0–20 of the buffer and row 0 moves out of view.
			for(i = 0; i < dataRowCount; i++)
			{
				for(j = 0; j < colCount; j++)
				{
					if(dataCells[i][j] != null)
					{
						// Set the color for cell text to black
						bufferGraphics.setColor(0, 0, 0);

						// Set the font for cell text
						bufferGraphics.setFont(AppConfig.smallFont);

						// Get a snapshot of the current clipping values
						int clipX = bufferGraphics.getClipX();
						int clipY = bufferGraphics.getClipY();
						int clipW = bufferGraphics.getClipWidth();
						int clipH = bufferGraphics.getClipHeight();

						// Set the clip so that we won't write outside the cell
						bufferGraphics.setColor(0, 0, 0);
						bufferGraphics.setClip(j * width, i * 20 + scrollY, width - 1, scrollY + ((i + 1) * 20));

						// Write the text (Offset by ten from the cell border)
						bufferGraphics.drawString(dataCells[i][j], (j * width + 10), (i + 1) * 20 + scrollY, Graphics.BOTTOM | Graphics.LEFT);

						// Restore the clip so it's no longer limited to the current cell
						bufferGraphics.setClip(clipX, clipY, clipW, clipH);
					}
				}
			}

			// The table buffer goes directly below the 80-pixel header band.
			g.drawImage(buffer, 0, 80, (Graphics.TOP | Graphics.LEFT));

			// Drawn last so the "Loading..." badge lies over the band, just right of centre.
			if (AppConfig.connectionState == 0 && QuotePollingThread.done == 0)
			{
				g.setColor(128, 0, 0);
				g.fillRect(getWidth() / 2 + 25 - 4, 22, 80, 20);
				g.setColor(255, 255, 255);
				g.drawString("Loading...", getWidth() / 2 + 25, 24, (Graphics.TOP | Graphics.LEFT));
			}
		}
		catch(Exception e)
		{
		}
    }

    public final void updateData(OrderBookPacket snap)
    {
		loadData(snap);
		// MIDP's repaint only queues a paint, so the new snapshot appears on the next paint cycle.
		repaint();
    }
    
    /**
     * Handles user-input
     */
    protected final void keyPressed( int keyCode ) 
    {
        // The character shortcuts are checked first, and then the same key's game action is
        // checked too. A key that maps to both can therefore navigate away and also scroll;
        // repaint runs every time.
        switch(keyCode)
        {
            case '9':
            case 'c':
            {
				openFutures();
				break;
            }
            case '0':
            {
				goBack();
				break;
            }
			case '7':
			case 'z':
			{
				openDetails();
				break;
			}
		}
        
		int action = getGameAction(keyCode);
		
		switch(action)
		{
			// Moves back toward the top in 20-pixel steps and stops at 0. For example, −40 becomes
			// −20 and then 0.
			case UP: 
				if(scrollY < 0)
					scrollY += 20;
				break;
			// The limit is tested before the step, so scrollY can end one step past it. For example,
			// with totalHeight 200 and five rows (viewHeight 100) the limit is 0: the first DOWN
			// takes scrollY from 0 to −20, and the next press is refused.
			case DOWN: 
				if(scrollY >= totalHeight - (viewHeight + 100))
					scrollY -= 20;
				break;
			case LEFT: 
				if(scrollX < 0)
					scrollX++;
				break;
			case RIGHT: 
				if(scrollX > totalWidth - viewWidth)
					scrollX--;
				break;
		}
		repaint();
    }
    
    /**
     * Handles screen command events
     */
    public final void commandAction( Command c, Displayable d ) 
    {
        // Identity comparison works because the commands are static and shared by every
        // QuoteCanvas.
        if( c == backCommand ) 
        {
			goBack();
        } 
        else if(c == detailsCommand)
		{
			openDetails();
		}
        else if(c == futuresCommand)
        {
			openFutures();
        }
        else if(c == aboutCommand)
        {
			display.setCurrent(new AboutCanvas(this, display));
		}
		else if (c == marketWatchCommand )
        {
            // Show the market watch screen
            AppConfig.currentScreen = "MktWatch";

			// With connection state 1, the order book is closed and the market watch is
			// reopened. With state 0, the polling timer is cancelled and
			// QuoteUpdater.activeFlag is raised to 1. The main screen is shown in either case.
			if (AppConfig.connectionState == 1)
			{
				closeOrderBook();
				MarketWatchCanvas.openMarketWatch();
			}
			else if (AppConfig.connectionState == 0)
			{
				QuotePollingThread.pollTimer.cancel();
				if (QuoteUpdater.activeFlag == 0)
					QuoteUpdater.activeFlag = 1;
			}
			display.setCurrent(AppConfig.mainScreen);
		}
		else if(c == fullViewCommand)
		{
			// Swaps the pair so only one is attached, and stores the choice in shared
			// AppConfig.fullScreen so that paint and later QuoteCanvas instances follow it.
			removeCommand(fullViewCommand);
			addCommand(normalViewCommand);
			AppConfig.fullScreen = true;
			setFullScreenMode(true);
		}
		else if(c == normalViewCommand)
		{
			removeCommand(normalViewCommand);
			addCommand(fullViewCommand);
			AppConfig.fullScreen = false;
			setFullScreenMode(false);
		}
    }

	/**
	 * Settles the current connection first (a market-watch request or a timer cancel). It then
	 * re-requests data for the screen named by mode, and it always ends by showing parentCanvas,
	 * even after a swallowed exception in a mode branch.
	 */
	private void goBack()
	{
		if (AppConfig.connectionState == 1)
		{
			closeOrderBook();
		}
		else if (AppConfig.connectionState == 0)
		{
			QuotePollingThread.pollTimer.cancel();
		}

		if (mode == 1)
		{
			AppConfig.currentScreen = "MktWatch";
			if (AppConfig.connectionState == 1)
			{
				MarketWatchCanvas.openMarketWatch();
			}
			else if (AppConfig.connectionState == 0)
			{
				if (QuoteUpdater.activeFlag == 0)
					QuoteUpdater.activeFlag = 1;
			}
		}
		if (mode == 2)
		{
			AppConfig.currentScreen = "futContracts";

			try
			{
				if (AppConfig.connectionState == 1)
				{
					// Takes the text between the first and second hyphen. For example, "A-B-C"
					// gives "B". With only one hyphen, indexOf returns −1, substring throws, and
					// the catch skips the request.
					String code = symbol;

					if (symbol.indexOf("-") != -1)
					{
						int start = symbol.indexOf("-");
						String temp = symbol.substring(start + 1, symbol.length());
						int end = temp.indexOf("-");
						code = temp.substring(0, end);
					}

					FutContractsRequest futReq = new FutContractsRequest(code, exchangeName.equals("NSE"));
					ControlPacket futData = (ControlPacket)PacketChannel.exchange(futReq);

					if(futData == null)
					{
						AppConfig.mainScreen.display.setCurrent(
							new MessageCanvas(
								AppConfig.mainScreen.display,
								AppConfig.disconnectedMessage));
					}
				}
				else if (AppConfig.connectionState == 0)
				{
					String requestURL;
					String requestBody;

					// In the HTTP path, the request is built from the base URL field plus a fixed
					// path, with operation=3 and the same hyphen-extracted code. The static
					// done and multiRecord fields are set after the ConnectionManager is created.
					requestURL = LoginController.interactiveIpField.getString().trim() + "/MPIB/mpibRequest.jsp?";

					if (symbol.indexOf('-') != -1)
					{
						String temp = symbol.substring(symbol.indexOf('-') + 1);
						String code = temp.substring(0, temp.indexOf('-'));

						requestBody = "operation=3&sScrip=" + QuoteUpdater.urlEncode(code);
					}
					else
					{
						requestBody = "operation=3&sScrip=" + QuoteUpdater.urlEncode(symbol);
					}

					new ConnectionManager(requestURL, requestBody);
					ConnectionManager.done = 1;
					ConnectionManager.multiRecord = false;
				}
			}
			catch (Exception e)
			{
			}
		}
		else if (mode == 3 || mode == 33)
		{
			try
			{
				AppConfig.currentScreen = "GetDetail";
				if (AppConfig.connectionState == 1)
				{
					GetDetailsRequest quoteRequest = new GetDetailsRequest(symbol, exchangeName.equals("NSE"));
					GetDetailsResponse details = (GetDetailsResponse)PacketChannel.exchange(quoteRequest);

					if(details == null)
					{
						AppConfig.mainScreen.display.setCurrent(
							new MessageCanvas(
								AppConfig.mainScreen.display,
								AppConfig.disconnectedMessage));
					}
				}
				else if (AppConfig.connectionState == 0)
				{
					String requestURL, requestBody;

					requestURL = LoginController.broadcastIpField.getString().trim() + AppConfig.requestPath;
					// The body carries the exchange and symbol joined by "^", the client key, and
					// the CAP market type.
					requestBody = "symbolList=" + exchangeName + "^" + QuoteUpdater.urlEncode(symbol) + "&userid=" + AppConfig.clientKey + "&mktType=CAP&first=false";

					new QuoteFetcher(requestURL, requestBody);
					QuoteFetcher.done = 1;
				}
			}
			catch (Exception e)
			{
			}
		}
		display.setCurrent(parentCanvas);
	}

	/**
	 * With state 0, the timer is cancelled, the detail screen is shown at once with zeroed values,
	 * and only then is the QuoteFetcher created. With state 1, the request runs synchronously and
	 * returns early with an alert on a null reply. Any other state does nothing. Both paths store
	 * the screen in AppConfig.detailsScreen.
	 */
	private void openDetails()
	{
		try
		{
			if (AppConfig.connectionState == 0)
			{
				QuotePollingThread.pollTimer.cancel();
				AppConfig.currentScreen = "GetDetail";
				String requestURL = LoginController.broadcastIpField.getString().trim() + AppConfig.requestPath;
				String requestBody = "symbolList=" + exchangeName + "^" + QuoteUpdater.urlEncode(symbol) + "&userid=" + AppConfig.clientKey + "&mktType=CAP&first=false";

				GetDetailsResponse details = new GetDetailsResponse(
					"00:00:00",
					"0",
					"0",
					0L,
					0,
					"0",
					"0",
					"0",
					"0",
					"0",
					"0",
					"0");

				AppConfig.detailsScreen = new MarketDetailCanvas(this, display, symbol, exchangeName.equals("NSE"), details, 3);
				display.setCurrent(AppConfig.detailsScreen);

				new QuoteFetcher(requestURL, requestBody);
				return;
			}

			if (AppConfig.connectionState == 1)
			{
				closeOrderBook();
				GetDetailsRequest req = new GetDetailsRequest(symbol, exchangeName.equals("NSE"));
				GetDetailsResponse details = (GetDetailsResponse)PacketChannel.exchange(req);

				if(details == null)
				{
					AppConfig.mainScreen.display.setCurrent(
						new MessageCanvas(
							AppConfig.mainScreen.display,
							AppConfig.disconnectedMessage));
					return;
				}

				AppConfig.detailsScreen = new MarketDetailCanvas(this, display, symbol, exchangeName.equals("NSE"), details, 3);
				display.setCurrent(AppConfig.detailsScreen);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Futures exist only for NSE; for BSE an alert reading " Futures not available" is shown
	 * whatever the connection state. With state 0, a FuturesWatchCanvas holding three empty
	 * FutContractsPacket entries and one MarketWatchPacket is shown before the ConnectionManager starts, and
	 * ConnectionManager.multiRecord is set to true. Unlike goBack, the symbol is sent unchanged.
	 */
	private void openFutures()
	{
		try
		{
			boolean nseFut = exchangeName.equals("NSE");
			int futuresAvailable = nseFut ? 1 : 0;
			if (AppConfig.connectionState == 0)
			{
				if (futuresAvailable == 1)
				{
					QuotePollingThread.pollTimer.cancel();
					AppConfig.currentScreen = "futContracts";
					String requestURL = LoginController.interactiveIpField.getString().trim() + "/MPIB/mpibRequest.jsp?";
					String requestBody = "operation=3&sScrip=" + QuoteUpdater.urlEncode(symbol);
					String mktType = "FUTSTK";
					String optLabel = "";
					String bqty = "";
					String bprice = "";
					String sprice = "";
					boolean isChanged = true;
					String symbolTime = "00:00:00";
					byte changeColor = 0x00;

					FutContractsPacket fut1 = new FutContractsPacket(
						symbolTime,
						symbol,
						mktType,
						bqty,
						bprice,
						sprice,
						changeColor);

					FutContractsPacket fut2 = new FutContractsPacket(
						symbolTime,
						symbol,
						mktType,
						bqty,
						bprice,
						sprice,
						changeColor);

					FutContractsPacket fut3 = new FutContractsPacket(
						symbolTime,
						symbol,
						mktType,
						bqty,
						bprice,
						sprice,
						changeColor);

					MarketWatchPacket opt4 = new MarketWatchPacket(
						symbolTime,
						symbol,
						isChanged,
						optLabel,
						optLabel,
						changeColor);

					Vector futuresItems = new Vector();

					futuresItems.addElement(fut1);
					futuresItems.addElement(fut2);
					futuresItems.addElement(fut3);
					futuresItems.addElement(opt4);

					FutContractsResponsePacket futuresSummary = new FutContractsResponsePacket(true, futuresItems, symbol);
					AppConfig.futuresScreen = new FuturesWatchCanvas(this, display, symbol, futuresSummary, 3);
					display.setCurrent(AppConfig.futuresScreen);

					new ConnectionManager(requestURL, requestBody);
					ConnectionManager.multiRecord = true;
				}
				else
				{
					display.setCurrent(new MessageCanvas(this, display, " Futures not available", 0));
				}
				return;
			}

			if (AppConfig.connectionState == 1)
			{
				if (futuresAvailable == 1)
				{
					closeOrderBook();
					AppConfig.currentScreen = "futContracts";
					// true is passed directly because this branch is reached only for NSE.
					FutContractsRequest futReq = new FutContractsRequest(symbol, true);
					FutContractsResponsePacket futuresSummary = (FutContractsResponsePacket)PacketChannel.exchange(futReq);

					if(futuresSummary == null)
					{
						AppConfig.mainScreen.display.setCurrent(
							new MessageCanvas(
								AppConfig.mainScreen.display,
								AppConfig.disconnectedMessage));
						return;
					}

					// Both an unsuccessful reply and an empty item list fall through to a
					// CloseFutContractsRequestPacket. A null reply to that request brings the disconnected alert;
					// any other reply brings the not-available alert.
					if (futuresSummary.success)
					{
						if (futuresSummary.items.size() > 0)
						{
							AppConfig.futuresScreen = new FuturesWatchCanvas(this, display, symbol, futuresSummary, 3);
							display.setCurrent(AppConfig.futuresScreen);
						}
						else
						{
							CloseFutContractsRequestPacket req = new CloseFutContractsRequestPacket(symbol, true);
							ControlPacket response = (ControlPacket)PacketChannel.exchange(req);
							if(response == null)
							{
								AppConfig.mainScreen.display.setCurrent(
									new MessageCanvas(
										AppConfig.mainScreen.display,
										AppConfig.disconnectedMessage));
							}
							else
							{
								display.setCurrent(new MessageCanvas(this, display, " Futures not available", 0));
							}
						}
					}
					else
					{
						CloseFutContractsRequestPacket req = new CloseFutContractsRequestPacket(symbol, true);
						ControlPacket response = (ControlPacket)PacketChannel.exchange(req);
						if(response == null)
						{
							AppConfig.mainScreen.display.setCurrent(
								new MessageCanvas(
									AppConfig.mainScreen.display,
									AppConfig.disconnectedMessage));
						}
						else
						{
							display.setCurrent(new MessageCanvas(this, display, " Futures not available", 0));
						}
					}
				}
				else
				{
					display.setCurrent(new MessageCanvas(this, display, " Futures not available", 0));
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Each side is capped at 10 elements, which is five levels. Buy pairs fill columns 0–1 and
	 * sell pairs columns 2–3, both starting at row 0. For example, 12 buy elements give bLen 10
	 * and rows 0–4. An odd length makes elementAt(i + 1) throw, and the catch leaves the remaining
	 * cells null, which paint skips.
	 */
	private void fillQuoteCells()
	{
		try
		{
			int buyRows = 0;
			int bLen = 0, sLen = 0;

			// At most five price/quantity pairs per side
			if (buyEntries.size() > 10)
				bLen = 10;
			else
				bLen= buyEntries.size();

			if (sellEntries.size() > 10)
				sLen = 10;
			else
				sLen= sellEntries.size();

			for (int i = 0; i < bLen; i += 2)
			{
				dataCells[buyRows][0] = (String) buyEntries.elementAt(i);
				dataCells[buyRows][1] = (String) buyEntries.elementAt(i + 1);
				buyRows += 1;
			}

			int k = 0;
			for (int i = 0; i < sLen; i += 2)
			{
				dataCells[k][2] = (String) sellEntries.elementAt(i);
				dataCells[k][3] = (String) sellEntries.elementAt(i + 1);
				k += 1;
			}
		}
		catch (Exception ex)
		{
		}
	}

    /**
     * Has no catch of its own. AppConfig.packetQueue is drained even when the reply is null and
     * the disconnected alert has been shown.
     */
    public final void closeOrderBook()
    {
        CloseOrderBookRequestPacket req = new CloseOrderBookRequestPacket(symbol, exchangeName.equals("NSE"));
        ControlPacket response = (ControlPacket)PacketChannel.exchange(req);
        if (response == null)
        {
            AppConfig.mainScreen.display.setCurrent(
                new MessageCanvas(
                    AppConfig.mainScreen.display,
                    AppConfig.disconnectedMessage));
        }
        
        AppConfig.drainQueue(AppConfig.packetQueue);
    }

    public final void requestOrderBook()
    {
		// Sends the trade-info request synchronously, shows the disconnected alert on a null
		// reply, and swallows any exception.
		try
		{
			OrderBookRequest req = new OrderBookRequest(symbol, exchangeName.equals("NSE"));
			ControlPacket response = (ControlPacket)PacketChannel.exchange(req);

			if (response == null)
			{
				AppConfig.mainScreen.display.setCurrent(
					new MessageCanvas(
						AppConfig.mainScreen.display,
						AppConfig.disconnectedMessage));
			}
		}
		catch (Exception e)
		{
		}
    }

    
}
