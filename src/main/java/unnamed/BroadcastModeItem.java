/*
 * Draws a fixed-width form item whose look depends on a mode number. Mode 1 shows the broadcast
 * mode, the auto-refresh interval and the contact lines. Modes 30, 31 and 40 paint a filled dark
 * band with an image and a white caption. The constructor picks the height and loads the images
 * once. paint reads shared AppConfig state (fonts, connection state, refresh seconds) on each
 * redraw. The size methods report the fixed width and the chosen height to the form layout.
 */
package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BroadcastModeItem extends CustomItem {

    /**
     * Starts at 2, but the constructor always sets it to 1, so reported heights follow height
     * directly.
     */
    private int heightFactor = 2;
    private int widthFactor = 1;
    /**
     * Drawing width in pixels. The size queries add 5, so the item always asks for 515 pixels of
     * width whatever the screen size.
     */
    private int baseWidth;
    private int height;
    private int mode;
    private Image iconImage;
    private Image headerImage;
    private String text = "";

    public BroadcastModeItem(String text, int mode) {
        super(null);
        this.text = text;
        heightFactor = 1;
        this.mode = mode;
        this.baseWidth = 510;
        // mode 1 is the broadcast mode section; larger modes also give the item's height
        if (mode > 1) {
            height = mode;
            // Image loading failures are ignored and leave the image null. paint checks for null
            // and then skips drawing that image.
            try {
                headerImage = Image.createImage(AppConfig.lockIconPath);
                iconImage = Image.createImage(AppConfig.connectionIconPath);
            } catch (IOException ex) {
            }
        } else {
            // Mode 1, and any mode of 0 or below, gets 100 pixels, which holds the text rows drawn
            // from y=3 down to y=70.
            height = 100;
        }
    }

    protected final void paint(Graphics g, int w, int h) {
        g.setColor(0x082063);
        // The band is filled by drawing one horizontal line per row from 0 to height inclusive,
        // before the header image and the caption are drawn over it.
        if (mode == 40) {
            g.setFont(AppConfig.smallBoldFont);
            for (int i = 0; i <= height; i++) {
                g.drawLine(0, i, widthFactor * baseWidth, i);
            }
            if (headerImage != null) {
                g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xffffff);
            // The caption's bottom sits 2 pixels above the content bottom. With height 40,
            // getMinContentHeight is 41, so the text ends at y=39.
            g.drawString(text, 20, getMinContentHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (mode == 1) {
            g.setColor(0x000000);
            // A thin black separator runs across the full 510-pixel base width at the top.
            g.drawLine(0, 0, widthFactor * baseWidth, 1);
            g.setFont(AppConfig.smallFont);
            if (AppConfig.connectionState == 0) {
                // polled connection
                g.drawString("* Broadcast Mode : Polling", 5, 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("* Auto refresh in " + AppConfig.refreshSeconds + " secs", 5, 18, Graphics.TOP | Graphics.LEFT);
                // The contact lines are centred on half the width of the screen currently
                // displayed, not on this item's width.
                g.drawString("Sample Brokerage Company", MobileMIDlet.display.getCurrent().getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Email: helpdesk@broker.example", MobileMIDlet.display.getCurrent().getWidth() / 2, 55, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Helpline: 000-0000000", MobileMIDlet.display.getCurrent().getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
            } else {
                // streaming connection
                g.drawString("* Broadcast Mode : Streaming", 5, 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("Sample Brokerage Company", MobileMIDlet.display.getCurrent().getWidth() / 2, 25, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Email: helpdesk@broker.example", MobileMIDlet.display.getCurrent().getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Helpline: 000-0000000", MobileMIDlet.display.getCurrent().getWidth() / 2, 55, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (mode == 30) {
            g.setFont(AppConfig.smallFont);
            // Modes 30 and 31 paint the same way. The caption's top is 25 pixels above the content
            // bottom, so for mode 30 (content height 31) it starts at y=6, next to the image drawn
            // at y=5.
            for (int i = 0; i <= height; i++) {
                g.drawLine(0, i, widthFactor * baseWidth, i);
            }
            if (iconImage != null) {
                g.drawImage(iconImage, 0, 5, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xffffff);
            g.setFont(AppConfig.defaultBoldFont);
            g.drawString(text, 30, getMinContentHeight() - 25, Graphics.TOP | Graphics.LEFT);
        } else if (mode == 31) {
            g.setFont(AppConfig.smallFont);
            for (int i = 0; i <= height; i++) {
                g.drawLine(0, i, widthFactor * baseWidth, i);
            }
            if (iconImage != null) {
                g.drawImage(iconImage, 0, 5, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xffffff);
            g.setFont(AppConfig.defaultBoldFont);
            g.drawString(text, 30, getMinContentHeight() - 25, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The reported height is height plus 1, which matches the fill loops that draw rows 0 through
     * height inclusive.
     */
    protected final int getMinContentHeight() {
        return heightFactor * height + 1;
    }

    /**
     * The available space is ignored, so the width stays at 515 whatever the layout offers.
     */
    protected final int getMinContentWidth() {
        return widthFactor * baseWidth + 5;
    }

    protected final int getPrefContentHeight(int width) {
        return heightFactor * height + 1;
    }

    protected final int getPrefContentWidth(int height) {
        return widthFactor * baseWidth + 5;
    }
}
