/*
 * Form item that shows an icon with a bold caption beside it. The icon is loaded once in the
 * constructor; if loading fails, paint draws nothing at all. Minimum and preferred sizes are the
 * same: 4 × 45 + 1 = 181 pixels wide and 2 × 15 + 10 = 40 high.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabelItem extends CustomItem {

	private int heightUnits = 2;
	
	private int widthUnits = 4;
	
	private int unitWidth = 0;
	
	private int unitHeight = 0;
	
	private String text = "";
	
	private Image icon = null;

	public ImageLabelItem(String label, String txt, String iconPath) {
		super(label);
		text = txt;
		// The size methods multiply by these constructor values, not by the 0 initializers.
		unitWidth = 45;
		unitHeight = 15;

		try {
			icon = Image.createImage(iconPath);
		} catch (IOException ex) {
	         }
	}

	// The text is drawn only when the icon could be loaded
	protected final void paint(Graphics g, int w, int h) {

			if (icon != null) {
				g.drawImage(icon, 0, 5, Graphics.TOP | Graphics.LEFT);

				g.setColor(0);
				g.setFont(AppConfig.smallBoldFont);
				// The caption always starts at x = 25, whatever the icon's actual width.
				g.drawString(text, 25, 10, Graphics.TOP | Graphics.LEFT);

			}
		}

	protected final int getPrefContentHeight(int width) {
		return (heightUnits * unitHeight)+10;
	}

	protected final int getPrefContentWidth(int height) {
		return (widthUnits * unitWidth) + 1;
	}

	protected final int getMinContentHeight() {
		return (heightUnits * unitHeight)+10;
	}

	protected final int getMinContentWidth() {
		return     (widthUnits * unitWidth)+1;
	}
}
