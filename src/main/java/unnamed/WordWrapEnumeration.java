/*
 * Splits text into lines that fit maxWidth minus 2 pixels in the given font, one line per
 * nextElement call. position is the scan point and start is where the next returned line begins.
 * Lines break at the last space seen or at a newline. drawLines paints each line anchored at its
 * bottom, one font height plus a pixel apart.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WordWrapEnumeration implements Enumeration {
  private Font font;
  private String text;
  private int maxWidth;
  private int position;
  private int length;
  private int start=0;

  public WordWrapEnumeration(Font font, String text, int maxWidth) {
    this.font = font;
    this.text = text;
    // The 2-pixel margin is taken off here, so every width test uses the reduced value.
    this.maxWidth = maxWidth-2;
    length = text.length();
  }

  public final boolean hasMoreElements() {
    if (position < length)
      return true;
    else
      return false;
  }

  public final Object nextElement() {
    try {
      int pos = position;
      int lastBreak = -1;
      // Scans while the text from position to pos still fits, recording the last space and
      // stopping at a newline.
      while (pos < length
          && font.stringWidth(text.substring(position, pos)) <= maxWidth) {
        if (text.charAt(pos) == ' ')
              lastBreak = pos;
        else if (text.charAt(pos) == '\n') {
          lastBreak = pos;
          break;
        }
        pos++;
      }
      // A break found at position advances by one character. With no break after position, the
      // line is cut where the scan stopped. Otherwise it ends at the recorded space or newline.
      if (pos == length) {
        position = pos;
      }
      else {
        if (lastBreak == position) {
          position++;
        }
        else if (lastBreak < position) {
          position = pos;
        }
        else
          position = lastBreak;
      }
      int pos_=position;
      String temp =text.substring(start, pos_) ;
      start= pos_;
      // Skips one space or newline at the start of the next line, unless it is the last character
      // of the text.
      if(text.length()-1>start){
	      if(text.charAt(start) == ' '||text.charAt(start) == '\n'){
	      	position++;
	      	start++;
	      }
      }
      return temp;
    }
    catch (IndexOutOfBoundsException e) {
      throw new NoSuchElementException(e.getMessage());
    }
    catch (Exception e) {
      throw new NoSuchElementException(e.getMessage());
    }
  }

  /**
   * y is the bottom of the first line. With a 14-pixel font, lines sit at y, y+15, y+30, and the
   * return value is one spacing below the last line.
   */
  public final int drawLines(Graphics g, int x, int y, Font font) {
      int lineSpacing = font.getHeight() + 1;
  while (this.hasMoreElements()) {
          g.drawString(String.valueOf(this.nextElement()), x, y,
                  Graphics.LEFT | Graphics.BOTTOM);

          y = y + lineSpacing;
  }

  return y;
  }
}
