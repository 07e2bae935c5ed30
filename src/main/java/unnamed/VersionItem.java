/*
 * Header item for forms. It loads the inner logo and the logo once, skipping any that fail. paint
 * draws the inner logo at the left, "Ver " plus AppConfig.versionString just after it, and the
 * logo near the right. Its content size is fixed at 310 by 20 pixels: 4 × 45 + 130 wide and 2 × 10
 * high.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VersionItem extends CustomItem
{

	private int heightUnits = 2;

	
	private int widthUnits = 4;

	
	private int unitWidth = 45;

	
	private int unitHeight = 10;

	
	private Image innerLogo;

	
	private Image logo;

	
	public VersionItem(String s)
	{
		super(null);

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

	}

	
	protected final void paint(Graphics g, int w, int h)
	{
		int width = getMinContentWidth();

		if(innerLogo != null)
		g.drawImage(innerLogo, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0);
		g.setFont(AppConfig.smallFont);
		// The text starts 5 pixels past the inner logo's width, or at x = 5 when the inner logo
		// failed to load.
		g.drawString((new StringBuffer()).append("Ver ").append(AppConfig.versionString).toString(), (innerLogo == null ? 0 : innerLogo.getWidth()) + 5, 4, Graphics.TOP | Graphics.LEFT);

		// width is the minimum width, 4 * 45 + 130 = 310, so the logo sits at x = 247.
		if(logo != null)
		g.drawImage(logo, width - 63, 4, Graphics.TOP | Graphics.LEFT);
	}

	
	protected final int getPrefContentHeight(int width)
	{
		return heightUnits * unitHeight;
	}

	
	protected final int getPrefContentWidth(int height)
	{
		return widthUnits * unitWidth + 130; 
	}

	
	protected final int getMinContentHeight()
	{
		return heightUnits * unitHeight;
	}

	
	protected final int getMinContentWidth()
	{
		return widthUnits * unitWidth + 130;
	}

}
