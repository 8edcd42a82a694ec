package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A run of text wrapped to a width. Its first line starts after firstLineOffset pixels, the part of
 * the line that is already used.
 */
public final class TextRun extends Component {
  private final String text;
  private final int maxWidth;
  private final int firstLineOffset;
  private Vector words = new Vector();
  private int lineHeight = 0;

  public TextRun(final String text, final int maxWidth, final int firstLineOffset) {
    super();
    this.text = text;
    this.maxWidth = maxWidth;
    this.firstLineOffset = firstLineOffset;
  }

  /**
   * Wraps the text and takes the size of the wrapped lines.
   */
  public final void layout() {
    words = TextUtil.wrapText(text, font, Math.max(1, maxWidth - firstLineOffset), Math.max(1, maxWidth));
    if(lineHeight == 0) {
      lineHeight = font.getFontHeight();
    }
    int w = 0;
    for(int i = 0; i < words.size(); i++) {
      w = Math.max(w, (i == 0 ? firstLineOffset : 0) + font.stringWidth((String) words.elementAt(i)));
    }
    width = w;
    height = words.size() * lineHeight;
    dirty = true;
  }

  /**
   * The wrapped lines.
   */
  public final Vector getWords() {
    return words;
  }

  /**
   * The width of the last line.
   */
  public final int getLastLineWidth() {
    if(words.size() == 0) {
      return 0;
    }
    final int last = words.size() - 1;
    return (last == 0 ? firstLineOffset : 0) + font.stringWidth((String) words.elementAt(last));
  }

  public final int getLineHeight() {
    return lineHeight;
  }

  public final void setLineHeight(final int lineHeight) {
    this.lineHeight = lineHeight;
  }

  /**
   * The height of all lines.
   */
  public final int getBorder() {
    return words.size() * lineHeight;
  }

  public final int[] getPosition() {
    return new int[] { width, height };
  }

  /**
   * Draws each line at the bottom of its line height; a link is underlined, and highlighted while
   * it has focus.
   */
  public final void paint(final Graphics g) {
    final int fontHeight = font.getFontHeight();
    for(int i = 0; i < words.size(); i++) {
      final String line = (String) words.elementAt(i);
      final int x = i == 0 ? firstLineOffset : 0;
      final int y = i * lineHeight + lineHeight - fontHeight;
      final int w = font.stringWidth(line);
      if(isFocused() && defaultCommand != null) {
        g.setColor(AppContext.getTheme().getColor("row.hover.bg.color"));
        g.fillRect(x, y, w, fontHeight);
      } else if(backgroundColor != 0xff000000) {
        g.setColor(backgroundColor);
        g.fillRect(x, y, w, fontHeight);
      }
      if(!isFocused() || defaultCommand == null) {
        g.setColor(foreground);
      } else {
        g.setColor(AppContext.getTheme().getColor("row.hover.fg.color"));
      }
      font.drawString(g, line, x, y, Graphics.TOP | Graphics.LEFT);
      if(defaultCommand != null) {
        g.drawLine(x, y + fontHeight - 1, x + w, y + fontHeight - 1);
      }
    }
  }

  protected final void notifyEvent(final int keyCode) {
    AppContext.fire(this, keyCode);
    super.notifyEvent(keyCode);
  }
}
