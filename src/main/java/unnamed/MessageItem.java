/*
 * Form item that paints its text in red with AppConfig.smallFont, word-wrapped by
 * WordWrapEnumeration. It sizes itself from a row count and a fixed width of 11 columns.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public final class MessageItem extends CustomItem {

    private int rows = 1;
    private int columns = 11;

    private int marginX;
    private int lineHeight;

    private String text = "";

    public MessageItem(String label, String text, int rows) {
        super(label);
        this.text = text;
        this.rows = rows;
        marginX = 5;
        lineHeight = 20;
    }

    protected final void paint(Graphics g, int w, int h) {
        g.setColor(0xff0000);
        g.setFont(AppConfig.smallFont);
        // getPrefContentWidth ignores its argument, so wrapping always uses 11 * (5 + 9) = 154
        // pixels, whatever w the form grants.
        WordWrapEnumeration words = new WordWrapEnumeration(AppConfig.smallFont, text, getPrefContentWidth(w));
        words.drawLines(g, marginX, lineHeight, AppConfig.smallFont);
    }

    /**
     * With rows 2, the minimum height is 2 * 20 + 1 = 41 and the preferred height 45. rows comes
     * from the constructor unchecked.
     */
    protected final int getMinContentHeight() {
        return rows * lineHeight + 1;
    }

    /**
     * 11 * (5 + 7) + 1 = 133 pixels, narrower than the 154-pixel preferred width.
     */
    protected final int getMinContentWidth() {
        return columns * (marginX + 7) + 1;
    }

    protected final int getPrefContentHeight(int width) {
        return rows * lineHeight + 5;
    }

    protected final int getPrefContentWidth(int height) {
        return columns * (marginX + 9);
    }
}
