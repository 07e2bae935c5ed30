/*
 * Full-screen about page. The constructor saves the screen name it was opened from and sets
 * AppConfig.currentScreen to "About". It then loads three images; any image that fails to load
 * stays null and is skipped when painting. paint clears to white, draws the loaded images and then
 * the version and contact lines, placed at offsets below a tenth of the canvas height. Back
 * restores the saved name and shows the canvas passed to the constructor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas implements CommandListener
{

	private Display display;

	
	private Canvas previousCanvas;

	
	private String previousScreen;

	
	private Image innerLogo;

	
	private Image logo;

	
	private Image introImage;

	
	/**
	 * Static, so every AboutCanvas shares one Back command, and commandAction matches it by
	 * reference.
	 */
	private static final Command backCommand = new Command("Back",Command.BACK, 1);

	
	public AboutCanvas(Canvas c, Display d)
	{
		display = d;
		previousCanvas = c;
		// Marks this screen as current on construction; Back restores the name of the screen it
		// returns to, so that screen's feed is handled again.
		previousScreen = AppConfig.currentScreen;
		AppConfig.currentScreen = "About";
		addCommand(backCommand);
		setCommandListener(this);

		try
		{
			innerLogo = Image.createImage(AppConfig.innerLogoPath);
		}
		catch(IOException e)
		{
		}

		try
		{
			logo = Image.createImage(AppConfig.logoPath);
		}
		catch(IOException e)
		{
		}

		try
		{
			introImage = Image.createImage(AppConfig.introImagePath);
		}
		catch(IOException e)
		{
		}

	}

	
	protected final void paint(Graphics g)
	{
		int x = getWidth();
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		if(innerLogo != null)
		g.drawImage(innerLogo, 0, 0, Graphics.TOP | Graphics.LEFT);

		// The logo's left edge is placed 73 pixels in from the right edge; on a 240-pixel-wide
		// canvas it starts at x = 167.
		if(logo != null)
		g.drawImage(logo, x - 73, 4, Graphics.TOP | Graphics.LEFT);

		if(introImage != null)
		g.drawImage(introImage, getWidth() / 2, getHeight() / 10 + 20, Graphics.TOP | Graphics.HCENTER);

		g.setFont(AppConfig.smallFont);
		g.setColor(0);
		// On a 320-pixel-high canvas the base is 32, so the intro image starts at y = 52, the
		// version at 127 and the two text lines at 157 and 177.
		g.drawString(" Version " + AppConfig.majorVersion + "." + AppConfig.minorVersion, getWidth() / 2, getHeight() / 10 + 95, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("\u00a9Example Trading Company", getWidth() / 2, getHeight() / 10 + 125, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Email - helpdesk@trade.example", getWidth() / 2, getHeight() / 10 + 125 + 20, Graphics.TOP | Graphics.HCENTER);
	}

	
	public final void commandAction(Command c, Displayable d)
	{
		// Any command other than Back is ignored.
		if(c == backCommand)
		{
			AppConfig.currentScreen = previousScreen;
			display.setCurrent(previousCanvas);
		}
	}

}
